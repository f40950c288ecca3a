/*
 * Tests the nearby deals screen and provides helpers the other tests in this package share. The
 * tests cover deals around the user or a picked place, category filters, paging, pull to refresh,
 * the no-deal screen and the review prompt. loadedDeals waits on the grid and its swipe spinner
 * and returns deal names in display order. table reaches into the running backend by reflection,
 * so a test can edit or add rows before or during a run. Every test ends with settle so late
 * answers do not leak into the next one.
 */
package com.dordaren.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.deal.DealsFragment;
import com.dordaren.fragments.consumer.deal.MissingDealFragment;
import com.dordaren.fragments.consumer.deal.SwipeViewDealsFragment;
import com.dordaren.model.Session;
import com.dordaren.rest.models.DealModel;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.SearchDeals;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Deals around a place, category filter, paging, pull to refresh, review prompt, no deal. */
public class NearbyDealsTest extends AppRobolectric {

    // Shared helpers of the com.dordaren.deals tests

    /** Signs in with a stored mail session, as the app re-opens one, and returns MainActivity. */
    static ActivityController<MainActivity> signInController() {
        // Uses the consumer credentials that AppRobolectric defines.
        return signInFromLauncher(CONSUMER_MAIL, CONSUMER_PASSWORD);
    }

    /** The first fragment of that type shown in the activity, searched through the child managers. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // Fragments can be nested in pagers, so the search starts at the activity's manager and
        // descends.
        return find(main.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first in the order each manager lists its fragments. A fragment that is not added is
     * neither returned nor searched into, so fragments being removed are ignored. Returns null
     * when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Returns null while the fragment or its view does not exist yet, so pollers can call it
     * before the screen is built.
     */
    static GridView grid(MainActivity main) {
        DealsFragment deals = shown(main, DealsFragment.class);
        return deals == null || deals.getView() == null ? null : deals.getView().findViewById(R.id.gridView);
    }

    static List<String> dealNames(GridView grid) {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than the child views, so rows scrolled out of sight are counted
        // too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((DealModel) grid.getAdapter().getItem(i)).name);
        return names;
    }

    /** Waits for the list to stop loading and returns the names of its deals. */
    static List<String> loadedDeals(MainActivity main) {
        // Both checks are needed: the grid exists before its first answer arrives, and the spinner
        // can be off before the fragment is shown.
        waitUntil("deals loaded", () -> {
            GridView grid = grid(main);
            SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container_deal_fragment);
            return grid != null && !swipe.isRefreshing();
        });
        return dealNames(grid(main));
    }

    /** The backend stand-in's table (stores, deals) by name, to add rows beside the seed. */
    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> table(BackendServer backend, String name) throws Exception {
        // Reads the private mDb field, then a field named like the table. The map returned is the
        // live one, so changes show in the next answers without a restart.
        Field dbField = BackendServer.class.getDeclaredField("mDb");
        dbField.setAccessible(true);
        Object db = dbField.get(backend);
        Field table = db.getClass().getDeclaredField(name);
        table.setAccessible(true);
        return (Map<String, JsonObject>) table.get(db);
    }

    /** Answers the place picker that the screen opened with a place. */
    static void pickPlace(Activity activity, String address, double lat, double lng) {
        // Fails if the next started intent is not the place picker. Otherwise it answers with a
        // place whose name and address are both the given text, and the screen stores it as the
        // search point.
        Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, picker.getAction());
        Place place = new Place("p", address, address, new LatLng(lat, lng));
        Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PlaceAutocomplete.newResultIntent(place));
    }

    /**
     * Lets the answers still on their way arrive before the backend stops, and the click
     * debouncer of the view bindings (re-enabled through the main looper) come back.
     */
    static void settle() {
        // Keeps polling through waitUntil until 300 ms of wall-clock time have passed, whatever
        // the checks return.
        long end = System.currentTimeMillis() + 300;
        waitUntil("answers in flight", () -> System.currentTimeMillis() > end);
    }

    @After
    public void settleAnswers() {
        settle();
    }

    // The jobs

    @Test
    public void dealsAroundTheUserThenAroundAPickedAddress() {
        // The seed of 8 current deals minus the one in Versailles gives 7, sorted by distance.
        MainActivity main = signInConsumer();
        List<String> deals = loadedDeals(main);
        // Within 10 km of Paris: every current deal but the one in Versailles, nearest first.
        assertEquals(7, deals.size());
        assertEquals("Croissants au beurre x4", deals.get(0));
        assertFalse(deals.contains("Comté 18 mois 250 g"));

        // Opens the place picker, which pickPlace answers with Versailles. After that only the
        // Versailles deal is in range.
        main.findViewById(R.id.search_deals_tv).performClick();
        pickPlace(main, "Versailles, France", 48.8049, 2.1204);
        assertEquals("Versailles, France", ((TextView) main.findViewById(R.id.search_deals_tv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_deals_remove_iv).getVisibility());
        assertEquals(List.of("Comté 18 mois 250 g"), loadedDeals(main));

        // Back around the user
        main.findViewById(R.id.search_deals_remove_iv).performClick();
        // Clearing the picked place deletes the saved coordinates, so the list goes back to the
        // user's position.
        assertNull(SearchDeals.loadCoordinates());
        assertEquals(7, loadedDeals(main).size());
    }

    @Test
    public void categoryFilterReloadsAndEmptyCategoryShowsNoDeal() {
        MainActivity main = signInConsumer();
        loadedDeals(main);

        // Each category button reloads from the backend and marks itself as the only selected
        // filter.
        main.findViewById(R.id.filter_chain_button).performClick();
        assertEquals(List.of("Box sushi 18 pièces"), loadedDeals(main));
        assertTrue(main.findViewById(R.id.filter_chain_button).isSelected());
        assertFalse(main.findViewById(R.id.filter_general_button).isSelected());

        // OptiBox goes as the deal type, with a first-time explanation
        main.findViewById(R.id.filter_optibox_button).performClick();
        // The OptiBox filter also opens an explanation dialog the first time it is used.
        assertEquals(List.of("Yaourts nature x8"), loadedDeals(main));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // A category without deals keeps the list screen and says so
        Session.SetDistanceMax(1);
        // The range is cut to 1 so the supermarket category finds nothing. An empty category shows
        // an empty-list message inside the deals screen, not the missing-deal screen.
        main.findViewById(R.id.filter_supermarket_button).performClick();
        assertEquals(0, loadedDeals(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_order_order_fragment).getVisibility());
        assertNull(shown(main, MissingDealFragment.class));
    }

    @Test
    public void pagesOfDealsStopAtTheLastShortPage() throws Exception {
        // Twenty-five copies of deal d6 with new ids and names are added. With the 7 seed deals in
        // range that makes 32, more than one page.
        Map<String, JsonObject> deals = table(backend, "deals");
        JsonObject model = deals.get("d6");
        for (int i = 1; i <= 25; i++) {
            JsonObject copy = model.deepCopy();
            copy.addProperty("_id", "page" + i);
            copy.addProperty("name", "Copy " + i);
            deals.put("page" + i, copy);
        }
        MainActivity main = signInConsumer();
        // The first answer fills exactly one page.
        assertEquals(DealsFragment.DEAL_PER_PAGE, loadedDeals(main).size());

        // Scrolling to the end asks for the next page, which is the last one (32 deals in all)
        GridView grid = grid(main);
        // Selecting the last row several times, with a layout pass after each, lets the scroll
        // listener see the end of the grid and ask for the next page.
        for (int i = 0; i < 5; i++) {
            grid.setSelection(grid.getAdapter().getCount() - 1);
            waitUntil("layout", () -> !grid.isLayoutRequested());
        }
        waitUntil("second page", () -> grid.getAdapter().getCount() > DealsFragment.DEAL_PER_PAGE);
        List<String> names = loadedDeals(main);
        // All 32 arrive and no deal repeats, so the second page neither overlaps the first nor
        // asks again after the short last page.
        assertEquals(32, names.size());
        assertEquals(32, new java.util.HashSet<>(names).size());
        assertEquals("loading toast of page 1", main.getString(R.string.loading_deals), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshLoadsTheDealsAgain() throws Exception {
        MainActivity main = signInConsumer();
        assertTrue(loadedDeals(main).contains("Lasagnes 1 kg"));
        table(backend, "deals").get("d8").addProperty("remaining", 0);

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_container_deal_fragment);
        // Turns the spinner on as a pull would, so loadedDeals waits for this refresh and not the
        // earlier one.
        swipe.setRefreshing(true);
        shown(main, DealsFragment.class).onRefresh();
        List<String> deals = loadedDeals(main);
        // The lasagne deal now has 0 left and drops out: 7 becomes 6.
        assertEquals(6, deals.size());
        assertFalse(deals.contains("Lasagnes 1 kg"));
    }

    @Test
    public void noDealAroundShowsMissingDealUntilARefreshFindsSome() {
        // A saved search point with no deal in range makes main open the missing-deal screen
        // instead of the grid.
        SearchDeals.saveCoordinates(4.8357, 45.7640, "Lyon, France");
        MainActivity main = signInConsumer();
        waitUntil("missing deal screen", () -> shown(main, MissingDealFragment.class) != null);
        MissingDealFragment missing = shown(main, MissingDealFragment.class);
        waitUntil("total", () -> main.findViewById(R.id.nb_deal).getVisibility() == View.VISIBLE);
        // Even with nothing around, that screen shows a total of 8 and the saved place name.
        assertEquals(main.getString(R.string.nb_deal, 8), ((TextView) main.findViewById(R.id.nb_deal)).getText().toString());
        assertEquals("Lyon, France", ((TextView) main.findViewById(R.id.search_deals_tv)).getText().toString());

        // Still nothing around Lyon: a snackbar, the screen stays
        missing.onRefresh();
        // A snackbar is a view, not a toast, so its text is found by walking the window's views.
        waitUntil("snackbar", () -> findText(main.getWindow().getDecorView(), main.getString(R.string.still_no_deals)));
        assertNotNull(shown(main, MissingDealFragment.class));

        // An address in Paris finds deals: the deals screen comes back
        main.findViewById(R.id.search_around_address_button).performClick();
        pickPlace(main, "Paris, France", 48.8566, 2.3522);
        // Picking Paris finds deals, and the deals screen replaces the missing-deal one.
        waitUntil("deals screen", () -> shown(main, SwipeViewDealsFragment.class) != null);
        assertEquals(7, loadedDeals(main).size());
    }

    /**
     * Depth-first over the view tree, true at the first TextView whose text equals the given one
     * exactly.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (findText(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void reviewPromptAfterTwoWeeksAndThreeLaunches() {
        // The stored date has day precision. The L makes the product long: 20 × 86,400,000 =
        // 1,728,000,000 ms.
        String twentyDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 20L * 86_400_000));
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", twentyDaysAgo);
        // Last asked 20 days ago, and this start makes three launches, so the prompt shows and the
        // count goes back to 0.
        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 2); // this start is the third
        MainActivity main = signInConsumer();
        loadedDeals(main);
        DealsFragment deals = shown(main, DealsFragment.class);
        waitUntil("review prompt", () -> deals.getChildFragmentManager().findFragmentByTag("review_dialog") != null);
        assertEquals(0f, PreferencesUser.getFloatFromSharedPreferences("review_launch_count"), 0f);
    }

    @Test
    public void noReviewPromptAtTwoWeeks() {
        // At exactly 14 days the prompt does not show even with 5 earlier launches. The count
        // still rises to 6.
        String fourteenDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 14L * 86_400_000));
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", fourteenDaysAgo);
        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 5);
        MainActivity main = signInConsumer();
        loadedDeals(main);
        assertNull(shown(main, DealsFragment.class).getChildFragmentManager().findFragmentByTag("review_dialog"));
        assertEquals(6f, PreferencesUser.getFloatFromSharedPreferences("review_launch_count"), 0f);
    }
}
