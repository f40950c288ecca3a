/*
 * Hosts a two-page pager of stores, with a list at position 0 and a map at position 1, beneath a
 * search bar. The bar shows either a saved address with a remove icon, or the user-location label
 * with an edit icon. That state comes from SearchDeals. Choosing a place or clearing it writes
 * through SearchDeals and then notifies whichever page is current, looked up in the fragments map
 * that the adapter fills as pages are created or restored. The map is cleared along with the view.
 * MainActivity supplies location services, a force-refresh flag and a store model whose favourite
 * flag is applied on resume.
 */
package com.dordaren.fragments.consumer.store;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.deal.SwipeViewDealsFragment;
import com.dordaren.util.SearchDeals;

import java.util.HashMap;

public class SwipeViewStoreFragment extends Fragment {

    /**
     * Request code sent with the combined fine and coarse location permission request in
     * onClickSearchDealsRemove.
     */
    private static final int REQUEST_CODE_LOCATION_ASK_PERMISSIONS = 2;
    /**
     * Set in onAttach only when the host is a MainActivity; used for location services, the
     * pending store model and the force-refresh flag.
     */
    private MainActivity mMainActivity;
    @BindView(R.id.pager_store_fragment)
    ViewPager mViewPager;
    @BindView(R.id.search_deals_tv)
    TextView mSearchDealTextView;
    @BindView(R.id.search_deals_edit_iv)
    ImageView mSearchDealEditImageView;
    @BindView(R.id.search_deals_remove_iv)
    ImageView mSearchDealRemoveImageView;

    private PagerAdapter mPageAdapter;
    private Unbinder mUnbinder;

    /**
     * Live page fragments keyed by pager position, 0 for the list and 1 for the map. getItem and
     * instantiateItem add an entry only when the position is empty, so the first instance seen for
     * a position is kept until onDestroyView empties the map. Readers test size() before casting
     * an entry to StoresFragment or MapStoresFragment.
     */
    private final HashMap<Integer, AbstractStoresFilterFragment> fragments = new HashMap<Integer, AbstractStoresFilterFragment>();

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static SwipeViewStoreFragment newInstance () {
        Bundle args = new Bundle();
        SwipeViewStoreFragment fragment = new SwipeViewStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, before any view exists, so the same adapter is
        // reattached on each view recreation; its title lookup via getString works because the
        // fragment is already attached here.
        mPageAdapter = new PageAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swipe_view, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setPageMargin(4);
        // Each page change is forwarded to onStorePageSelected, which asks the newly shown page to
        // update its filter.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                super.onPageSelected(page);
                onStorePageSelected(page);
            }
        });

        // The strip takes its labels from PageAdapter.getPageTitle and stretches the two tabs
        // across the full width.
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view
                .findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        tabs.setViewPager(mViewPager);
        tabs.setIndicatorColorResource(R.color.color_theme_app);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after onCreateView has bound the views, because checkLocation writes to the
        // search bar views.
        checkLocation();
    }

    /**
     * Three outcomes. With no location permission and no saved search, a non-cancelable dialog
     * forces a choice between the user's location (the remove path, which requests permission) and
     * entering an address. With a saved search, the bar shows its address and the remove icon.
     * With permission granted but no saved search, nothing changes and the layout's default bar
     * stays.
     */
    private void checkLocation () {
        boolean locationAllowed = Application.locationAllowed();
        SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();
        if (!locationAllowed && searchDealsModel == null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.swipe_view_stores_ask_location)
                    .setCancelable(false)
                    .setPositiveButton(R.string.swipe_view_stores_answer_around_me, (dialog, which) -> {
                        onClickSearchDealsRemove();
                    })
                    .setNegativeButton(R.string.swipe_view_stores_answer_around_address, (dialog, which) -> {
                        onClickSearchDealsText();
                    }).show();
        } else if ((!locationAllowed && searchDealsModel != null) || (locationAllowed && searchDealsModel != null)) {
            mSearchDealTextView.setText(searchDealsModel.getAddress());
            mSearchDealEditImageView.setVisibility(View.GONE);
            mSearchDealRemoveImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page 0 only refreshes its filter. Page 1 is cast to MapStoresFragment and also refreshes its
     * list. A page with no entry in the map yet is skipped.
     */
    private void onStorePageSelected (int page) {
        if (page == 0 && fragments.size() > 0) {
            AbstractStoresFilterFragment fragment = fragments.get(0);
            if (fragment != null && fragments.size() > 0) {
                fragment.updateFilterIfNeeded();
            }
        } else if (page == 1 && fragments.size() > 1) {
            MapStoresFragment fragment = (MapStoresFragment) fragments.get(1);
            if (fragment != null) {
                fragment.updateFilterIfNeeded();
                fragment.refreshList();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update the favourite field
        if (fragments.size() > 0) {
            AbstractStoresFilterFragment fragment = fragments.get(0);
            if (fragment != null && fragment instanceof StoresFragment && mMainActivity.getStoreModel() != null) {
                ((StoresFragment) fragment).updateFavourite(mMainActivity.getStoreModel().id, mMainActivity.getStoreModel().favourite);
                // Resetting after applying means the same store model is pushed to the list page
                // only once.
                mMainActivity.resetStoreModel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife bindings, so the bound views are null from here until the next
        // onCreateView.
        mUnbinder.unbind();
        // Drops page references tied to the destroyed view. instantiateItem refills the map as
        // pages are created or restored.
        fragments.clear();
    }

    /**
     * The compass and edit icons both lead to the same search bar as tapping the text.
     */
    @OnClick(R.id.search_deals_compass_iv)
    void onClickSearchDealsCompass () {
        onClickSearchDealsText();
    }

    @OnClick(R.id.search_deals_tv)
    void onClickSearchDealsText () {
        SearchDeals.showSearchDealsBar(SwipeViewStoreFragment.this);
    }

    @OnClick(R.id.search_deals_edit_iv)
    void onClickSearchDealsEdit () {
        onClickSearchDealsText();
    }

    @OnClick(R.id.search_deals_remove_iv)
    void onClickSearchDealsRemove () {

        // getActivity() returns null once the fragment is detached, so the MainActivity kept from
        // onAttach serves as the context for the rationale check and the direct request.
        FragmentActivity context;
        if (getActivity() != null) {
            context = getActivity();
        } else {
            context = mMainActivity;
        }

        // With permission already granted, location updates start using MainActivity's API client
        // and request, with MainActivity as the listener, and the saved search is cleared at once.
        if (Application.locationAllowed()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mMainActivity.getGoogleApiClient(), mMainActivity.getLocationRequest(), mMainActivity);
            removeSearchDeals();
        } else {
            // A rationale for either permission triggers the explanation dialog; both permissions
            // are always requested together.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                // Show an explanation before requesting
                new AlertDialog.Builder(context)
                        .setTitle(R.string.permission_request_title)
                        .setMessage(R.string.permission_location_request_text)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_ASK_PERMISSIONS);
                        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                            // Cancelling only shows a toast; the saved search and the bar stay as
                            // they were.
                            Application.makeToast(Integer.valueOf(R.string.permission_location_not_granted));
                        }).show();

            } else {
                // just request
                ActivityCompat.requestPermissions(context, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_ASK_PERMISSIONS);
            }
        }
    }

    /**
     * Switches the bar back to the user-location label and clears the stored coordinates, then
     * tells the current page. Page 0 gets a plain update. Page 1 first sets MainActivity's
     * force-refresh flag, then receives null in place of a model. The size checks keep the cast
     * from running on a page not yet in the map.
     */
    private void removeSearchDeals () {
        mSearchDealTextView.setText(R.string.search_deals_bar_around_user);
        mSearchDealEditImageView.setVisibility(View.VISIBLE);
        mSearchDealRemoveImageView.setVisibility(View.GONE);

        SearchDeals.resetCoordinates();

        int currentPageIndex = mViewPager.getCurrentItem();
        if (currentPageIndex == 0) {
            if (fragments != null && fragments.size() > 0) {
                ((StoresFragment) fragments.get(currentPageIndex)).searchDealsUpdated();
            }
        } else if (currentPageIndex == 1) {
            if (fragments != null && fragments.size() > 1) {
                mMainActivity.setForceRefresh(true);
                ((MapStoresFragment) fragments.get(currentPageIndex)).searchDealsUpdated(null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; results with any other code go to super alone.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                // Save place data
                SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.saveCoordinates(place);

                // A null model from saveCoordinates leaves the bar and the pages untouched.
                if (searchDealsModel != null) {
                    mSearchDealTextView.setText(searchDealsModel.getAddress());
                    mSearchDealEditImageView.setVisibility(View.GONE);
                    mSearchDealRemoveImageView.setVisibility(View.VISIBLE);

                    // Notifies the current page as removeSearchDeals does, except the map receives
                    // the saved model and no force refresh is set.
                    int currentPageIndex = mViewPager.getCurrentItem();
                    if (currentPageIndex == 0) {
                        if (fragments != null && fragments.size() > 0) {
                            ((StoresFragment) fragments.get(currentPageIndex)).searchDealsUpdated();
                        }
                    } else if (currentPageIndex == 1) {
                        if (fragments != null && fragments.size() > 1) {
                            ((MapStoresFragment) fragments.get(currentPageIndex)).searchDealsUpdated(searchDealsModel);
                        }
                    }
                }

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // An autocomplete error is only logged, under the deals fragment's class name as
                // tag.
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i(SwipeViewDealsFragment.class.getSimpleName(), status.getStatusMessage());
            }
        }
    }

    /**
     * Puts the bar into the same saved-address state as checkLocation, but touches neither
     * SearchDeals nor the pages.
     */
    public void updateSearchDealsText (String address) {
        mSearchDealTextView.setText(address);
        mSearchDealEditImageView.setVisibility(View.GONE);
        mSearchDealRemoveImageView.setVisibility(View.VISIBLE);
    }

    /**
     * FragmentStatePagerAdapter saves and restores page state itself; this subclass keeps the
     * fragments map in step through both getItem and instantiateItem.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles are read once, when the adapter is built, in position order: list, then map.
         */
        private final String[] m_titles = {getString(R.string.title_store), getString(R.string.title_map_store)
        };

        public PageAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            AbstractStoresFilterFragment fragment;
            switch (position) {
                // default shares case 0, so any position other than 1 yields the list page;
                // getCount keeps positions to 0 and 1.
                default:
                case 0:
                    fragment = StoresFragment.newInstance();
                    break;
                case 1:
                    fragment = MapStoresFragment.newInstance(1);
                    break;
            }

            // An existing entry is kept, so a later fragment created for an already mapped
            // position does not replace it.
            if (fragments.get(position) == null) {
                fragments.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also called for pages the pager reuses or restores, where getItem is not called.
            Object item = super.instantiateItem(container, position);
            // The type check skips anything that is not a store page, and an existing entry wins,
            // as in getItem.
            if (item instanceof AbstractStoresFilterFragment && fragments.get(position) == null) {
                fragments.put(position, (AbstractStoresFilterFragment) item);
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle (int position) {
            return m_titles[position];
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the length of m_titles, which getPageTitle indexes
            // directly.
            return 2;
        }
    }

}
