/*
 * Shows the screen used when no deals are available. It runs an auto-advancing pager of
 * black-and-white slides, loads the total deal count when the view is created, and offers a search
 * bar for picking a search address. Pull-to-refresh and any change of search address request deals
 * near the session location or the saved coordinates. If deals come back, the fragment replaces
 * itself with SwipeViewDealsFragment; otherwise it asks the host activity for a snackbar. The
 * slide timer is posted in onResume and removed in onPause, and the timer and the page callbacks
 * share position and isScrolling.
 */
package com.dordaren.fragments.consumer.deal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.NbDealTotalModel;
import com.dordaren.util.BlackWhiteTransformation;
import com.dordaren.util.LocationHelper;
import com.dordaren.util.OnShowSnackbar;
import com.dordaren.util.SearchDeals;
import com.dordaren.util.WSResponseHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MissingDealFragment extends Fragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built once in onCreate and reposted by itself after every tick, so it keeps firing until
     * onPause removes it from the handler.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * Index of the slide the next tick will show. Both the runnable and onPageSelected write it,
     * so after a manual swipe the auto-advance continues from the page the user chose.
     */
    private int position;

    @BindView(R.id.nb_deal)
    TextView nbDeals;
    @BindView(R.id.text_deals)
    TextView textDeal;
    @BindView(R.id.swipe_container_deal_fragment)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onViewCreated. The runnable reads its count, so it must exist before onResume
     * posts the first tick.
     */
    private SlideAdapter adapter;

    /**
     * Milliseconds between automatic slide changes, and also the wait before the first change
     * after a resume.
     */
    private static final long DELAY_BETWEEN_SLIDES = 5000;
    @BindView(R.id.viewpager)
    ViewPager m_viewPager;
    /**
     * Set by onPageScrollStateChanged when the user drags and cleared by the runnable, so a manual
     * swipe makes the next tick skip its advance.
     */
    private boolean isScrolling;

    /**
     * The host activity, cast in onAttach; the empty-result path uses it to show a snackbar.
     */
    private OnShowSnackbar listener;
    /**
     * Returned by ButterKnife.bind; unbinding it in onDestroyView nulls every bound view field.
     */
    private Unbinder mUnbinder;

    @BindView(R.id.search_deals_tv)
    TextView mSearchDealTextView;
    @BindView(R.id.search_deals_edit_iv)
    ImageView mSearchDealEditImageView;
    @BindView(R.id.search_deals_remove_iv)
    ImageView mSearchDealRemoveImageView;

    /*
     **************************************************************************************************
     **** VIEW PAGER
     */

    /**
     * Fragment which displays one slide.
     */
    public static class SlidesFragment extends Fragment {

        /**
         * Drawable resource id. It is null in a pane the framework re-created on its own until
         * onViewCreated restores it from the arguments.
         */
        private Integer m_imgRes;
        private ImageView m_image;

        /**
         * The image is also kept in arguments, so a pane the framework re-creates on its own reads
         * m_imgRes back from them in onViewCreated.
         */
        public static SlidesFragment newInstance(Integer imgRes) {
            SlidesFragment pane = new SlidesFragment();
            pane.m_imgRes = imgRes;
            Bundle args = new Bundle();
            args.putSerializable("imgRes", imgRes);
            pane.setArguments(args);
            return pane;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The pane's whole view is one ImageView, which is why onViewCreated can cast the root
            // view directly.
            return new ImageView(inflater.getContext());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            m_image = (ImageView) view;
            if (m_imgRes == null && getArguments() != null) {
                m_imgRes = (Integer) getArguments().getSerializable("imgRes");
            }

            if (m_image != null && m_imgRes != null) {
                m_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Picasso loads the drawable, runs it through BlackWhiteTransformation and sets
                // the result into the pane's ImageView.
                Picasso.with(m_image.getContext()).load(m_imgRes).transform(new BlackWhiteTransformation()).into(m_image);
            }
        }
    }

    private class SlideAdapter extends FragmentStatePagerAdapter {

        /**
         * Seven drawable ids in display order. getCount returns this length, so adding an id adds
         * a slide.
         */
        private Integer[] m_slides = new Integer[]{R.drawable.slide_no_deal_2, R.drawable.slide_no_deal_3, R.drawable.slide_no_deal_4, R.drawable.slide_no_deal_5, R.drawable.slide_no_deal_6, R.drawable.slide_no_deal_7, R.drawable.slide_no_deal_8};

        SlideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state pager adapter may destroy panes and ask for them again, so each request
            // builds a fresh pane for that index.
            return SlidesFragment.newInstance(m_slides[position]);
        }

        @Override
        public int getCount() {
            return m_slides.length;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isScrolling = false;
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {

                // A drag since the last tick uses up one tick without moving, so the slide the
                // user chose stays up for at least one more full delay.
                if (isScrolling) {
                    isScrolling = false;
                } else {
                    // With seven slides, a position of 6 shows slide 6 and becomes 7. The next
                    // tick finds 7 > 6, jumps back to slide 0 and resets position to 0.
                    if (position <= adapter.getCount() - 1) {
                        m_viewPager.setCurrentItem(position, true);
                        position = position + 1;
                    } else {
                        m_viewPager.setCurrentItem(0, true);
                        position = 0;
                    }
                }
                // Reposting from inside run is what keeps the loop alive. Only removeCallbacks in
                // onPause stops it.
                handler.postDelayed(this, DELAY_BETWEEN_SLIDES);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_missing_deal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);

        // The slides are nested fragments, so they go through the child fragment manager.
        adapter = new SlideAdapter(getChildFragmentManager());
        swipeRefreshLayout.measure(0, 0);
        swipeRefreshLayout.setOnRefreshListener(this);
        m_viewPager.setAdapter(adapter);
        m_viewPager.addOnPageChangeListener(this);

        // The count request fires once per view creation, and its result fills nbDeals.
        getTotal();

        SearchDeals.SearchDealsModel searchSearchDealsModel = SearchDeals.loadCoordinates();

        // A saved search address replaces the default text and swaps the edit icon for the remove
        // icon. onActivityResult sets the same state and onClickSearchDealsRemove undoes it.
        if (searchSearchDealsModel != null) {
            mSearchDealTextView.setText(searchSearchDealsModel.getAddress());
            mSearchDealEditImageView.setVisibility(View.GONE);
            mSearchDealRemoveImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first slide change comes one delay after the resume. onPause removes the pending
        // callback, so each pause and resume cycle starts one fresh chain.
        handler.postDelayed(runnable, DELAY_BETWEEN_SLIDES);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the activity does not implement OnShowSnackbar, and the
            // exception is rethrown with a message naming the activity.
            listener = (OnShowSnackbar) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getLocalClassName() + " must implement OnShowSnackbar");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();

    }


    @Override
    public void onPageSelected(int position) {

        // Keeps the runnable's next index in step with the page actually shown, whether the user
        // swiped or setCurrentItem moved it.
        this.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the dragging state sets the flag. The settling and idle states that follow the
        // runnable's own setCurrentItem leave it alone, so automatic moves never skip a tick.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isScrolling = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onRefresh() {
        // Without a session location no request is made, and the spinner the pull started is
        // stopped at once.
        if (Session.GetLocation() != null) {
            String location = LocationHelper.buildPipedLocation();

            String version = "";
            // If the package lookup fails, the exception is only printed and the request still
            // goes out with version's initial value.
            try {
                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            SearchDeals.SearchDealsModel searchSearchDealsModel = SearchDeals.loadCoordinates();
            // True means the location sent is the piped device location from LocationHelper. A
            // saved search address replaces it with "latitude|longitude", for example 48.85|2.35,
            // and sends false.
            boolean noSearchLocation = true;

            if (searchSearchDealsModel != null) {
                noSearchLocation = false;
                location = searchSearchDealsModel.getLatitude() + "|" + searchSearchDealsModel.getLongitude();
            }

            // Asks for the first page only: offset 0, at most 21 deals, and no filter or sort.
            getDeals(location, LocationHelper.getStrDistanceMax(), 0, 21, null, null, noSearchLocation, version);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    private void getDeals(String location, String distance, int offset, int limit, String filter, String sort, boolean noSearchLocation, String version) {

        Application.getRestClient().getUserDealService().getDeals(location, distance, offset, limit, filter, sort, noSearchLocation, version).enqueue(new Callback<ArrayList<DealModel>>() {

            @Override
            public void onResponse(Call<ArrayList<DealModel>> call, Response<ArrayList<DealModel>> response) {
                // The reply can arrive after onDestroyView has nulled the bound views, so the
                // spinner is touched only while the layout is non-null and the fragment is still
                // added.
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    onGetDealsSuccess(response.body());
                } else {
                    // A 401 logs the user out instead of showing the error toast.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onGetDealsFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DealModel>> call, Throwable t) {
                if (swipeRefreshLayout != null && isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // An IOException gets the network-problem toast, and any other throwable gets the
                // generic one.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);

                }
            }
        });
    }


    private void onGetDealsSuccess(ArrayList<DealModel> deals) {
        // A late reply after detach is dropped, because getString and getFragmentManager below
        // need an attached fragment.
        if (!isAdded())
            return;

        // A null body is handled the same way as an empty list.
        if (deals == null || deals.size() == 0) {
            listener.showSnackBar(getString(R.string.still_no_deals), 0);

        } else {
            // Slides the deal swiper into container_fragment in place of this fragment.
            // commitAllowingStateLoss lets the swap go through even if the reply lands after the
            // activity saved its state.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bot, R.anim.slide_out_bot).replace(R.id.container_fragment, SwipeViewDealsFragment.newInstance()).commitAllowingStateLoss();
        }
    }


    private void onGetDealsFailure(ErrorModel error) {
        // A non-empty server error code is turned into a message by the error helper. A null or
        // empty code falls back to the generic toast.
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check that the result was from the autocomplete widget.
        if (requestCode == 1) {
            // Only a successful pick updates the bar. RESULT_ERROR is logged, and any other result
            // code, such as a cancel, is ignored.
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                // saveCoordinates stores the picked place and returns the stored model. A null
                // return leaves the bar and the deals unchanged.
                SearchDeals.SearchDealsModel searchSearchDealsModel = SearchDeals.saveCoordinates(place);

                if (searchSearchDealsModel != null) {
                    mSearchDealTextView.setText(searchSearchDealsModel.getAddress());
                    mSearchDealEditImageView.setVisibility(View.GONE);
                    mSearchDealRemoveImageView.setVisibility(View.VISIBLE);
                    // The deal search runs again at once with the new coordinates.
                    onRefresh();
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                // Autocomplete errors are only logged, under SwipeViewDealsFragment's simple class
                // name as the tag.
                Log.i(SwipeViewDealsFragment.class.getSimpleName(), String.valueOf(status.getStatusMessage()));

            }
        }
    }


    @OnClick(R.id.search_around_address_button)
    void onClickSearchAroundAddressButton() {
        SearchDeals.showSearchDealsBar(this);

    }

    private void getTotal() {
        // Its callbacks mirror getDeals' error handling but have no spinner to stop.
        Application.getRestClient().getUserDealService().getTotalDeal().enqueue(new Callback<NbDealTotalModel>() {
            @Override
            public void onResponse(Call<NbDealTotalModel> call, Response<NbDealTotalModel> response) {
                if (response.isSuccessful()) {
                    onGetTotalDealSuccess(response.body());
                } else {
                    if (response.code() == 401)
                        Application.logOut(true);
                    else
                        onGetTotalDealFailure(WSResponseHelper.getErrorModel(response));

                }
            }

            @Override
            public void onFailure(Call<NbDealTotalModel> call, Throwable t) {
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);

                }
            }
        });
    }


    private void onGetTotalDealSuccess(NbDealTotalModel total) {
        if (!isAdded())
            return; // be sure that the fragment is still attached to its activity

        // A total of 0 shows no_deal and reveals textDeal. A total of 1 shows one_deal and leaves
        // textDeal as it was. A total of 5 fills nb_deal's format argument with 5 and reveals
        // textDeal.
        if (total.total == 0) {
            nbDeals.setText(R.string.no_deal);
            textDeal.setVisibility(View.VISIBLE);
        } else if (total.total == 1) {
            nbDeals.setText(R.string.one_deal);
        } else {
            nbDeals.setText(getString(R.string.nb_deal, total.total));
            textDeal.setVisibility(View.VISIBLE);
        }
        // The count view becomes visible whichever branch ran.
        nbDeals.setVisibility(View.VISIBLE);
    }

    private void onGetTotalDealFailure(ErrorModel error) {
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    @OnClick(R.id.search_deals_compass_iv)
    void onClickSearchDealsCompass() {
        // The compass and edit icons both route to the text handler, so all three open the same
        // search bar.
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
        // Restores the default "around user" text and icons. The saved coordinates are cleared
        // before onRefresh, so the refresh searches around the session location again.
        mSearchDealTextView.setText(R.string.search_deals_bar_around_user);
        mSearchDealEditImageView.setVisibility(View.VISIBLE);
        mSearchDealRemoveImageView.setVisibility(View.GONE);
        SearchDeals.resetCoordinates();
        onRefresh();
    }

}
