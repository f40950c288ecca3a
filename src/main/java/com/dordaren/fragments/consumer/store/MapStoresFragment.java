/*
 * Shows stores as clustered markers on a Google map, fetched page by page from a REST endpoint
 * until a response fails to complete a new full page or the list passes 200 stores. refreshList
 * resets paging and calls loadNext, which calls getStores; onGetStoresSuccess appends the page,
 * recomputes the page index, redraws every marker and requests the next page while keepLoading
 * holds. A filter click during a load clears keepLoading and parks the filter index in
 * bufferedFilter, which the next finishing callback applies through the superclass. A long press
 * on the map reverse-geocodes the point, saves it as the search location and reloads around it.
 */
package com.dordaren.fragments.consumer.store;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.dordaren.Application;
import com.dordaren.activities.consumer.store.StoreDetailActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.deal.SwipeViewDealsFragment;
import com.dordaren.markers.StoreClusterItem;
import com.dordaren.markers.StoreClusterRenderer;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.LocationHelper;
import com.dordaren.util.SearchDeals;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapStoresFragment extends AbstractStoresFilterFragment implements
        OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener {

    private static final String INTENT_STORE = "intent_store";
    private static final String MAP_TYPE_ARG = "MAP_TYPE_ARG";

    public static final int MAP_TYPE_DEALS = 0;
    public static final int MAP_TYPE_STORES = 1;

    private static final String TRACK_TOUCH_PIN_DEAL = "A - Pin Deal";
    private static final String TRACK_TOUCH_PIN_STORE = "A - Pin Store";

    private static final String TRACK_DISPLAY_DEAL_MAP = "D - Deals Map";
    private static final String TRACK_DISPLAY_STORE_MAP = "D - Stores Map";

    /**
     * Read from the arguments in onCreate; here it only selects which display tracking event
     * onViewCreated sends.
     */
    private int mCurrentMapType = MAP_TYPE_DEALS;

    public static final int STORE_PER_PAGE = 10;

    @BindView(R.id.mapview) MapView mMapView;

    /**
     * Gate read by loadNext before sending a request and by onGetStoresSuccess before chaining.
     * onPause and applyOrBuffFilter clear it; onResume and refreshList set it again.
     */
    private boolean keepLoading = true;
    /**
     * Page index sent with the next request; calculateCurrentPage advances it and refreshList puts
     * it back to 0.
     */
    int mCurrentPage = 0;
    /**
     * Set by calculateCurrentPage when a response did not complete a new full page or the list
     * grew past 200; it stops chaining and stops onResume from resuming.
     */
    private boolean mMaxReached;

    /**
     * All stores loaded so far across pages; addMarkers redraws from it and onInfoWindowClick
     * searches it.
     */
    private final ArrayList<StoreModel> mListStore = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private GoogleMap mMap;
    private Unbinder mUnbinder;
    private ClusterManager<StoreClusterItem> mClusterManager;
    /**
     * -1 means no filter is waiting; 0 to 3 are the filter indexes used by applyOrBuffFilter.
     */
    private int bufferedFilter = -1;

    /**
     * The map type goes in the arguments bundle so it survives re-creation of the fragment;
     * onCreate reads it back.
     */
    public static MapStoresFragment newInstance(int mapType) {
        Bundle bundle = new Bundle();
        bundle.putInt(MAP_TYPE_ARG, mapType);
        MapStoresFragment mapFragment = new MapStoresFragment();
        mapFragment.setArguments(bundle);
        return mapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, since the type is only read from the
        // arguments bundle.
        mCurrentMapType = getArguments().getInt(MAP_TYPE_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Binding assigns mMapView, so it must run before the null check below; the unbinder is
        // released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        if (mMapView != null) {
            // MapView needs its lifecycle events forwarded, starting with onCreate before
            // getMapAsync; onMapReady receives the map later on the main thread.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCurrentMapType == MAP_TYPE_DEALS) {
            Mixpanel.sendTracking(TRACK_DISPLAY_DEAL_MAP, null);
        } else if (mCurrentMapType == MAP_TYPE_STORES) {
            Mixpanel.sendTracking(TRACK_DISPLAY_STORE_MAP, null);
        }
        // Applies the activity's current filter as soon as the view exists.
        updateFilter(mMainActivity.getFilter());
    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
        // Drops any filter buffered before the pause and re-enables loading. Paging resumes only
        // if at least one page already arrived and no request is running; an empty list is left
        // for refreshList.
        bufferedFilter = -1;
        keepLoading = true;
        if (!mIsLoading && !mMaxReached && mListStore.size() > 0) {
            loadNext();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
        // A request already in flight still completes, but its success handler will not chain
        // another page.
        keepLoading = false;
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroyView();
        // Unbinding nulls mMapView through the generated binding, so nothing below this point may
        // use the view.
        mUnbinder.unbind();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnInfoWindowClickListener(this);
        LatLng centerCamera;
        // The saved search coordinates replace the device location only when a device location
        // exists; without one the default centre is used even if coordinates were saved.
        if (Session.GetLocation() != null && Session.GetLocation().getLatitude() != null && Session.GetLocation().getLongitude() != null) {
            centerCamera = new LatLng(Session.GetLocation().getLatitude(),
                    Session.GetLocation().getLongitude());
            SearchDeals.SearchDealsModel searchModel = SearchDeals.loadCoordinates();
            if (searchModel != null) {
                centerCamera = new LatLng(searchModel.getLatitude(), searchModel.getLongitude());
            }
        } else {
            // Default to Paris when no location is known
            centerCamera = new LatLng(48.8541829, 2.3467896);
        }

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(centerCamera)
                .zoom(11.5f)
                .build();

        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // The long-press listener is attached only once the map is ready and the camera placed.
        mMap.setOnMapLongClickListener(onMapLongClickListener);
    }

    /**
     * Reverse-geocodes the pressed point off the main thread, turns it into a display address,
     * saves it as the search location and reloads the stores around it.
     */
    private GoogleMap.OnMapLongClickListener onMapLongClickListener = new GoogleMap.OnMapLongClickListener() {

        @Override
        public void onMapLongClick(final LatLng latLng) {

            final double longitude = latLng.longitude;
            final double latitude = latLng.latitude;


            new AsyncTask<Geocoder, Void, Address>() {
                @Override
                protected Address doInBackground(Geocoder... params) {

                    // execute() passes no Geocoder, so one is built here from the activity.
                    Geocoder geocoder = new Geocoder(getActivity());
                    try {
                        // At most one result is requested; an IOException or an empty list ends as
                        // null, which shows the error toast.
                        List<Address> addresses =
                                geocoder.getFromLocation(latitude, longitude, 1);
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            return address;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Address address) {
                    super.onPostExecute(address);
                    // The fragment may have been detached while geocoding ran, and getString and
                    // getParentFragment need it attached.
                    if (isAdded()) {

                        if (address != null) {
                            // Joins only the parts that are present, e.g. line "Main St 1", postal
                            // code "1000" and locality "Town" give "Main St 1, 1000, Town".
                            String strAddress = "";

                            if (address.getAddressLine(0) != null) {
                                strAddress += address.getAddressLine(0);
                            }

                            if (address.getPostalCode() != null) {
                                strAddress += ", " + address.getPostalCode();
                            }

                            if (address.getLocality() != null) {
                                strAddress += ", " + address.getLocality();
                            }

                            if (strAddress.equals("")) {
                                strAddress = getString(R.string.search_deals_bar_unknown_address);
                            }

                            // Saved before reloading, because loadNext and addMarkers read the
                            // location back through loadCoordinates.
                            SearchDeals.SearchDealsModel model = SearchDeals.saveCoordinates(longitude, latitude, strAddress);
                            searchDealsUpdated(model);

                            // The hosting pager shows the new address text; either of the two
                            // pager types is updated and any other parent is ignored.
                            Fragment pagerFragment = getParentFragment();
                            if (pagerFragment != null && pagerFragment.isAdded()) {
                                if (pagerFragment instanceof SwipeViewDealsFragment) {
                                    ((SwipeViewDealsFragment)pagerFragment).updateSearchDealsText(strAddress);
                                } else if (pagerFragment instanceof SwipeViewStoreFragment) {
                                    ((SwipeViewStoreFragment)pagerFragment).updateSearchDealsText(strAddress);
                                }
                            }
                        } else {
                            Application.makeToast(R.string.error_unexpected_behavior);
                        }
                    }
                }
            }.execute();
        }
    };

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Markers carry only a title, so the store is found by name: the earliest loaded store
        // with that name and a non-null id opens, and a later store sharing the name is never
        // reached.
        for (StoreModel store : mListStore) {
            if (store.name != null && store.id != null) {
                if (store.name.equals(marker.getTitle())) {
                    Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                    // The whole store model travels as an intent extra under INTENT_STORE for the
                    // detail screen.
                    intent.putExtra(INTENT_STORE, store);
                    getActivity().startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Full restart of paging: captures the current filter, empties the list, recentres the camera
     * and requests page 0.
     */
    public void refreshList() {
        // Stored so updateFilterIfNeeded can later tell whether the activity filter changed.
        mLastUsedFilter = mMainActivity.getFilter();
        mCurrentPage = 0;
        mMaxReached = false;
        keepLoading = true;
        mListStore.clear();
        centerCamera();
        loadNext();
    }

    private void loadNext() {
        // Marked before the request so filter clicks arriving meanwhile are buffered instead of
        // applied.
        mIsLoading = true;
        // A cancelable spinner appears only for the first page while attached; later pages load
        // without it.
        mProgressDialog = (mListStore.size() == 0 && isAdded()) ? ProgressDialog.show(getActivity(), "", getString(R.string.loading_deals), true, true) : null;

        if (keepLoading) {
            boolean useDeviceLocation = true;
            // Starts from the device location; saved search coordinates replace it, e.g. latitude
            // 10.5 and longitude 20.25 give "10.5|20.25", and the request is flagged as not using
            // the device location.
            String paramLocation = LocationHelper.buildPipedLocation();

            SearchDeals.SearchDealsModel searchModel = SearchDeals.loadCoordinates();
            if (searchModel != null) {
                paramLocation = searchModel.getLatitude() + "|" + searchModel.getLongitude();
                useDeviceLocation = false;
            }

            String appVersion = "";
            // The app version name goes with the request; it stays empty if the package lookup
            // fails.
            try {
                appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Requests STORE_PER_PAGE stores of page mCurrentPage with the filter captured at the
            // last refresh.
            getStores(paramLocation, LocationHelper.getStrDistanceMax(), mCurrentPage, STORE_PER_PAGE, mLastUsedFilter, useDeviceLocation, appVersion);
        }
    }

    private void getStores(final String location,
                           String distance,
                           int page,
                           int perPage,
                           String filter,
                           boolean isDeviceLoc,
                           String appVersion) {
        Call<ArrayList<StoreModel>> call = Application.getRestClient().getUserStoreService().getStores(location,
                distance,
                page,
                perPage,
                filter,
                isDeviceLoc,
                appVersion);
        call.enqueue(new Callback<ArrayList<StoreModel>>() {
            @Override
            public void onResponse(Call<ArrayList<StoreModel>> call, Response<ArrayList<StoreModel>> response) {
                // The dialog exists only for a first page and is dismissed only while the fragment
                // is attached.
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onGetStoresSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onGetStoresFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<StoreModel>> call, Throwable t) {
                if (mProgressDialog != null && isAdded()) {
                    mProgressDialog.dismiss();
                }

                // Retrofit reports connection problems as IOException; any other throwable gets
                // the generic message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
                mIsLoading = false;
                // Once the request is over and the chain was stopped by a filter click, the parked
                // filter is applied.
                if (!keepLoading && bufferedFilter > -1) {
                    applyBufferedFilter();
                }
            }
        });
    }

    private void onGetStoresSuccess(ArrayList<StoreModel> storeModels) {
        mIsLoading = false;
        // A null or empty body, or a detached fragment, appends nothing and ends the chain with
        // mMaxReached unchanged.
        if (isAdded() && storeModels != null && storeModels.size() > 0) {
            mListStore.addAll(storeModels);
            // The page index must be updated before loadNext runs again, or the same page would be
            // requested twice.
            calculateCurrentPage();
            // Markers are rebuilt from the whole list after every page, not just the new stores.
            addMarkers();
            if (!mMaxReached && keepLoading) {
                loadNext();
            } else if (!keepLoading && bufferedFilter > -1) {
                applyBufferedFilter();
            }
        } else if (!keepLoading && bufferedFilter > -1) {
            applyBufferedFilter();
        }
    }

    private void onGetStoresFailure(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
        mIsLoading = false;
        if (!keepLoading && bufferedFilter > -1) {
            applyBufferedFilter();
        }
    }

    /**
     * Device location from the session, or the default centre when any part of it is missing.
     */
    private LatLng deviceLatLng() {
        if (Session.GetLocation() != null && Session.GetLocation().getLatitude() != null && Session.GetLocation().getLongitude() != null) {
            return new LatLng(Session.GetLocation().getLatitude(), Session.GetLocation().getLongitude());
        }
        // Default to Paris when no location is known
        return new LatLng(48.8541829, 2.3467896);
    }

    void addMarkers() {
        if (mMap == null) {
            return;
        }

        // clear() also removes the previous search marker. The cluster manager is created once per
        // fragment and hooked to camera idle and marker clicks so clusters regroup as the zoom
        // changes.
        mMap.clear();
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<>(getActivity(), mMap);
            mClusterManager.setRenderer(new StoreClusterRenderer(getActivity(), mMap, mClusterManager));
            mMap.setOnCameraIdleListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
        }
        mClusterManager.clearItems();

        // The search marker sits on the saved search coordinates when present, otherwise on the
        // device location.
        LatLng centerCamera = deviceLatLng();

        SearchDeals.SearchDealsModel searchModel = SearchDeals.loadCoordinates();
        if (searchModel != null) {
            centerCamera = new LatLng(searchModel.getLatitude(), searchModel.getLongitude());
        }

        if (isAdded()) {
            MarkerOptions sourceMarker = new MarkerOptions()
                    .title(getString(R.string.search_deals_bar_map_search))
                    .position(centerCamera);
            mMap.addMarker(sourceMarker);
        }

        StoreClusterItem clusterItem;

        for (StoreModel store : mListStore) {

            // Stores without a deal count, location or name are skipped; a count of 0 is still
            // drawn.
            if (isAdded()
                    && store != null
                    && store.dealsCount != null
                    && store.dealsCount >= 0
                    && store.location != null
                    && store.name != null) {

                clusterItem = new StoreClusterItem(new LatLng(store.location.lat, store.location.lng),
                        store.name,
                        getString(R.string.map_deals_snippet, store.dealsCount),
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_map));
                mClusterManager.addItem(clusterItem);
            }
        }

        // Items added in bulk are only rendered once cluster() runs.
        mClusterManager.cluster();
    }

    @Override
    protected void onFilterSelected() {
        resetMapIfAdded();
        refreshList();
    }

    @Override
    protected void updateFilterIfNeeded() {
        if (mMainActivity.getFilter() != null) {
            if (!mMainActivity.getFilter().equals(mLastUsedFilter)) {
                resetMapIfAdded();
            }
        } else if (mLastUsedFilter != null) {
            resetMapIfAdded();
        }
    }

    private void resetMapIfAdded() {
        // Nothing is touched while detached, since the activity filter and map belong to an
        // attached view.
        if (isAdded()) {
            updateFilter(mMainActivity.getFilter());
            mListStore.clear();
            if (mMap != null) {
                mMap.clear();
            }
        }
    }

    /**
     * During a load the filter index is parked and the chain stopped; otherwise the superclass
     * handler runs at once. 0 is general, 1 independent, 2 chain, 3 supermarket; any other value
     * does nothing.
     */
    private void applyOrBuffFilter(int currentFilter) {
        if (mIsLoading) {
            keepLoading = false;
            this.bufferedFilter = currentFilter;
        } else {
            if (currentFilter == 0) {
                super.onClickGeneral();
            }
            if (currentFilter == 1) {
                super.onClickIndep();
            }
            if (currentFilter == 2) {
                super.onClickChain();
            }
            if (currentFilter == 3) {
                super.onClickSupermarket();
            }
        }
    }

    /**
     * Runs the parked filter's superclass handler, then resets to -1 so it is applied only once.
     */
    private void applyBufferedFilter() {
        if (bufferedFilter == 0) {
            super.onClickGeneral();
        }
        if (bufferedFilter == 1) {
            super.onClickIndep();
        }
        if (bufferedFilter == 2) {
            super.onClickChain();
        }
        if (bufferedFilter == 3) {
            super.onClickSupermarket();
        }

        bufferedFilter = -1;
    }

    /**
     * Each filter click is routed through applyOrBuffFilter so it cannot start while a page is
     * loading.
     */
    @Override
    void onClickGeneral() {
        applyOrBuffFilter(0);
    }

    @Override
    void onClickIndep() {
        applyOrBuffFilter(1);
    }

    @Override
    void onClickChain() {
        applyOrBuffFilter(2);
    }

    @Override
    void onClickSupermarket() {
        applyOrBuffFilter(3);
    }

    /**
     * Worked example: from page 0, a first response of 10 gives size 10, offset 0, page 1 > 0, so
     * mCurrentPage becomes 1; a next response of 7 gives size 17, offset 7, page 1, not greater,
     * so paging stops. Above 200 stores paging stops at once.
     */
    private void calculateCurrentPage() {
        if (mListStore.size() > 200) {
            mMaxReached = true;
            return;
        }
        int offset = mListStore.size() % STORE_PER_PAGE;
        int theoricalPage = (mListStore.size() - offset) / STORE_PER_PAGE;

        if (theoricalPage > mCurrentPage) {
            mMaxReached = false;
            mCurrentPage = theoricalPage;
        } else {
            mMaxReached = true;
        }
    }

    /**
     * onFilterSelected already reloads and recentres on the saved coordinates; this then recentres
     * on the given coordinates, or the device location when none, and asks the activity for a
     * forced refresh.
     */
    public void searchDealsUpdated(SearchDeals.SearchDealsModel coordinatesModel) {
        onFilterSelected();

        CameraUpdate centerCamera = CameraUpdateFactory.newLatLng(deviceLatLng());
        CameraUpdate zoomCamera = CameraUpdateFactory.zoomTo(11.5f);


        if (coordinatesModel != null) {
            centerCamera = CameraUpdateFactory.newLatLng(new LatLng(coordinatesModel.getLatitude(), coordinatesModel.getLongitude()));

            mMainActivity.setForceRefresh(true);
        }

        if (mMap != null) {
            // The move is instant and only the zoom to 11.5 is animated.
            mMap.moveCamera(centerCamera);
            mMap.animateCamera(zoomCamera);
        }
    }

    /**
     * Same camera logic as searchDealsUpdated, but the coordinates come from the saved search
     * location.
     */
    private void centerCamera() {
        SearchDeals.SearchDealsModel coordinatesModel = SearchDeals.loadCoordinates();
        CameraUpdate centerCamera = CameraUpdateFactory.newLatLng(deviceLatLng());
        CameraUpdate zoomCamera = CameraUpdateFactory.zoomTo(11.5f);

        if (coordinatesModel != null) {
            centerCamera = CameraUpdateFactory.newLatLng(new LatLng(coordinatesModel.getLatitude(), coordinatesModel.getLongitude()));

            mMainActivity.setForceRefresh(true);
        }

        if (mMap != null) {
            mMap.moveCamera(centerCamera);
            mMap.animateCamera(zoomCamera);
        }
    }

}
