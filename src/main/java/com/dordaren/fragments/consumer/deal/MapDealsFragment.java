/*
 * Shows stores on a Google map as clustered markers and loads them from the store service, page
 * after page, until a page adds no new full page or a size cap is hit. MapView lifecycle calls are
 * forwarded from the fragment, and onMapReady sets the camera and draws whatever mListStore
 * already holds. refreshList resets paging and starts either the paged chain (loadNext, getStores,
 * onGetStoresSuccess, then loadNext again) or a single unpaged request for the "OPTIBOX" filter. A
 * filter tap during loading is parked in bufferedFilter and clears keepLoading, so the chain stops
 * and the filter is applied once the current response is handled. A long press reverse-geocodes
 * the point, saves it as the search location and reloads.
 */
package com.dordaren.fragments.consumer.deal;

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
import com.dordaren.fragments.consumer.store.SwipeViewStoreFragment;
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

public class MapDealsFragment extends AbstractDealsFilterFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
	private static final String TRACK_DISPLAY_DEAL_MAP = "D - Deals Map";
	private static final String TRACK_DISPLAY_STORE_MAP = "D - Stores Map";
	private static final String TRACK_TOUCH_PIN_DEAL = "A - Pin Deal";
	private static final String TRACK_TOUCH_PIN_STORE = "A - Pin Store";

	private static final String INTENT_STORE = "intent_store";
	private static final String MAP_TYPE_ARG = "MAP_TYPE_ARG";

	public static final int MAP_TYPE_DEALS = 0;
	public static final int MAP_TYPE_STORES = 1;

	private int mCurrentMapType = MAP_TYPE_DEALS;
	private Unbinder mUnbinder;
	@BindView(R.id.mapview) MapView mMapView;
	private ProgressDialog mProgressDialog;

	private final ArrayList<StoreModel> mListStore = new ArrayList<>();
	private GoogleMap mMap = null;
	private ClusterManager<StoreClusterItem> mClusterManager;

	/**
	 * Cleared by onPause and by a buffered filter tap. While false, loadNext and loadOptiBox send
	 * no request and onGetStoresSuccess stops chaining; onResume and refreshList set it back to
	 * true.
	 */
	private boolean keepLoading = true;

	public static final int STORE_PER_PAGE = 10;
	/**
	 * Sent to getStores as its offset argument; it holds a page index derived from the list size,
	 * not a store count.
	 */
	int mCurrentPage = 0;
	/**
	 * Set by calculateCurrentPage when a response adds no new full page or the list passes 200
	 * stores; ends the paged chain.
	 */
	private boolean mMaxReached = false;
	/**
	 * -1 means no pending filter; 0 to 3 select the general, independent, chain and supermarket
	 * handlers of the superclass.
	 */
	private int bufferedFilter = -1;

	public static MapDealsFragment newInstance(int mapType) {
		Bundle b = new Bundle();
		b.putInt(MAP_TYPE_ARG, mapType);

		MapDealsFragment fragment = new MapDealsFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Relies on the fragment being created through newInstance; without arguments
		// getArguments() returns null here.
		mCurrentMapType = getArguments().getInt(MAP_TYPE_ARG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		mUnbinder = ButterKnife.bind(this, view);

		if (mMapView != null) {
			// MapView must receive onCreate before getMapAsync; onMapReady then runs later, so the
			// list can be filled before the map exists.
			mMapView.onCreate(savedInstanceState);
			mMapView.getMapAsync(this);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (mCurrentMapType == 0) {
			Mixpanel.sendTracking(TRACK_DISPLAY_DEAL_MAP, null);
		} else if (mCurrentMapType == 1) {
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

		// Drops any filter parked before the pause and re-enables loading; it does not restart a
		// chain that was stopped.
		bufferedFilter = -1;
		keepLoading = true;
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
		// Stops a response that arrives while paused from requesting the next page.
		keepLoading = false;
	}

	@Override
	public void onDestroyView() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroyView();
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
		// A new map needs its own cluster manager, so addMarkers is made to build one bound to
		// this map.
		mClusterManager = null;

		mMap.setOnInfoWindowClickListener(this);

		LatLng searchLatLng;

		// The saved search point replaces the session location only when a full session location
		// exists; otherwise the default position is used even if a search point is saved.
		if (Session.GetLocation() != null
				&& Session.GetLocation().getLatitude() != null
				&& Session.GetLocation().getLongitude() != null) {
			searchLatLng = new LatLng(Session.GetLocation().getLatitude(), Session.GetLocation().getLongitude());

			final SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();

			if (searchDealsModel != null) {
				searchLatLng = new LatLng(searchDealsModel.getLatitude(), searchDealsModel.getLongitude());
			}
		} else {
			// default position to Paris
			searchLatLng = new LatLng(48.8541829, 2.3467896);
		}

		// Same zoom level as centerCamera and searchDealsUpdated use.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(searchLatLng)
				.zoom(11.5F)
				.build();

		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		mMap.setOnMapLongClickListener(onMapLongClickListener);
		// Stores loaded before the map became ready are drawn now.
		addMarkers();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Marker titles are store names, so the first store whose name matches the tapped info
		// window is opened; stores without an id are skipped.
		for (StoreModel store: mListStore) {
			if (store.name != null && store.id != null && store.name.equals(marker.getTitle())) {
				Intent intentItem = new Intent(getActivity(), StoreDetailActivity.class);
				intentItem.putExtra(INTENT_STORE, store);
				getActivity().startActivity(intentItem);
				break;
			}
		}
	}

	//region List management

	public void refreshList() {
		// Resets paging and empties the list before loading, so pages are counted from zero again;
		// keepLoading is re-enabled so the chain can run.
		mLastUsedFilter = mMainActivity.getFilter();
		mCurrentPage = 0;
		mMaxReached = false;
		keepLoading = true;
		mListStore.clear();
		centerCamera();

		// This filter uses a single request with no paging.
		if ("OPTIBOX".equals(mLastUsedFilter)) {
			loadOptiBox();
		} else {
			loadNext();
		}
	}

	private void loadNext() {
		mIsLoading = true;

		// The dialog is shown only for the first page (empty list) while attached; later pages
		// load without it. Both flags make it indeterminate and cancelable.
		mProgressDialog = (mListStore.size() == 0 && isAdded())
				? ProgressDialog.show(getActivity(), "", getString(R.string.loading_deals), true, true)
				: null;

		if (keepLoading) {
			String coordinates = LocationHelper.buildPipedLocation();

			// Stays empty if the package lookup fails; the request is still sent.
			String appVersionName = "";
			try {
				appVersionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			boolean isGLobalCoordinates;

			final SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();

			// A saved search point replaces the device location, sent as "latitude|longitude"; the
			// boolean tells the service whether the coordinates came from LocationHelper (true) or
			// from the saved search (false).
			if (searchDealsModel != null) {
				coordinates = searchDealsModel.getLatitude() + "|" + searchDealsModel.getLongitude();
				isGLobalCoordinates = false;
			} else {
				isGLobalCoordinates = true;
			}

			// mCurrentPage goes as the offset and STORE_PER_PAGE as the limit.
			getStores(coordinates, LocationHelper.getStrDistanceMax(), mCurrentPage, STORE_PER_PAGE, mLastUsedFilter, isGLobalCoordinates, appVersionName);
		}
	}

	private void getStores(String coordinates, String distance, int offset,
						   int limit, String type, boolean isGlobaLGPSPointer, String appVersionName) {

		Call<ArrayList<StoreModel>> call = Application.getRestClient().getUserStoreService()
				.getStores(coordinates, distance, offset, limit, type, isGlobaLGPSPointer, appVersionName);

		call.enqueue(new Callback<ArrayList<StoreModel>>() {
			@Override
			public void onResponse(Call<ArrayList<StoreModel>> call, Response<ArrayList<StoreModel>> response) {
				// The dialog is closed before any result handling, and only while the fragment is
				// attached.
				if (mProgressDialog != null && isAdded()) {
					mProgressDialog.dismiss();
				}

				if (response.isSuccessful()) {
					onGetStoresSuccess(response.body());
				} else {
					// A 401 logs the user out instead of showing an error.
					if (response.code() == 401) {
						Application.logOut(true);
					} else {
						onGetStoresFailure(WSResponseHelper.getErrorModel(response));
					}
				}
			}

			@Override
			public void onFailure(Call<ArrayList<StoreModel>> call, Throwable t) {
				if (mProgressDialog != null && isAdded()) {
					mProgressDialog.dismiss();
				}

				// Retrofit reports transport problems as IOException; anything else, such as a
				// parse error, gets the generic message.
				if (t instanceof IOException) {
					Application.makeToast(R.string.error_network_problem);
				} else {
					Application.makeToast(R.string.error_unexpected_behavior);
				}

				// Loading is over, so a filter parked during this request can now run.
				mIsLoading = false;
				applyBufferedFilterIfStopped();
			}
		});
	}

	private void onGetStoresSuccess(ArrayList<StoreModel> storeModelArrayList) {
		mIsLoading = false;

		// A null or empty page, or a detached fragment, ends the chain; in that case only a parked
		// filter is applied.
		if (isAdded() && storeModelArrayList != null && storeModelArrayList.size() > 0) {
			mListStore.addAll(storeModelArrayList);
			// Paging is updated before the next request so it uses the new offset and sees
			// mMaxReached.
			calculateCurrentPage();
			addMarkers();

			// The chain continues only while pages are full and loading is allowed; if loading was
			// stopped by a filter tap, the parked filter runs now.
			if (!mMaxReached && keepLoading) {
				loadNext();
			} else if (!keepLoading && bufferedFilter > -1) {
				applyBufferedFilter();
			}
		} else {
			applyBufferedFilterIfStopped();
		}
	}

	private void onGetStoresFailure(ErrorModel errorModel) {
		if (errorModel != null
				&& errorModel.getError() != null
				&& !errorModel.getError().equals("")) {
			Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
		} else {
			Application.makeToast(R.string.error_unexpected_behavior);
		}
		mIsLoading = false;
		applyBufferedFilterIfStopped();
	}

	/**
	 * Unlike loadNext it sends no offset, limit, filter type or app version, and the result is
	 * never chained.
	 */
	private void loadOptiBox() {
		mIsLoading = true;

		mProgressDialog = (mListStore.size() == 0 && isAdded())
				? ProgressDialog.show(getActivity(), "", getString(R.string.loading_deals), true, true)
				: null;

		if (keepLoading) {
			String coordinates = LocationHelper.buildPipedLocation();

			final SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();

			// A saved search point replaces the device location, in the same "latitude|longitude"
			// form as loadNext.
			if (searchDealsModel != null) {
				coordinates = searchDealsModel.getLatitude() + "|" + searchDealsModel.getLongitude();
			}

			getOptiBoxStores(coordinates, LocationHelper.getStrDistanceMax());
		}
	}

	private void getOptiBoxStores(String coordinates, String distanceMax) {
		Call<ArrayList<StoreModel>> call = Application.getRestClient().getUserStoreService()
				.getOptiBoxStores(coordinates, distanceMax);

		call.enqueue(new Callback<ArrayList<StoreModel>>() {
			@Override
			public void onResponse(Call<ArrayList<StoreModel>> call, Response<ArrayList<StoreModel>> response) {
				if (mProgressDialog != null && isAdded()) {
					mProgressDialog.dismiss();
				}

				if (response.isSuccessful()) {
					onGetOptiBoxStoresSuccess(response.body());
				} else {
					if (response.code() == 401) {
						Application.logOut(true);
					} else {
						onGetOptiBoxStoresFailure(WSResponseHelper.getErrorModel(response));
					}
				}
			}

			@Override
			public void onFailure(Call<ArrayList<StoreModel>> call, Throwable t) {
				if (mProgressDialog != null && isAdded()) {
					mProgressDialog.dismiss();
				}

				if (t instanceof IOException) {
					Application.makeToast(R.string.error_network_problem);
				} else {
					Application.makeToast(R.string.error_unexpected_behavior);
				}

				mIsLoading = false;
				applyBufferedFilterIfStopped();
			}
		});
	}

	private void onGetOptiBoxStoresSuccess(ArrayList<StoreModel> storeModelArrayList) {
		mIsLoading = false;

		if (isAdded() && storeModelArrayList != null && storeModelArrayList.size() > 0) {
			mListStore.addAll(storeModelArrayList);
			calculateCurrentPage();
			addMarkers();
		}
		// Runs whether or not stores came back, since no further page follows.
		applyBufferedFilterIfStopped();
	}

	private void onGetOptiBoxStoresFailure(ErrorModel errorModel) {
		if (errorModel != null
				&& errorModel.getError() != null
				&& !errorModel.getError().equals("")) {
			Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
		} else {
			Application.makeToast(R.string.error_unexpected_behavior);
		}
		mIsLoading = false;
		applyBufferedFilterIfStopped();
	}

	/**
	 * The whole map is rebuilt from mListStore on each call, which is why the map and cluster
	 * items are cleared first.
	 */
	void addMarkers() {
		if (mMap == null) {
			return;
		}

		mMap.clear();

		// Created once per map. The cluster manager takes over the camera-idle and
		// marker-click listeners, and clustering depends on both.
		if (mClusterManager == null) {
			mClusterManager = new ClusterManager<>(getActivity(), mMap);
			mClusterManager.setRenderer(new StoreClusterRenderer(getActivity(), mMap, mClusterManager));
			mMap.setOnCameraIdleListener(mClusterManager);
			mMap.setOnMarkerClickListener(mClusterManager);
		}

		// Without this, every page would add the earlier stores again as duplicates.
		mClusterManager.clearItems();

		// Null when Session.GetLocation() is missing or lacks a coordinate.
		final LatLng currentLatLng = getSessionLatLng();
		final SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();

		final LatLng searchLatLng;

		// The search marker sits on the saved search point, or on the session location when no
		// search is saved; with neither, no search marker is drawn.
		searchLatLng = searchDealsModel != null ? new LatLng(searchDealsModel.getLatitude(), searchDealsModel.getLongitude()) : currentLatLng;

		if (isAdded() && searchLatLng != null) {
			mMap.addMarker(new MarkerOptions()
					.title(getString(R.string.search_deals_bar_map_search))
					.position(searchLatLng));
		}

		// Stores with no deals, no location or no name get no marker.
		for (StoreModel store : mListStore) {
			if (isAdded()
					&& store != null
					&& store.dealsCount != null
					&& store.dealsCount > 0
					&& store.location != null
					&& store.name != null) {

				// The info-window title is the store name, which onInfoWindowClick uses to find
				// the store again.
				StoreClusterItem storeClusterItem = new StoreClusterItem(
						new LatLng(store.location.lat, store.location.lng),
						store.name,
						getString(R.string.map_deals_snippet, store.dealsCount),
						BitmapDescriptorFactory.fromResource(R.drawable.ic_map));

				mClusterManager.addItem(storeClusterItem);
			}
		}
		// Items only appear on the map after cluster() is called.
		mClusterManager.cluster();
	}

	//endregion

	@Override
	protected void onFilterSelected() {
		// Clears the list and the map, then reloads with the activity's filter.
		resetMapIfAdded();
		refreshList();
	}

	@Override
	protected void updateFilterIfNeeded() {
		// The map is reset only when the activity's filter differs from the last one used,
		// including a change between null and non-null; no reload is started here.
		if (mMainActivity.getFilter() != null) {
			if (!mMainActivity.getFilter().equals(mLastUsedFilter)) {
				resetMapIfAdded();
			}
		} else if (mLastUsedFilter != null) {
			resetMapIfAdded();
		}
	}

	/**
	 * Nothing is cleared when the fragment is detached.
	 */
	private void resetMapIfAdded() {
		if (isAdded()) {
			updateFilter(mMainActivity.getFilter());
			mListStore.clear();
			if (mMap != null) {
				mMap.clear();
			}
		}
	}

	// While a load is running, the filter is kept and applied once loading stops
	private void applyOrBuffFilter(int filterId) {

		// Clearing keepLoading lets the current response finish but stops the chain; the parked id
		// is then applied by applyBufferedFilterIfStopped or onGetStoresSuccess.
		if (mIsLoading) {
			keepLoading = false;
			bufferedFilter = filterId;
		} else {

			// The superclass handlers are called directly because this class's overrides would
			// route back into this method.
			if (filterId == 0) {
				super.onClickGeneral();
			}
			if (filterId == 1) {
				super.onClickIndep();
			}
			if (filterId == 2) {
				super.onClickChain();
			}
			if (filterId == 3) {
				super.onClickSupermarket();
			}
		}
	}

	/**
	 * Called once the chain has stopped. The buffer is then reset to -1.
	 */
	private void applyBufferedFilter() {
		// Calls the superclass handlers so the filter is not parked again; an id outside 0 to 3
		// only clears the buffer.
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

	private void applyBufferedFilterIfStopped() {
		// Applies a parked filter only when the fragment is attached, loading has been stopped and
		// a filter is waiting.
		if (isAdded() && !keepLoading && bufferedFilter > -1) {
			applyBufferedFilter();
		}
	}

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

	private void calculateCurrentPage() {
		// More than 200 stores (20 pages of 10) ends paging at once.
		if (mListStore.size() > STORE_PER_PAGE * 20) {
			mMaxReached = true;
			return;
		}

		// Counts only full pages: 25 stores give 5 on the last page and page 2.
		int eleOnLastPage = mListStore.size() % STORE_PER_PAGE;
		int currentPage = (mListStore.size() - eleOnLastPage) / STORE_PER_PAGE;

		// Paging continues only if a new full page was reached. From page 1 with 10 stores, 12
		// more give 22 and page 2, so the offset becomes 2; from page 2 with 20 stores, 5 more
		// give 25 and still page 2, so paging stops.
		if (currentPage > mCurrentPage) {
			mMaxReached = false;
			mCurrentPage = currentPage;
		} else {
			mMaxReached = true;
		}
	}

	//region Search Deal
	public void searchDealsUpdated(SearchDeals.SearchDealsModel searchDealsModel) {
		// Reloads first, which re-centres the camera from saved coordinates; the camera moves
		// below then use the given model.
		onFilterSelected();

		LatLng sessionLatLng = getSessionLatLng();
		// Without a session location there is no target unless a search model is given, and the
		// camera is left alone.
		CameraUpdate cu = sessionLatLng != null ? CameraUpdateFactory.newLatLng(sessionLatLng) : null;
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(11.5F);

		if (searchDealsModel != null) {
			cu = CameraUpdateFactory.newLatLng(new LatLng(searchDealsModel.getLatitude(), searchDealsModel.getLongitude()));
			// A given search point also sets the activity's force-refresh flag.
			mMainActivity.setForceRefresh(true);
		}

		if (mMap != null && cu != null) {
			mMap.moveCamera(cu);
			mMap.animateCamera(zoom);
		}
	}

	/**
	 * Same camera logic as searchDealsUpdated, but it reads the saved search point instead of
	 * taking it as a parameter.
	 */
	private void centerCamera() {
		final SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();
		LatLng sessionLatLng = getSessionLatLng();
		CameraUpdate cu = sessionLatLng != null ? CameraUpdateFactory.newLatLng(sessionLatLng) : null;
		CameraUpdate zoom = CameraUpdateFactory.zoomTo(11.5F);

		if (searchDealsModel != null) {
			cu = CameraUpdateFactory.newLatLng(new LatLng(searchDealsModel.getLatitude(), searchDealsModel.getLongitude()));
			mMainActivity.setForceRefresh(true);
		}

		if (mMap != null && cu != null) {
			mMap.moveCamera(cu);
			mMap.animateCamera(zoom);
		}
	}

	private LatLng getSessionLatLng() {
		if (Session.GetLocation() != null
				&& Session.GetLocation().getLatitude() != null
				&& Session.GetLocation().getLongitude() != null) {
			return new LatLng(Session.GetLocation().getLatitude(), Session.GetLocation().getLongitude());
		}
		return null;
	}

	private GoogleMap.OnMapLongClickListener onMapLongClickListener = new GoogleMap.OnMapLongClickListener() {
		@Override
		public void onMapLongClick(LatLng latLng) {
			// Copied into final locals so the background task can use them.
			final double longitude = latLng.longitude;
			final double latitude = latLng.latitude;

			new AsyncTask<Geocoder, Void, Address>() {
				@Override
				protected Address doInBackground(Geocoder... args) {
					Geocoder geoCoder = new Geocoder(getActivity());
					Address addr = null;

					try {
						// Asks for at most one result; an IOException leaves the address null,
						// which ends in the error toast.
						List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);

						if (addresses != null && addresses.size() > 0) {
							addr = addresses.get(0);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}

					return addr;
				}

				@Override
				protected void onPostExecute(Address address) {
					super.onPostExecute(address);

					// The fragment may have been detached while geocoding ran, so nothing is
					// touched then.
					if (isAdded()) {
						if (address != null) {
							// The name is built as address line, postal code and locality joined
							// by ", ", using only the parts that exist; if all are missing, the
							// unknown-address text is used.
							String strLocationName = "";

							if (address.getAddressLine(0) != null) {
								strLocationName += address.getAddressLine(0);
							}
							if (address.getPostalCode() != null) {
								strLocationName += ", " + address.getPostalCode();
							}
							if (address.getLocality() != null) {
								strLocationName += ", " + address.getLocality();
							}
							if (strLocationName.equals("")) {
								strLocationName = getString(R.string.search_deals_bar_unknown_address);
							}

							// Longitude is passed first, then latitude. The saved point is then
							// used by the reload and the camera move in searchDealsUpdated.
							SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.saveCoordinates(longitude, latitude, strLocationName);
							searchDealsUpdated(searchDealsModel);

							// Update search deal item
							Fragment f = getParentFragment();

							// Only the two known parent types get the new location text; any other
							// parent is left alone.
							if (f != null && f.isAdded()) {
								if (f instanceof SwipeViewDealsFragment) {
									SwipeViewDealsFragment swipeViewDealsFragment = (SwipeViewDealsFragment) f;
									swipeViewDealsFragment.updateSearchDealsText(strLocationName);
								} else if (f instanceof SwipeViewStoreFragment) {
									SwipeViewStoreFragment swipeViewStoreFragment = (SwipeViewStoreFragment) f;
									swipeViewStoreFragment.updateSearchDealsText(strLocationName);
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

	//endregion
}
