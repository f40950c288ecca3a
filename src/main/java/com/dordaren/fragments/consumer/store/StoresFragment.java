/*
 * Shows nearby stores in a paged, pull-to-refresh list, opens a store's detail screen on tap and
 * toggles a store's favourite flag. onRefresh only cancels the pending call, resets the paging
 * state and empties the list. The request itself starts in onScroll, which calls loadStores when
 * no load is running, the last page has not been reached and the visible rows reach the end of
 * mStoreList. loadStores gathers the coordinates, filter and app version, and getStores enqueues
 * the call. Its callback appends the sorted results, recomputes currentPage and mMaxReached, and
 * toggles the empty-state text. Filter changes coming from the hosting activity go through
 * updateFilterIfNeeded or onFilterSelected and end in onRefresh.
 */
package com.dordaren.fragments.consumer.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.activities.consumer.store.StoreDetailActivity;
import com.dordaren.adapter.StoreAdapter;
import com.dordaren.consumer.R;
import com.dordaren.holder.StoreItemHolder;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.FavouriteModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.LocationHelper;
import com.dordaren.util.SearchDeals;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoresFragment extends AbstractStoresFilterFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        StoreItemHolder.OnClickStore {

    /**
     * Extra key under which the tapped StoreModel is put into the detail intent.
     */
    private static final String INTENT_STORE = "intent_store";

    /**
     * Page size sent to the server as the deals argument of getStores; calculateCurrentPage also
     * uses it to tell a full page from the last one.
     */
    public static final int STORE_PER_PAGE = 2000;

    /**
     * Event name sent to Mixpanel each time the view is created.
     */
    private static final String TRACK_STORES = "D - Stores";

    @BindView(R.id.swipe_container_fragment_store)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.list_view_fragment_store)
    ListView mListView;

    @BindView(R.id.no_store_fragment_store)
    TextView mNoStoreAvailableView;

    private StoreAdapter mStoreAdapter;
    private Unbinder mUnbinder;
    private View mRootView;
    private final ArrayList<StoreModel> mStoreList = new ArrayList<>();
    /**
     * First visible row seen by the previous onScroll call; comparing against it gives the scroll
     * direction for showing or hiding the filter bar.
     */
    private int mLastFirstVisibleItem = 0;

    private ProgressDialog mProgressDialog;
    /**
     * Zero-based number of the next page to request; only calculateCurrentPage advances it, and a
     * refresh or a failure resets it to 0.
     */
    private int currentPage = 0;
    /**
     * Set when a response holds less than a full page or an error occurs, so onScroll stops
     * requesting more until onRefresh clears it.
     */
    private boolean mMaxReached = false;
    /**
     * The in-flight store request, kept so onRefresh can cancel it before the list is cleared.
     */
    private Call<ArrayList<StoreModel>> mStoresCall;

    public static StoresFragment newInstance() {
        Bundle args = new Bundle();
        StoresFragment fragment = new StoresFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_store, container, false);
        mUnbinder = ButterKnife.bind(this, mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps mStoreList itself, so every change to that list must be followed by
        // notifyDataSetChanged.
        mStoreAdapter = new StoreAdapter(mStoreList, this);
        mListView.setAdapter(mStoreAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        mSwipeRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        Mixpanel.sendTracking(TRACK_STORES, null);

        // Syncs the filter with the activity and shows the spinner; onRefresh then resets the
        // paging state so that the first onScroll with an empty list requests page 0.
        updateFilter(mMainActivity.getFilter());
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against a null row before the cast; on API 21 and above, the row's background
        // view is shared with the detail screen under the transition name for the image animation.
        if (mStoreAdapter.getItem(position) != null) {
            StoreModel store = (StoreModel) mStoreAdapter.getItem(position);

            Intent intent = new Intent(getContext(), StoreDetailActivity.class);
            intent.putExtra(INTENT_STORE, store);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                        view.findViewById(R.id.background_store_item), "store_image_transition");
                // Because startActivityForResult is called on the activity, the result with
                // request code 101 goes to the hosting activity, not to this fragment.
                getActivity().startActivityForResult(intent, 101, options.toBundle());
            } else {
                getActivity().startActivityForResult(intent, 101);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClickAddToFavourite(final StoreModel store) {
        // Blocks input with an indeterminate dialog until the favourite call finishes; both
        // callbacks dismiss it.
        mProgressDialog =
                ProgressDialog.show(getActivity(), "", getString(R.string.stores_loading_message), true);
        // The server answers with the new favourite state, so this one call serves both to add and
        // to remove a favourite.
        Application.getRestClient().getUserStoreService().favouriteStore(store.id)
                .enqueue(new Callback<FavouriteModel>() {
                    @Override
                    public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            onFavouriteStoreSuccess(response.body(), store);
                        } else {
                            // A 401 logs the user out instead of showing an error.
                            if (response.code() == 401) {
                                Application.logOut(true);
                            } else {
                                onFavouriteStoreFailure(WSResponseHelper.getErrorModel(response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<FavouriteModel> call, Throwable t) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (t instanceof IOException) {
                            Application.makeToast(R.string.error_network_problem);
                        } else {
                            Application.makeToast(R.string.error_unexpected_behavior);
                        }
                    }
                });
    }

    private void onFavouriteStoreSuccess(FavouriteModel result, com.dordaren.rest.models.StoreModel store) {
        // Ignores the result if the fragment was detached while the request ran; otherwise the
        // store is changed in place and the adapter redraws.
        if (isAdded()) {
            store.favourite = result.favourite;
            if (store.favourite) {
                Application.makeToast(R.string.store_added_to_favourite);
                Mixpanel.sendTracking("A - Add favourite from Store List", null);
            } else {
                Application.makeToast(R.string.store_removed_from_favourite);
                Mixpanel.sendTracking("A - Remove favourite from Store List", null);
            }
            mStoreAdapter.notifyDataSetChanged();
        }
    }

    private void onFavouriteStoreFailure(ErrorModel errorModel) {
        // Falls back to a generic message when the body holds no error code; otherwise the error
        // helper maps the code to a message.
        if (errorModel == null || errorModel.getError() == null || errorModel.getError().equals("")) {
            Application.makeToast(R.string.error_unexpected_behavior);
        } else {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the bound views are null; the network callbacks check the views or isAdded
        // before using them.
        mUnbinder.unbind();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        // Cancelling first makes the old call's callback return early on isCanceled, so a stale
        // page cannot land in the cleared list.
        if (mStoresCall != null) {
            mStoresCall.cancel();
            mStoresCall = null;
        }
        // No request is made here; with an empty list, the next onScroll sees visibleItemCount +
        // firstVisibleItem >= 0 and loads page 0.
        mIsLoading = false;
        currentPage = 0;
        mMaxReached = false;
        mStoreList.clear();
        mStoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final int currentFirstVisibleItem = absListView.getFirstVisiblePosition();
        // Scrolling down (the first visible row grows) hides the filter bar and scrolling up shows
        // it; no change leaves it as it is.
        if (currentFirstVisibleItem > mLastFirstVisibleItem) {
            hideFilterLayout();
        } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
            showFilterLayout();
        }
        mLastFirstVisibleItem = currentFirstVisibleItem;
        // Loads the next page once the last row is visible: with 2000 rows, first visible row 1995
        // and 5 rows visible, 2000 >= 2000 holds.
        if (!mIsLoading && !mMaxReached && visibleItemCount + firstVisibleItem >= mStoreList.size()) {
            loadStores(currentPage);
        }
    }

    private void loadStores(int pageNumber) {
        mIsLoading = true;
        // Only later pages show a toast; the first load relies on the swipe spinner.
        if (pageNumber > 0) {
            Application.makeToast(R.string.loading_stores);
        }
        mLastUsedFilter = mMainActivity.getFilter();
        // An "OPTIBOX" filter is sent as no category filter, and mLastUsedFilter then holds null,
        // which also drives the empty-state text and the comparison in updateFilterIfNeeded.
        if (mLastUsedFilter != null && mLastUsedFilter.equals("OPTIBOX")) {
            mLastUsedFilter = null;
        }

        String coordinates = LocationHelper.buildPipedLocation();
        String appVersion = "";
        try {
            // The app version goes with the request; it stays empty if the package lookup fails.
            appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SearchDeals.SearchDealsModel searchDeals = SearchDeals.loadCoordinates();
        boolean geoLocActive = true;
        // When saved search coordinates exist, they replace the device location as
        // "latitude|longitude", and geoLocActive set to false tells the server the position is not
        // the device's own.
        if (searchDeals != null) {
            coordinates = searchDeals.getLatitude() + "|" + searchDeals.getLongitude();
            geoLocActive = false;
        }
        getStores(coordinates, LocationHelper.getStrDistanceMax(), pageNumber, STORE_PER_PAGE, mLastUsedFilter,
                geoLocActive, appVersion);
    }

    private void getStores(String coordinates, String distanceMax, int pageNumber, int deals, String categoryFilter,
                           boolean geoLocActive, String appVersion) {
        mStoresCall = Application.getRestClient().getUserStoreService()
                .getStores(coordinates, distanceMax, pageNumber, deals, categoryFilter, geoLocActive, appVersion);
        mStoresCall
                .enqueue(new Callback<ArrayList<StoreModel>>() {
                    @Override
                    public void onResponse(Call<ArrayList<StoreModel>> call,
                                           Response<ArrayList<StoreModel>> response) {
                        // A cancelled call was replaced by onRefresh; returning here keeps the new
                        // state intact.
                        if (call.isCanceled()) {
                            return;
                        }
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (response.isSuccessful()) {
                            onGetStoresSuccess(response.body());
                        } else {
                            // A 401 logs the user out; other errors set mMaxReached so that
                            // scrolling does not retry at once.
                            if (response.code() == 401) {
                                Application.logOut(true);
                            } else {
                                mIsLoading = false;
                                mMaxReached = true;
                                onGetStoresFailure(WSResponseHelper.getErrorModel(response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<StoreModel>> call, Throwable t) {
                        if (call.isCanceled()) {
                            return;
                        }
                        // Unlike onResponse, this also checks isAdded before touching the spinner.
                        if (mSwipeRefreshLayout != null && isAdded()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (t instanceof IOException) {
                            Application.makeToast(R.string.error_network_problem);
                        } else {
                            Application.makeToast(R.string.error_unexpected_behavior);
                        }

                        /** Reset pager*/
                        mIsLoading = false;
                        // Empties the list and sets mMaxReached, so nothing reloads until
                        // onRefresh; updateView then shows the empty-state text.
                        mStoreList.clear();
                        mStoreAdapter.notifyDataSetChanged();
                        currentPage = 0;
                        mMaxReached = true;
                        if (isAdded()) {
                            updateView();
                        }
                    }
                });
    }

    private void onGetStoresSuccess(ArrayList<StoreModel> stores) {
        mIsLoading = false;
        // Each page is reordered on its own before being appended, so stores with deals come first
        // within a page but not across pages.
        if (stores != null && stores.size() > 0) {
            ArrayList<StoreModel> sortedStoreList = sortStores(stores);

            mStoreList.addAll(sortedStoreList);
            calculateCurrentPage();
            mStoreAdapter.notifyDataSetChanged();

            if (isAdded()) {
                updateView();
            }
        } else {
            // An empty page leaves currentPage and mMaxReached as they were; the empty-state text
            // is refreshed only when nothing is listed at all.
            if (mStoreList.size() == 0 && isAdded()) {
                updateView();
            }
        }

    }

    private void onGetStoresFailure(ErrorModel errorModel) {
        if (errorModel == null || errorModel.getError() == null || errorModel.getError().equals("")) {
            Application.makeToast(R.string.error_unexpected_behavior);
        } else {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
    }

    /**
     * Derives the next page from the count of full pages listed. With 2000 stores, modulo is 0 and
     * pageCalculated is 1, which is above currentPage 0, so page 1 comes next. With 1500 stores,
     * pageCalculated stays 0 and mMaxReached becomes true. A second full page gives 4000 stores
     * and page 2.
     */
    private void calculateCurrentPage() {
        int count = mStoreList.size();
        int modulo = count % STORE_PER_PAGE;
        int pageCalculated = (count - modulo) / STORE_PER_PAGE;
        if (pageCalculated > currentPage) {
            mMaxReached = false;
            currentPage = pageCalculated;
        } else {
            mMaxReached = true;
        }
    }

    /**
     * Stable split: stores whose dealsCount is above zero come first and the rest after, each
     * group keeping the server's order.
     */
    private ArrayList<StoreModel> sortStores(ArrayList<StoreModel> storeModels) {
        ArrayList<StoreModel> storeWithDeal = new ArrayList<>();
        ArrayList<StoreModel> storesWithoutDeal = new ArrayList<>();
        ArrayList<StoreModel> sortedStoreList = new ArrayList<>();

        for (StoreModel storeModel : storeModels) {
            if (storeModel.dealsCount > 0) {
                storeWithDeal.add(storeModel);
            } else {
                storesWithoutDeal.add(storeModel);
            }
        }

        sortedStoreList.addAll(storeWithDeal);
        sortedStoreList.addAll(storesWithoutDeal);

        return  sortedStoreList;
    }

    private void updateView() {
        // The adapter count mirrors mStoreList; the message depends on whether a category filter
        // was last sent.
        if (mStoreAdapter.getCount() == 0) {
            if (mNoStoreAvailableView != null) {
                if (TextUtils.isEmpty(mLastUsedFilter)) {
                    mNoStoreAvailableView.setText(R.string.no_store_around);
                } else {
                    mNoStoreAvailableView.setText(R.string.no_store_around_category);
                }
                mNoStoreAvailableView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoStoreAvailableView != null) {
                mNoStoreAvailableView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFilterSelected() {
        // Shows the spinner and empties the list; the reload with the new filter follows from
        // onScroll, since loadStores reads the filter from the activity.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * Reloads the stores when a refresh is forced or the filter has changed.
     */
    @Override
    protected void updateFilterIfNeeded() {

        // First check if a refresh is forced
        if (mMainActivity.getForceRefresh()) {
            // Clears the flag first so that a forced refresh runs only once.
            mMainActivity.setForceRefresh(false);
            if (isAdded()) {
                updateFilter(mMainActivity.getFilter());
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        }

        // Then check if filter set
        if (mMainActivity.getFilter() != null) {
            // mLastUsedFilter is set in loadStores, so a filter that differs from the last one
            // sent triggers a reload; with an "OPTIBOX" filter, mLastUsedFilter is null, so this
            // branch is taken on every call.
            if (!mMainActivity.getFilter().equals(mLastUsedFilter) && isAdded()) {
                updateFilter(mMainActivity.getFilter());
                mSwipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        } else if (mLastUsedFilter != null && isAdded()) {
            // Reset filter
            updateFilter(mMainActivity.getFilter());
            // There is no filter now, but one was last sent, so the stores are reloaded without a
            // category.
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    public void updateFavourite(String idStore, boolean isFavorite) {
        // Scans every adapter row and sets the flag on each store with the given id, calling
        // notifyDataSetChanged once per match.
        for (int i = 0; i < mStoreAdapter.getCount(); i++) {
            StoreModel store = (StoreModel) mStoreAdapter.getItem(i);
            if (store.id.equals(idStore)) {
                store.favourite = isFavorite;
                mStoreAdapter.notifyDataSetChanged();
            }
        }
    }

    public void searchDealsUpdated() {
        // Restarts from page 0 so that the next loadStores picks up the coordinates saved in
        // SearchDeals.
        mSwipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }
}
