/*
 * Shows a two-page pager under a tab strip, with a deals list at position 0 and a map at position
 * 1, plus a search bar that shows either a chosen address or the "around the user" text. The inner
 * adapter builds the child pages and records them by position in a shared map. The page-change
 * listener, the clear-address path and the place-pick result use that map to push search changes
 * to the visible page. Once the view exists it checks for location permission and saved
 * coordinates, and asks the user to choose between their own location and an address when it has
 * neither.
 */
package com.dordaren.fragments.consumer.deal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.util.SearchDeals;

import java.util.HashMap;

public class SwipeViewDealsFragment extends Fragment {

    /**
     * Assigned by the generated binding during ButterKnife.bind in onCreateView and set to null by
     * unbind in onDestroyView, so these are usable only between those two calls.
     */
    @BindView(R.id.pager_store_fragment) ViewPager mViewPager;
    @BindView(R.id.search_deals_tv) TextView mSearchDealTextView;
    @BindView(R.id.search_deals_edit_iv) ImageView mSearchDealEditImageView;
    @BindView(R.id.search_deals_remove_iv) ImageView mSearchDealRemoveImageView;

    /**
     * Host used for location updates and the force-refresh flag; it stays null if the attached
     * context is not a MainActivity.
     */
    private MainActivity mMainActivity;
    private PageAdapter mPageAdapter;
    private Unbinder mUnbinder;
    /**
     * Child pages keyed by pager position (0 is the deals list, 1 is the map), filled by the
     * adapter and emptied in onDestroyView; a lookup can return null when that page has not been
     * created or recorded yet.
     */
    private final HashMap<Integer, AbstractDealsFilterFragment> fragments = new HashMap<Integer, AbstractDealsFilterFragment>();
    /**
     * Request code sent with the fine and coarse location permission request, both from the direct
     * request and from the rationale dialog.
     */
    private static final int REQUEST_CODE_LOCATION_ASK_PERMISSIONS = 2;

    public SwipeViewDealsFragment() {
    }

    /**
     * Attaches an empty argument bundle; all state is built in the lifecycle methods.
     */
    public static SwipeViewDealsFragment newInstance() {
        Bundle fragArgs = new Bundle();

        SwipeViewDealsFragment fragment = new SwipeViewDealsFragment();
        fragment.setArguments(fragArgs);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity)
            mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance rather than per view, so the same adapter is
        // reattached when the view is recreated; the child fragment manager makes the pages
        // children of this fragment.
        mPageAdapter = new PageAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swipe_view, container, false);

        mUnbinder = ButterKnife.bind(this, rootView);

        mViewPager.setAdapter(mPageAdapter);
        // setPageMargin takes pixels, so this is a 4-pixel gap between pages.
        mViewPager.setPageMargin(4);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                onDealPageSelected(position);
            }
        });
        // Give the PagerSlidingTabStrip the ViewPager
        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabsStrip.setShouldExpand(true);
        // The pager already has its adapter here, which the strip reads for the tab count and the
        // titles from getPageTitle.
        tabsStrip.setViewPager(mViewPager);
        tabsStrip.setIndicatorColorResource(R.color.color_theme_app);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has bound the views, because checkLocation may write to the
        // search text and icons.
        checkLocation();
    }

    /**
     * Three outcomes: no permission and no saved coordinates opens a dialog; saved coordinates
     * show the saved address with the remove icon, whatever the permission; permission with
     * nothing saved leaves the bar as laid out.
     */
    private void checkLocation() {
        boolean locationAllowed = Application.locationAllowed();
        SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();
        if (!locationAllowed && searchDealsModel == null) {
            // Build the alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.swipe_view_deals_ask_location);
            // Not cancelable, so the user must answer: the positive button takes the clear-address
            // path (own location, which may ask for permission), and the negative one opens the
            // address search.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.swipe_view_deals_answer_around_me, (dialog, id) -> onClickSearchDealsRemove());
            builder.setNegativeButton(R.string.swipe_view_deals_answer_around_address, (dialog, id) -> onClickSearchDealsText());
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if ((!locationAllowed && searchDealsModel != null) || (locationAllowed && searchDealsModel != null)) {
            mSearchDealTextView.setText(searchDealsModel.getAddress());
            mSearchDealEditImageView.setVisibility(View.GONE);
            mSearchDealRemoveImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The size checks do not guarantee an entry at the position, hence the null checks; for
     * example, if only position 1 is recorded, size is 1 and selecting page 0 gets null. The map
     * page also refreshes its list after updating its filter.
     */
    private void onDealPageSelected(int position) {
        if (position == 0 && fragments.size() > 0) {
            AbstractDealsFilterFragment dealsFragment = fragments.get(position);
            if (dealsFragment != null)
                dealsFragment.updateFilterIfNeeded();
        } else if (position == 1 && fragments.size() > 1) {
            MapDealsFragment mapFragment = (MapDealsFragment) fragments.get(position);
            if (mapFragment != null) {
                mapFragment.updateFilterIfNeeded();
                mapFragment.refreshList();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mUnbinder.unbind();
        // With the map empty, later selections and search updates find no pages until the adapter
        // records them again.
        fragments.clear();
    }

    /**
     * Tapping the compass or the edit icon does the same thing as tapping the search text.
     */
    @OnClick(R.id.search_deals_compass_iv)
    void onClickSearchDealsCompass() {
        onClickSearchDealsText();
    }

    @OnClick(R.id.search_deals_tv)
    void onClickSearchDealsText() {
        SearchDeals.showSearchDealsBar(this);
    }

    @OnClick(R.id.search_deals_edit_iv)
    void onClickSearchDealsEdit() {
        onClickSearchDealsText();
    }

    @OnClick(R.id.search_deals_remove_iv)
    void onClickSearchDealsRemove() {
        // Falls back to the MainActivity captured in onAttach when getActivity() returns null.
        FragmentActivity activity = (getActivity() != null) ? getActivity() : mMainActivity;

        if (Application.locationAllowed()) {
            // With permission granted, the host activity is registered for fused location updates
            // using its own client and request, and then the bar is reset to the around-the-user
            // state.
            LocationServices.FusedLocationApi.requestLocationUpdates(mMainActivity.getGoogleApiClient(),
                    mMainActivity.getLocationRequest(), mMainActivity);
            removeSearchDeals();
        } else {
            // Asks for the permission directly unless a rationale should be shown for either fine
            // or coarse location; in that case a dialog explains first, and its OK button makes
            // the same request.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_ASK_PERMISSIONS);
            } else {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                new AlertDialog.Builder(activity).setTitle(R.string.permission_request_title).setMessage(R.string.permission_location_request_text)
                        .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_ASK_PERMISSIONS);
                        })
                        .setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                            // Permission request was denied.
                            Application.makeToast(R.string.permission_location_not_granted);
                        }).show();
            }
        }
    }

    /**
     * Puts the bar back in the around-the-user state and clears the saved coordinates, then
     * notifies only the page currently shown; the map page also gets the host's force-refresh flag
     * and receives null instead of a model.
     */
    private void removeSearchDeals() {
        mSearchDealTextView.setText(R.string.search_deals_bar_around_user);
        mSearchDealEditImageView.setVisibility(View.VISIBLE);
        mSearchDealRemoveImageView.setVisibility(View.GONE);
        SearchDeals.resetCoordinates();

        int position = mViewPager.getCurrentItem();
        if (position == 0 && fragments != null && fragments.size() > 0) {
            DealsFragment dealsFragment = (DealsFragment) fragments.get(position);
            dealsFragment.searchDealsUpdated();
        } else if (position == 1 && fragments != null && fragments.size() > 1) {
            mMainActivity.setForceRefresh(true);
            MapDealsFragment mapFragment = (MapDealsFragment) fragments.get(position);
            mapFragment.searchDealsUpdated(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled, so a cancelled pick leaves the bar and
        // the pages unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                // Save the coordinates
                SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.saveCoordinates(place);
                // When saveCoordinates returns null, nothing on screen changes.
                if (searchDealsModel != null) {
                    mSearchDealTextView.setText(searchDealsModel.getAddress());
                    mSearchDealEditImageView.setVisibility(View.GONE);
                    mSearchDealRemoveImageView.setVisibility(View.VISIBLE);

                    // Only the visible page is told here; unlike removeSearchDeals, the map gets
                    // the saved model and no force-refresh.
                    int position = mViewPager.getCurrentItem();
                    if (position == 0 && fragments != null && fragments.size() > 0) {
                        DealsFragment dealsFragment = (DealsFragment) fragments.get(position);
                        dealsFragment.searchDealsUpdated();
                    } else if (position == 1 && fragments != null && fragments.size() > 1) {
                        MapDealsFragment mapFragment = (MapDealsFragment) fragments.get(position);
                        mapFragment.searchDealsUpdated(searchDealsModel);
                    }
                }
            }
        }
    }

    /**
     * Has exactly two pages, because the count comes from the two titles.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        /**
         * getString runs when the adapter is constructed, so the adapter must be built while the
         * fragment is attached, as it is in onCreate.
         */
        private final String[] m_titles = {getString(R.string.title_deal), getString(R.string.title_map)};

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AbstractDealsFilterFragment fragment;

            switch (position) {
                case 0:
                    fragment = DealsFragment.newInstance();
                    break;
                case 1:
                    fragment = MapDealsFragment.newInstance(0);
                    break;
                // Unreachable while getCount returns 2; any other position would get a deals list.
                default:
                    fragment = DealsFragment.newInstance();
            }

            // The map keeps the first instance made for each position until instantiateItem records
            // the instance the pager actually shows. Only onDestroyView empties the map.
            if (fragments.get(position) == null) {
                fragments.put(position, fragment);
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // After a state restore the superclass can return a restored fragment without calling
            // getItem, so this overwrite keeps the map pointing at the page the pager really
            // holds.
            fragments.put(position, (AbstractDealsFilterFragment) item);
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
            return m_titles[position];
        }

        @Override
        public int getCount() {
            return m_titles.length;
        }
    }

    /**
     * Shows the given address and swaps the edit icon for the remove icon, the same state as after
     * a successful place pick; the views must be bound.
     */
    public void updateSearchDealsText(String address) {
        mSearchDealTextView.setText(address);
        mSearchDealEditImageView.setVisibility(View.GONE);
        mSearchDealRemoveImageView.setVisibility(View.VISIBLE);
    }
}
