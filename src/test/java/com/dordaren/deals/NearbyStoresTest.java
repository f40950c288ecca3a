/*
 * Tests the stores list and the store detail screen opened from it. openStores goes through the
 * drawer after the deals have loaded, and loadedStores returns the store names in list order once
 * loading ends. The tests check distance order with stores that have deals first, category
 * filters, schedules, the store's current deals and the chain of results from deal to store to
 * main. They also check that a favourite set in a store shows in the list. Backend rows are edited
 * through NearbyDealsTest.table before sign-in.
 */
package com.dordaren.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.deal.DealDetailActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.store.StoreDetailActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.cart.SwipeViewOrderFragment;
import com.dordaren.fragments.consumer.store.StoresFragment;
import com.dordaren.model.Session;
import com.dordaren.rest.models.StoreModel;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/** The stores list (category filter, paging) and the store detail (schedules, deals). */
public class NearbyStoresTest extends AppRobolectric {

    @After
    public void settle() {
        NearbyDealsTest.settle();
    }

    /** Chooses the stores in the drawer and waits for the list. */
    static MainActivity openStores(ActivityController<MainActivity> controller) {
        // The deals screen is the first one shown, so its load is awaited before switching. This
        // keeps a late deals answer from arriving after the switch.
        MainActivity main = controller.get();
        NearbyDealsTest.loadedDeals(main);
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // Runs the drawer item as a tap on it would, without opening the drawer.
        drawer.getMenu().performIdentifierAction(R.id.navigation_stores_consumer, 0);
        waitUntil("stores list", () -> main.findViewById(R.id.list_view_fragment_store) != null);
        return main;
    }

    static List<String> loadedStores(MainActivity main) {
        waitUntil("stores loaded", () ->
                !((SwipeRefreshLayout) main.findViewById(R.id.swipe_container_fragment_store)).isRefreshing());
        // The extra pause covers answers that land just after the spinner stops.
        NearbyDealsTest.settle();
        ListView list = main.findViewById(R.id.list_view_fragment_store);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((StoreModel) list.getAdapter().getItem(i)).name);
        return names;
    }

    @Test
    public void storesNearbyThenAStoreWithItsSchedulesAndDeals() {
        MainActivity main = openStores(NearbyDealsTest.signInController());
        // Within 10 km, nearest first, each once
        assertEquals(List.of("Boulangerie du Marais", "Supermarché Bastille", "Primeur Saint-Germain", "Traiteur Montmartre"),
                loadedStores(main));

        ListView list = main.findViewById(R.id.list_view_fragment_store);
        // Clicks the nearest store, at row 0, through the list's item listener.
        list.performItemClick(list.getChildAt(0), 0, 0);
        StoreDetailActivity store = (StoreDetailActivity) follow(main).get();
        waitUntil("schedules", () -> store.findViewById(R.id.store_detail_schedules).getVisibility() == View.VISIBLE);
        assertEquals("Boulangerie du Marais", NearbyDealDetailTest.text(store, R.id.store_detail_name));
        assertEquals("Boulangerie", NearbyDealDetailTest.text(store, R.id.store_detail_type));
        assertEquals("20 rue des Rosiers, 75004 Paris", NearbyDealDetailTest.text(store, R.id.store_detail_address));
        String schedules = NearbyDealDetailTest.text(store, R.id.store_detail_schedules);
        assertTrue(schedules, schedules.contains("07:00-13:00, 15:00-20:00"));
        // The schedules hold both opening hours and the closed label for at least one day.
        assertTrue(schedules, schedules.contains(store.getString(R.string.store_detail_closed)));

        // Its current deals (not the planned tart nor yesterday's raisins); one opens its detail
        ListView deals = store.findViewById(R.id.store_detail_list);
        // Position 0 of this adapter is the header. The store's two current deals follow it at
        // positions 1 and 2.
        waitUntil("deals", () -> deals.getAdapter().getCount() == 3); // the header and 2 deals
        deals.setSelection(1);
        // Waits until the row for position 1 exists as a child, given the first visible position.
        waitUntil("deal row", () -> deals.getChildCount() > 1 - deals.getFirstVisiblePosition());
        String first = ((com.dordaren.rest.models.DealModel) deals.getAdapter().getItem(1)).name;
        deals.getChildAt(1 - deals.getFirstVisiblePosition()).findViewById(R.id.background_deal_item).performClick();
        DealDetailActivity detail = (DealDetailActivity) follow(store).get();
        waitUntil("deal", () -> first.equals(NearbyDealDetailTest.text(detail, R.id.name_deal_deal_detail)));

        // The deal's cart icon goes back through the store to the orders
        waitUntil("menu", () -> detail.findViewById(R.id.go_cart_button) != null);
        detail.findViewById(R.id.go_cart_button).performClick();
        // The cart button finishes the deal detail. Its result code goes to the store, which
        // finishes in turn, and the store's result goes to main. No result intent is passed.
        Shadows.shadowOf(store).receiveResult(detail.getIntent(), Shadows.shadowOf(detail).getResultCode(), null);
        assertTrue(store.isFinishing());
        Shadows.shadowOf(main).receiveResult(store.getIntent(), Shadows.shadowOf(store).getResultCode(), null);
        waitUntil("orders", () -> NearbyDealsTest.shown(main, SwipeViewOrderFragment.class) != null);
    }

    @Test
    public void storesWithDealsComeFirstAndTheCategoryFilterReloads() throws Exception {
        Map<String, JsonObject> deals = NearbyDealsTest.table(backend, "deals");
        // With both of the bakery's deals emptied it has none left, so it moves to the end
        // although it is the nearest.
        deals.get("d1").addProperty("remaining", 0);
        deals.get("d2").addProperty("remaining", 0);
        MainActivity main = openStores(NearbyDealsTest.signInController());
        assertEquals(List.of("Supermarché Bastille", "Primeur Saint-Germain", "Traiteur Montmartre", "Boulangerie du Marais"),
                loadedStores(main));

        StoresFragment stores = NearbyDealsTest.shown(main, StoresFragment.class);
        NearbyDealDetailTest.tap(stores.getView(), R.id.filter_indep_button);
        // The INDEP filter keeps two stores, with the one that has deals still first.
        assertEquals(List.of("Primeur Saint-Germain", "Boulangerie du Marais"), loadedStores(main));

        // No store of that category within 1 km
        Session.SetDistanceMax(1);
        NearbyDealDetailTest.tap(stores.getView(), R.id.filter_chain_button);
        assertEquals(List.of(), loadedStores(main));
        View none = main.findViewById(R.id.no_store_fragment_store);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(main.getString(R.string.no_store_around_category), ((android.widget.TextView) none).getText().toString());
    }

    @Test
    public void favouriteChangedInTheStoreShowsInTheList() {
        ActivityController<MainActivity> controller = NearbyDealsTest.signInController();
        MainActivity main = openStores(controller);
        loadedStores(main);
        ListView list = main.findViewById(R.id.list_view_fragment_store);
        list.performItemClick(list.getChildAt(0), 0, 0);
        StoreDetailActivity store = (StoreDetailActivity) follow(main).get();
        // Main is paused while the store is in front and resumed after its result, as when the
        // store is on top of it.
        controller.pause();

        store.findViewById(R.id.store_detail_favourite).performClick();
        waitUntil("favourite", () -> store.getString(R.string.store_added_to_favourite).equals(ShadowToast.getTextOfLatestToast()));
        store.onBackPressed();
        ShadowActivity shadow = Shadows.shadowOf(store);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Shadows.shadowOf(main).receiveResult(store.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        controller.resume();

        // On resume the list row reflects the favourite, and the store main kept for the open
        // detail is cleared.
        assertTrue(((StoreModel) list.getAdapter().getItem(0)).favourite);
        assertNull(main.getStoreModel());
    }
}
