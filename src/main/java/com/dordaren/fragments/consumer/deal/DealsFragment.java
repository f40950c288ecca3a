/*
 * Shows a paged, pull-to-refresh grid of deals fetched from the deal web service, filtered by the
 * host activity's current filter and located by a saved search position or the device location. A
 * refresh (swipe, filter change, forced refresh or saved-search update) resets the page counter,
 * bumps a request generation and empties the list. The grid's scroll callback then calls loadDeals
 * whenever the visible items reach the end of the list, and getDeals enqueues the request.
 * Responses from an older generation are ignored, successful batches are appended and the next
 * page recalculated, and failures clear everything and show the empty message.
 */
package com.dordaren.fragments.consumer.deal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.appevents.AppEventsLogger;
import com.dordaren.Application;
import com.dordaren.activities.consumer.deal.DealDetailActivity;
import com.dordaren.adapter.DealAdapter;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.ReviewDialogFragment;
import com.dordaren.holder.DealItemHolder;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.DealHelper;
import com.dordaren.util.LocationHelper;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.SearchDeals;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host Context must implement OnMissingDealListener, as checked in onAttach; mIsLoading,
 * mLastUsedFilter and mMainActivity are inherited from the parent class and shared with it.
 */
public class DealsFragment extends AbstractDealsFilterFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        DealItemHolder.OnClickDeal, AbsListView.OnScrollListener {

    /**
     * Page size sent with every request; calculateCurrentPage also divides the list size by it, so
     * a page that returns fewer deals than this ends paging.
     */
    public static final int DEAL_PER_PAGE = 21;

    /**
     * Mixpanel event names; the category ones are chosen in onRefresh from the filter value.
     */
    private static final String TRACK_DISPLAY_DEALS = "D - Deals";
    protected static final String TRACK_DISPLAY_DEALS_CATEGORY_OPTI = "D - OptiBox";
    private static final String TRACK_ADD_TO_CART = "A - Add to cart from deals";
    //events categories

    protected static final String TRACK_DISPLAY_DEALS_CATEGORY_GENERAL = "D - General";

    protected static final String TRACK_DISPLAY_DEALS_CATEGORY_INDEP = "D - Independant";

    protected static final String TRACK_DISPLAY_DEALS_CATEGORY_CHAIN = "D - Chains";

    protected static final String TRACK_DISPLAY_DEALS_CATEGORY_SUPA = "D - Supermarket";

    // Views
    @BindView(R.id.gridView)
    GridView mGridView;

    @BindView(R.id.no_order_order_fragment)
    TextView mErrorNoDeal;

    @BindView(R.id.swipe_container_deal_fragment)
    SwipeRefreshLayout mSwipeRefreshLayout;

    // Variables
    private View rootView;
    private Unbinder mUnbinder;

    /**
     * Next page index to request; advanced only by calculateCurrentPage and reset to 0 on refresh
     * or failure.
     */
    private int currentPage = 0;
    /**
     * While true, onScroll requests no more pages until the next onRefresh clears it.
     */
    private boolean mMaxReached = false;
    /**
     * Incremented by each onRefresh; each request captures the value when it is enqueued, so
     * callbacks from requests started before the latest refresh are dropped.
     */
    private int mRequestGeneration = 0;

    /**
     * Shared with mDealAdapter by reference, so each change here must be followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<DealModel> mDealList = new ArrayList<>();
    private DealAdapter mDealAdapter;

    private OnMissingDealListener mOnMissingDealListener;

    /**
     * First visible position seen by the previous onScroll, used to tell the scroll direction.
     */
    private int mLastFirstVisibleItem = 0;

    // FB
    private AppEventsLogger mAppEventsLogger;

    //Constructor
    public DealsFragment() {
        // Required empty public constructor
    }

    //Factory
    public static DealsFragment newInstance() {
        Bundle args = new Bundle();
        DealsFragment fragment = new DealsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance over mDealList and reused when the
        // view is recreated, so loaded deals survive view destruction.
        this.mDealAdapter = new DealAdapter(this.mDealList, this);

        this.mAppEventsLogger = AppEventsLogger.newLogger(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching fails with a ClassCastException naming the context if the host does not
            // implement OnMissingDealListener.
            mOnMissingDealListener = (OnMissingDealListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnMissingDealListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_deals, container, false);
        // Bindings are released in onDestroyView through mUnbinder.
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // auto injection for gridview
        mGridView.setAdapter(mDealAdapter);
        // The fragment itself drives paging and filter-bar hiding through onScroll.
        mGridView.setOnScrollListener(this);

        // auto injection for swip refresh layout
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // send tracking
        Mixpanel.sendTracking(TRACK_DISPLAY_DEALS, null);

        //get last filter
        this.updateFilter(mMainActivity.getFilter());

        // Shows the spinner and resets state; the first page request comes from onScroll, whose
        // end-of-list check passes on an empty list (0 + 0 >= 0).
        this.mSwipeRefreshLayout.setRefreshing(true);
        this.onRefresh();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, which is why late network callbacks check isAdded() and
        // the swipe layout for null before touching views.
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onClickAddToCart checks for null, so add-to-cart events after destruction are not
        // logged.
        mAppEventsLogger = null;
    }

    @Override
    public void onRefresh() {
        // reset paging and list
        currentPage = 0;
        mMaxReached = false;
        // Bumping the generation invalidates any request still in flight, and clearing mIsLoading
        // lets the next onScroll start page 0 right away.
        mRequestGeneration++;
        mIsLoading = false;
        mDealList.clear();
        mDealAdapter.notifyDataSetChanged();
        // Only tracking happens here; a null filter counts as the general category and an
        // unrecognised filter value sends nothing.
        if (mMainActivity != null && isAdded()) {
            if (mMainActivity.getFilter() == null) {
                Mixpanel.sendTracking(TRACK_DISPLAY_DEALS_CATEGORY_GENERAL, null);
            } else if ("INDEP".equals(mMainActivity.getFilter())) {
                Mixpanel.sendTracking(TRACK_DISPLAY_DEALS_CATEGORY_INDEP, null);
            } else if ("CHAINE".equals(mMainActivity.getFilter())) {
                Mixpanel.sendTracking(TRACK_DISPLAY_DEALS_CATEGORY_CHAIN, null);
            } else if ("SUPER".equals(mMainActivity.getFilter())) {
                Mixpanel.sendTracking(TRACK_DISPLAY_DEALS_CATEGORY_SUPA, null);
            } else if ("OPTIBOX".equals(mMainActivity.getFilter())) {
                Mixpanel.sendTracking(TRACK_DISPLAY_DEALS_CATEGORY_OPTI, null);
            }

        }
    }

    /**
     * Clears the list without notifying the adapter because the grid is hidden; onGetDealsSuccess
     * shows the grid again when deals arrive.
     */
    private void showNoDeals() {
        // close the progress if any
        mDealList.clear();

        mGridView.setVisibility(View.GONE);
        mErrorNoDeal.setVisibility(View.VISIBLE);

        this.mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClickPictureDeal(View v, DealModel deal) {
        if (deal == null)
            return;

        Mixpanel.TrackOpenDealDetail();

        Intent dealDetailIntent = new Intent(getActivity(), DealDetailActivity.class);
        dealDetailIntent.putExtra("Deal", deal);

        // From API 21 the deal picture is shared with the detail screen through a scene transition
        // named deal_image_transition; older versions start it without the animation. The activity
        // starts it, so the result is delivered to the activity.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(getActivity(), v.findViewById(R.id.background_deal_item), "deal_image_transition");
            getActivity().startActivityForResult(dealDetailIntent, DealDetailActivity.DEAL_DETAIL_REQUEST, options.toBundle());
        } else {
            getActivity().startActivityForResult(dealDetailIntent, DealDetailActivity.DEAL_DETAIL_REQUEST);
        }
    }

    @Override
    public void onClickAddToCart(DealModel deal) {
        Mixpanel.sendTracking(TRACK_ADD_TO_CART, null);
        // Only deals with an id are sent to the Facebook logger, valued at the discounted price
        // from DealHelper; price and discount must be non-null here.
        if (deal != null && deal.id != null) {
            //FB
            Bundle parameters = new Bundle();
            parameters.putString("fb_content_type", "Deal");
            parameters.putString("fb_content_id", deal.name);
            parameters.putString("fb_currency", "EUR");


            if (this.mAppEventsLogger != null) {
                this.mAppEventsLogger.logEvent("fb_mobile_add_to_cart",
                        DealHelper.getFinalPrice(deal.price.floatValue(), deal.discount.floatValue())
                        , parameters);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount) {
        // Direction comes from the first visible position: moving down hides the filter bar,
        // moving up shows it, and an unchanged position leaves it alone.
        final int currentFirstVisibleItem = view.getFirstVisiblePosition();

        if (currentFirstVisibleItem > this.mLastFirstVisibleItem) {
            this.hideFilterLayout();
        } else if (currentFirstVisibleItem < this.mLastFirstVisibleItem) {
            this.showFilterLayout();
        }

        this.mLastFirstVisibleItem = currentFirstVisibleItem;

        // Requests the next page once the last visible item reaches the end of the list, unless a
        // request is pending or paging has stopped. Example: 21 deals loaded, first visible 15 and
        // 6 visible gives 21 >= 21, so page 1 is requested.
        if (!this.mIsLoading && !this.mMaxReached && (firstVisibleItem + visibleItemCount) >= this.mDealList.size()) {

            loadDeals(currentPage);
        }
    }

    private void loadDeals(int currentPage) {

        // Set before the request so repeated scroll callbacks don't enqueue the same page twice;
        // the success, error and failure handlers clear it.
        this.mIsLoading = true;

        // A toast appears only for pages after the first; the first page relies on the swipe
        // spinner.
        if (currentPage > 0) {
            Application.makeToast(Integer.valueOf(R.string.loading_deals));
        }

        // Remembered so updateFilterIfNeeded can tell when the activity's filter has changed.
        // OPTIBOX is sent as the deals type, and any other value, null included, as the chain
        // activity id.
        this.mLastUsedFilter = this.mMainActivity.getFilter();
        String typeDeals = null;
        String typeExt = null;
        if (this.mLastUsedFilter != null && this.mLastUsedFilter.equals("OPTIBOX")) {
            typeDeals = this.mLastUsedFilter;
        } else {
            typeExt = this.mLastUsedFilter;
        }

        String coords = LocationHelper.buildPipedLocation();
        // The version name stays empty if the package lookup fails.
        String versionName = "";

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A saved search position overrides the device location and turns centerCoordinate off; it
        // is sent as latitude|longitude.
        SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();

        boolean centerCoordinate = true;

        if (searchDealsModel != null) {
            coords = searchDealsModel.getLatitude() + "|" + searchDealsModel.getLongitude();
            centerCoordinate = false;
        }

        this.getDeals(coords, LocationHelper.getStrDistanceMax(), currentPage, DEAL_PER_PAGE, typeExt, typeDeals, centerCoordinate, versionName);
    }

    private void getDeals(final String coordinates, final String distance, int page, final int pageSize,
                          final String chainActivityId, final String dealsType,
                          final boolean centerCoordinate, final String versionName) {
        // Captured so both callbacks can compare it with mRequestGeneration after a later refresh.
        final int generation = mRequestGeneration;
        Application.getRestClient().getUserDealService().getDeals(coordinates, distance, page, pageSize, chainActivityId, dealsType, centerCoordinate, versionName)
                .enqueue(new Callback<ArrayList<DealModel>>() {
                             @Override
                             public void onResponse(Call<ArrayList<DealModel>> call, Response<ArrayList<DealModel>> response) {
                                 if (generation != mRequestGeneration) {
                                     return;
                                 }

                                 // The view may be gone by the time the callback arrives, so the
                                 // spinner is touched only while attached and bound.
                                 if (isAdded() && mSwipeRefreshLayout != null) {
                                     mSwipeRefreshLayout.setRefreshing(false);
                                 }

                                 if (response.isSuccessful()) {
                                     DealsFragment.this.onGetDealsSuccess(response.body());
                                 } else if (response.code() == 401) {
                                     Application.logOut(true);
                                 } else {
                                     DealsFragment.this.onGetDealsFailure(WSResponseHelper.getErrorModel(response));
                                 }
                             }

                             @Override
                             public void onFailure(Call<ArrayList<DealModel>> call, Throwable t) {
                                 if (generation != mRequestGeneration) {
                                     return;
                                 }

                                 if (isAdded() && mSwipeRefreshLayout != null) {
                                     mSwipeRefreshLayout.setRefreshing(false);
                                 }

                                 // An IOException means the network call failed; anything else
                                 // gets the generic message.
                                 if (t instanceof IOException) {
                                     Application.makeToast(Integer.valueOf(R.string.error_network_problem));
                                 } else {
                                     Application.makeToast(Integer.valueOf(R.string.error_unexpected_behavior));
                                 }
                                 // Same reset as onGetDealsFailure: empty list, page 0, and paging
                                 // stopped until a refresh.
                                 mIsLoading = false;
                                 mDealList.clear();
                                 mDealAdapter.notifyDataSetChanged();
                                 currentPage = 0;
                                 mMaxReached = true;
                                 if (isAdded()) {
                                     showNoDeals();
                                 }
                             }
                         }
                );
    }

    private void onGetDealsSuccess(ArrayList<DealModel> dealModels) {

        mIsLoading = false;
        // A non-empty batch may trigger the review check, is appended and recomputes the page. An
        // empty batch acts only when nothing is loaded yet: with no filter the host is told deals
        // are missing, with a filter the empty message shows. An empty batch after earlier pages
        // leaves the list and mMaxReached unchanged.
        if (dealModels != null && dealModels.size() > 0) {

            if (mMainActivity != null && mMainActivity.getShouldDisplayReviewPopup()
                    && isAdded() && getFragmentManager() != null) {
                // The check runs only while the activity reports the flag; displayReviewPopup then
                // applies the date and launch-count rules.
                mMainActivity.setShouldDisplayReviewPopup();

                displayReviewPopup();
            }

            this.mDealList.addAll(dealModels);
            this.calculateCurrentPage();

            if (isAdded()) {
                if (this.mDealAdapter.getCount() == 0) {
                    if (mMainActivity.getFilter() == null) {
                        mOnMissingDealListener.onMissingDealListener();
                    } else {
                        showNoDeals();
                    }
                } else {
                    mErrorNoDeal.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    mDealAdapter.notifyDataSetChanged();
                }
            }
        } else if (mDealList.size() == 0) {
            if (mMainActivity.getFilter() == null) {
                mOnMissingDealListener.onMissingDealListener();
            } else if (isAdded()) {
                showNoDeals();
            }
        }
    }

    /**
     * Counts the full pages in the list and uses that as the next page index. Example: 21 deals
     * give 1 full page, above currentPage 0, so currentPage becomes 1; if page 1 then adds 9 (30
     * in total), full pages stay at 1, not above 1, so mMaxReached is set.
     */
    private void calculateCurrentPage() {
        int mod = this.mDealList.size() % DEAL_PER_PAGE;
        int nbDealReturned = (this.mDealList.size() - mod) / DEAL_PER_PAGE;
        if (nbDealReturned > this.currentPage) {
            this.mMaxReached = false;
            this.currentPage = nbDealReturned;
        } else {
            this.mMaxReached = true;
        }
    }

    private void onGetDealsFailure(ErrorModel errorModel) {
        // A non-empty server error code is translated by the error helper; otherwise the generic
        // message is shown.
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(Integer.valueOf(R.string.error_unexpected_behavior));
        }
        mIsLoading = false;
        mDealList.clear();
        mDealAdapter.notifyDataSetChanged();
        currentPage = 0;
        mMaxReached = true;
        if (isAdded()) {
            showNoDeals();
        }
    }

    @Override
    protected void onFilterSelected() {
        // Picking OPTIBOX may show the one-time explanation dialog before reloading.
        if (mMainActivity.getFilter() != null && mMainActivity.getFilter().equals("OPTIBOX")) {
            this.isFirstTimeSeeingOptiBox();
        }
        this.mSwipeRefreshLayout.setRefreshing(true);
        this.onRefresh();
    }

    @Override
    protected void updateFilterIfNeeded() {
        // A forced refresh from the activity reloads with its filter, and a filter that differs
        // from the one used by the last load also reloads, with null counting as its own value.
        // The two checks run independently.
        if (mMainActivity.getForceRefresh()) {
            mMainActivity.setForceRefresh(false);
            if (isAdded()) {
                this.updateFilter(mMainActivity.getFilter());
                this.mSwipeRefreshLayout.setRefreshing(true);
                this.onRefresh();
            }
        }
        if (mMainActivity.getFilter() != null) {
            if (!mMainActivity.getFilter().equals(mLastUsedFilter)) {
                if (isAdded()) {
                    this.updateFilter(mMainActivity.getFilter());
                    this.mSwipeRefreshLayout.setRefreshing(true);
                    this.onRefresh();
                }
            }
        } else if (mLastUsedFilter != null) {
            if (isAdded()) {
                this.updateFilter(mMainActivity.getFilter());
                this.mSwipeRefreshLayout.setRefreshing(true);
                this.onRefresh();
            }
        }
    }

    public void searchDealsUpdated() {
        this.mSwipeRefreshLayout.setRefreshing(true);
        this.onRefresh();
    }

    private void isFirstTimeSeeingOptiBox() {
        // The flag is saved only when OK is pressed, so a dialog dismissed any other way appears
        // again the next time.
        if (!PreferencesUser.GetBooleanFromSharedPreferences("has_seen_optibox_popup")) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.deal_detail_first_time_optibox)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferencesUser.SetBooleanFromSharedPreferences("has_seen_optibox_popup", true);
                        }
                    })
                    .show();
        }
    }

    private void displayReviewPopup() {
        // The first call only stores today's date. Later calls show the dialog when more than 14
        // days have passed since that date, the launch count exceeds 2 and the user never
        // cancelled. Example: a date stored 20 days ago with 3 launches shows it and resets the
        // count to 0, while the stored date is left as it is.
        String lastAskedReviewPopup = PreferencesUser.getKeyFromSharedPreferences("review_last_time_asked");
        boolean canceledReview = PreferencesUser.GetBooleanFromSharedPreferences("review_cancelled");
        float numberOfLaunch = PreferencesUser.getFloatFromSharedPreferences("review_launch_count");
        if (lastAskedReviewPopup.equals("")) {
            PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            return;
        }
        try {
            Date currentDate = new Date();
            Date lastTimeAskedDate = new SimpleDateFormat("yyyy-MM-dd").parse(lastAskedReviewPopup);

            DateTime currentDateTime = new DateTime(currentDate);
            DateTime lastTimeAskedDateTime = new DateTime(lastTimeAskedDate);
            Days days = Days.daysBetween(lastTimeAskedDateTime, currentDateTime);
            int daysBetween = days.getDays();

            if (daysBetween > 14 && numberOfLaunch > 2 && !canceledReview) {
                PreferencesUser.setFloatToSharedPreferences("review_launch_count", 0.0F);
                launchReviewPopup();
            }
        } catch (ParseException e) {
            // An unparseable stored date is printed and no dialog is shown.
            e.printStackTrace();
        }
    }

    private void launchReviewPopup() {
        ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();
        // Not cancelable, so back or an outside touch does not dismiss it.
        reviewDialogFragment.setCancelable(false);
        reviewDialogFragment.show(getChildFragmentManager(), "review_dialog");
    }
    // Inner Classes
    public interface OnMissingDealListener {
        /**
         * Called when no deals come back while no filter is set; the host decides what to show.
         */
        void onMissingDealListener();
    }
}
