/*
 * Tests the deals map and the stores map in the main screen's pager. The tests check clustering by
 * zoom, info windows that open a store, long presses that set the search point, and filters tapped
 * before or after the markers load. map gets the page's GoogleMap, and storeMarkers polls until
 * the store marker titles equal an expected set, zooming as needed. The marker of the search point
 * is left out of that set. Deal and store rows are edited through NearbyDealsTest.table before
 * sign-in so the first load already sees them.
 */
package com.dordaren.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.store.StoreDetailActivity;
import com.dordaren.AppRobolectric;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.deal.MapDealsFragment;
import com.dordaren.fragments.consumer.store.MapStoresFragment;
import com.dordaren.util.SearchDeals;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/** The deals map and the stores map (clustered store markers, info window, long press, OptiBox). */
public class NearbyMapsTest extends AppRobolectric {

    /**
     * The four seed stores, used as expected marker titles.
     */
    private static final String S1 = "Boulangerie du Marais", S2 = "Primeur Saint-Germain",
            S3 = "Supermarché Bastille", S4 = "Traiteur Montmartre";

    /** Robolectric's Geocoder knows no address; this one answers the addresses a test gives. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        /**
         * Static and so shared by every test that uses this shadow. A test clears or fills it
         * before the long press that reads it.
         */
        static final List<Address> ADDRESSES = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns a copy, so later edits to ADDRESSES do not change an answer already given.
            // maxResults is not applied.
            return new ArrayList<>(ADDRESSES);
        }
    }

    @After
    public void settle() {
        NearbyDealsTest.settle();
    }

    static GoogleMap map(Fragment page) {
        // A one-element array lets the callback lambda store the map it receives.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) page.getView().findViewById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        waitUntil("map", () -> map[0] != null);
        return map[0];
    }

    /** Titles of the store markers (not the search point), once the map shows the expected ones. */
    static TreeSet<String> storeMarkers(Activity activity, GoogleMap map, float zoom, String... expected) {
        // Sets compare titles without order or duplicates.
        TreeSet<String> want = new TreeSet<>(List.of(expected));
        TreeSet<String> titles = new TreeSet<>();
        try {
            waitUntil("markers " + want, () -> {
                // a reload puts the camera back at its start zoom
                if ((int) map.getCameraPosition().zoom != (int) zoom) map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
                titles.clear();
                for (Marker marker : map.getMarkers()) {
                    // The search point's marker carries this title and is skipped. Other titles go
                    // through String.valueOf, so a cluster bubble with no title counts as "null".
                    if (!activity.getString(R.string.search_deals_bar_map_search).equals(marker.getTitle())) {
                        titles.add(String.valueOf(marker.getTitle()));
                    }
                }
                return titles.equals(want);
            });
        } catch (AssertionError e) {
            // Replaces the timeout failure with one that shows the last titles seen.
            throw new AssertionError("expected " + want + " but " + titles, e);
        }
        return titles;
    }

    static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with that title, or fails the test if none has it.
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        throw new AssertionError("no marker " + title);
    }

    static MapDealsFragment dealsMap(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager_store_fragment)).setCurrentItem(1);
        // Page 1 of the pager is the map. Once it is selected the fragment can be found.
        return NearbyDealsTest.shown(main, MapDealsFragment.class);
    }

    @Test
    public void storesWithDealsBecomeClusteredMarkersWhoseInfoWindowOpensTheStore() throws Exception {
        // Store S4's only current deal is emptied, so it gets no marker on the deals map.
        NearbyDealsTest.table(backend, "deals").get("d9").addProperty("remaining", 0); // S4 has no deal left
        MainActivity main = signInConsumer();
        NearbyDealsTest.loadedDeals(main);
        GoogleMap map = map(dealsMap(main));

        // Close together at the start zoom: one bubble; closer in, one marker per store
        storeMarkers(main, map, 11.5f, "null");
        storeMarkers(main, map, 16, S1, S2, S3);

        Marker bakery = marker(map, S1);
        map.clickMarker(bakery);
        assertTrue(bakery.isInfoWindowShown());
        // The snippet counts the store's current deals: two for the bakery.
        assertEquals("Bons plans : 2", bakery.getSnippet());
        map.clickInfoWindow(bakery);
        Activity store = follow(main).get();
        assertTrue(store instanceof StoreDetailActivity);
        waitUntil("store name", () -> S1.contentEquals(((TextView) store.findViewById(R.id.store_detail_name)).getText()));
    }

    /**
     * KnownAddresses replaces Robolectric's Geocoder for this test only.
     */
    @Test
    @Config(shadows = KnownAddresses.class)
    public void longPressSetsTheSearchPointWhenTheAddressIsKnown() {
        MainActivity main = signInConsumer();
        NearbyDealsTest.loadedDeals(main);
        GoogleMap map = map(dealsMap(main));
        storeMarkers(main, map, 16, S1, S2, S3, S4);

        // No address for that point: nothing changes
        KnownAddresses.ADDRESSES.clear();
        // With no address for the point, an error toast shows and the saved search point stays
        // unset.
        map.longClick(new LatLng(48.8049, 2.1204));
        waitUntil("error toast", () -> main.getString(R.string.error_unexpected_behavior).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(SearchDeals.loadCoordinates());

        Address versailles = new Address(Locale.FRANCE);
        versailles.setAddressLine(0, "10 rue de Satory");
        versailles.setPostalCode("78000");
        versailles.setLocality("Versailles");
        versailles.setCountryName("France");
        KnownAddresses.ADDRESSES.add(versailles);
        map.longClick(new LatLng(48.8049, 2.1204));
        waitUntil("search point", () -> SearchDeals.loadCoordinates() != null);
        assertEquals(48.8049, SearchDeals.loadCoordinates().getLatitude(), 1e-4);
        // The label joins the address line, postal code and locality with commas, leaving out the
        // country.
        assertEquals("10 rue de Satory, 78000, Versailles", ((TextView) main.findViewById(R.id.search_deals_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_deals_remove_iv).getVisibility());
        // Around the new point only the Versailles store is in range, and the camera moves to it.
        storeMarkers(main, map, 16, "Fromagerie de Versailles");
        assertEquals(48.8049, map.getCameraPosition().target.latitude, 1e-4);
    }

    @Test
    public void optiBoxFilterShowsTheOptiBoxStores() {
        MainActivity main = signInConsumer();
        NearbyDealsTest.loadedDeals(main);
        MapDealsFragment page = dealsMap(main);
        GoogleMap map = map(page);
        storeMarkers(main, map, 16, S1, S2, S3, S4);

        page.getView().findViewById(R.id.filter_optibox_button).performClick();
        storeMarkers(main, map, 16, S3);
        // The map's filter button sets the filter held by main, which the list screen reads as
        // well.
        assertEquals("OPTIBOX", main.getFilter());
    }

    @Test
    public void filterTappedWhileLoadingIsAppliedOnceThePageArrives() {
        MainActivity main = signInConsumer();
        NearbyDealsTest.loadedDeals(main);
        MapDealsFragment page = dealsMap(main);
        // The first page is still on its way
        page.getView().findViewById(R.id.filter_indep_button).performClick();
        assertNull(main.getFilter());
        GoogleMap map = map(page);

        // The INDEP filter keeps only the first two stores, and its button ends up selected.
        storeMarkers(main, map, 16, S1, S2);
        assertEquals("INDEP", main.getFilter());
        assertTrue(page.getView().findViewById(R.id.filter_indep_button).isSelected());
    }

    @Test
    public void storesMapShowsEveryStorePageByPage() throws Exception {
        NearbyDealsTest.table(backend, "deals").get("d9").addProperty("remaining", 0);
        Map<String, JsonObject> stores = NearbyDealsTest.table(backend, "stores");
        List<String> expected = new ArrayList<>(List.of(S1, S2, S3, S4));
        // Twelve copies of store s2, each 0.002° of latitude further north, so they stay apart as
        // markers at high zoom.
        for (int i = 1; i <= 12; i++) {
            JsonObject copy = stores.get("s2").deepCopy();
            copy.addProperty("_id", "copy" + i);
            copy.addProperty("name", "Copy " + i);
            copy.getAsJsonObject("location").addProperty("lat", 48.86 + i * 0.002);
            stores.put("copy" + i, copy);
            expected.add("Copy " + i);
        }
        MainActivity main = signInConsumer();
        NearbyDealsTest.loadedDeals(main);
        // Switches main to the stores section, whose pager also has a map on page 1.
        main.showFragmentById(R.id.navigation_stores_consumer, false);
        waitUntil("stores pager", () -> main.findViewById(R.id.pager_store_fragment) != null);
        ((ViewPager) main.findViewById(R.id.pager_store_fragment)).setCurrentItem(1);
        MapStoresFragment page = NearbyDealsTest.shown(main, MapStoresFragment.class);

        // Stores without deals too (S4 and the copies), 10 then 6, each once
        GoogleMap map = map(page);
        // Zoom 21 keeps all 16 stores as separate markers. Adding the search point gives 17, which
        // shows no store came twice across the pages of 10 and 6.
        storeMarkers(main, map, 21, expected.toArray(new String[0]));
        assertEquals(17, map.getMarkers().size());
    }
}
