/*
 * Drives the trader's deal list under Robolectric: it signs in, opens the deals screen from the
 * drawer, selects a tab and waits until the RecyclerView holds an adapter. Each load installs a
 * new PromoAdapter. The helpers therefore note the adapter before an action and wait for a
 * different one, and that is how a reload is detected after a tab change, a confirmed prompt or a
 * pull to refresh. The tests read deal names from the adapter, then query the REST client's trader
 * deal service to check that the stored deals match what the screen shows.
 */
package com.dordaren.trader.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.business.CreateDealActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.adapter.PromoAdapter;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.RecurenceModel;
import com.google.android.material.tabs.TabLayout;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The store's deals, four tabs of swipe rows, from the trader's drawer. */
public class DealsListTest extends AppRobolectric {

    /** Runs what the last tap posted: ButterKnife re-enables its clicks so, for the next test too. */
    @After
    public void idleMainLooper() {
        idle();
    }

    static void idle() {
        // The condition already holds, so only the work waitUntil does before checking it is done;
        // taps, searches and clicks below use the same pattern.
        waitUntil("the main looper to idle", () -> true);
    }

    /**
     * Tab indexes in TabLayout order; eachTabListsItsDeals relies on PLANNED to RECURRENT being
     * consecutive, mapping tab t to expected[t - 1].
     */
    static final int CURRENT = 0, PLANNED = 1, PREVIOUS = 2, RECURRENT = 3;

    /** A stored mail session, as an earlier sign-in leaves it, and the app's start to MainActivity. */
    static MainActivity signIn(String mail, String password) {
        return signInFromLauncher(mail, password).get();
    }

    /** The trader's deals, on the given tab, once its list has loaded. */
    static MainActivity openDeals(int tab) {
        MainActivity main = signIn(TRADER_MAIL, TRADER_PASSWORD);
        drawer(main, R.id.navigation_deals_trader);
        // The tabs exist only once the deals screen is attached, so getTabAt must wait; getTabAt
        // returns null for an index past the last tab, and select would then throw.
        waitUntil("the tabs", () -> main.findViewById(R.id.sliding_tabs) != null);
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // A null previous adapter accepts any adapter at all, including one set before the tab
        // switch.
        loaded(main, null);
        return main;
    }

    /** Waits for the list to get a new adapter (each load sets one). */
    static PromoAdapter loaded(Activity main, RecyclerView.Adapter<?> before) {
        waitUntil("the deals", () -> {
            RecyclerView list = main.findViewById(R.id.recyclerview);
            // The comparison is by identity, so a reload that kept the same adapter object would
            // never satisfy this wait.
            return list != null && list.getAdapter() != null && list.getAdapter() != before;
        });
        return adapter(main);
    }

    static PromoAdapter adapter(Activity main) {
        // Throws ClassCastException if the list holds another adapter type, and
        // NullPointerException if no list is on screen.
        return (PromoAdapter) ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter();
    }

    static List<String> names(Activity main) {
        List<String> names = new ArrayList<>();
        PromoAdapter adapter = adapter(main);
        // Names come in adapter position order, so every assertEquals on names also checks order;
        // an empty adapter gives an empty list.
        for (int i = 0; i < adapter.getItemCount(); i++) names.add(adapter.getDealByPosition(i).name);
        return names;
    }

    /** Taps a button of a row (under the swipe). */
    static void tapRow(Activity main, int position, int button) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // A view holder exists only for a row that has been laid out, so the row must be on screen
        // before its button can be found.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        // The meaning of each button depends on the tab: first stops on current, second deletes on
        // planned, first relaunches on previous, first deletes on recurrent.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        waitUntil("the tap", () -> true);
    }

    static void search(Activity main, String text) {
        ((EditText) main.findViewById(R.id.search_bar)).setText(text);
        waitUntil("the search", () -> true);
    }

    /** Answers yes to the prompt shown and waits for the list to load again. */
    static void confirmAndReload(Activity main) {
        // Both checks are needed because the latest dialog may be an earlier one that was already
        // dismissed.
        waitUntil("the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Captured before the positive click so loaded can tell the reload's new adapter from this
        // one.
        PromoAdapter before = adapter(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded(main, before);
    }

    @Test
    public void eachTabListsItsDeals() {
        MainActivity main = openDeals(CURRENT);
        assertEquals(List.of("Baguette tradition", "Croissants au beurre x4"), names(main));
        String[] expected = {"Tarte aux pommes", "Pains aux raisins x3", "Baguette tradition"};
        // For example, PLANNED (1) expects expected[0] "Tarte aux pommes" and RECURRENT (3)
        // expects expected[2] "Baguette tradition".
        for (int tab = PLANNED; tab <= RECURRENT; tab++) {
            PromoAdapter before = adapter(main);
            ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
            loaded(main, before);
            assertEquals(List.of(expected[tab - 1]), names(main));
        }
        // A non-empty list keeps the empty-list text hidden.
        assertEquals(View.GONE, main.findViewById(R.id.no_promos_textview).getVisibility());
    }

    @Test
    public void currentDealFoundBySearchIsStopped() throws Exception {
        MainActivity main = openDeals(CURRENT);
        // The search leaves one row, so position 0 below is Baguette tradition.
        search(main, "BAGUE");
        assertEquals(List.of("Baguette tradition"), names(main));
        tapRow(main, 0, R.id.first_button);
        confirmAndReload(main);
        assertEquals(List.of("Croissants au beurre x4"), names(main));
        // Stopping moves the deal to the previous deals, where it comes first.
        List<DealModel> previous = Application.getRestClient().getTraderDealService().getPreviousDeals("s1").execute().body();
        assertEquals("Baguette tradition", previous.get(0).name);
    }

    @Test
    public void plannedDealIsDeletedAfterThePrompt() throws Exception {
        MainActivity main = openDeals(PLANNED);
        tapRow(main, 0, R.id.second_button);
        confirmAndReload(main);
        assertEquals(0, adapter(main).getItemCount());
        // Once the list is empty, the empty-list text shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_promos_textview).getVisibility());
        assertTrue(Application.getRestClient().getTraderDealService().getPlannedDeals("s1").execute().body().isEmpty());
    }

    @Test
    public void previousDealIsRelaunched() throws Exception {
        MainActivity main = openDeals(PREVIOUS);
        tapRow(main, 0, R.id.first_button);
        // On the previous tab the first button opens CreateDealActivity, filled in from that deal.
        Activity create = follow(main).get();
        assertEquals(CreateDealActivity.class, create.getClass());
        assertEquals("Pains aux raisins x3", DealsCreateTest.text(create, R.id.deal_name));
        DealsCreateTest.next(create);
        assertEquals("5.1", DealsCreateTest.text(create, R.id.deal_price));
        assertEquals("50", DealsCreateTest.text(create, R.id.discount));
        // The returned day is the base for the expected times compared below.
        DateTime tomorrow = DealsCreateTest.hours(create, 1, "10:00", "12:00");
        DealsCreateTest.pickup(create, "10:30", "12:00");
        DealsCreateTest.publish(create);

        DealModel relaunched = null;
        List<DealModel> planned = Application.getRestClient().getTraderDealService().getPlannedDeals("s1").execute().body();
        // The relaunched deal keeps the id "d4"; if it is absent, relaunched stays null and the
        // next line throws.
        for (DealModel deal : planned) if ("d4".equals(deal.id)) relaunched = deal;
        // withTime sets the clock on that same day, e.g. 10:00:00.000, and the two sides are
        // compared in epoch milliseconds.
        assertEquals(tomorrow.withTime(10, 0, 0, 0).getMillis(), new DateTime(relaunched.startAt).getMillis());
        assertEquals(tomorrow.withTime(12, 0, 0, 0).getMillis(), new DateTime(relaunched.expireAt).getMillis());
        assertEquals(tomorrow.withTime(10, 30, 0, 0).getMillis(), new DateTime(relaunched.pickUpStart).getMillis());
    }

    @Test
    public void recurrenceFoundBySearchIsTheOneDeleted() throws Exception {
        MainActivity main = openDeals(RECURRENT);
        // a second recurrence made meanwhile shows after a pull to refresh
        DealModel deal = new DealModel();
        // Created straight through REST while the screen is open, so the list only shows it after
        // a refresh; the weekly type makes it a recurrence.
        deal.name = "Pain de mie";
        deal.price = 2f;
        deal.discount = 0.25f;
        deal.quantity = 4d;
        deal.startAt = DateTime.now().minusHours(1).toString();
        deal.expireAt = DateTime.now().plusHours(5).toString();
        deal.typeRecurence = "Weekly";
        assertTrue(Application.getRestClient().getTraderDealService().createDeal(deal).execute().isSuccessful());
        PromoAdapter before = adapter(main);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.container_fragment)
                .getChildFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        loaded(main, before);
        assertEquals(List.of("Baguette tradition", "Pain de mie"), names(main));

        // "mie" matches only Pain de mie, so row 0 is that deal, not Baguette tradition.
        search(main, "mie");
        tapRow(main, 0, R.id.first_button);
        confirmAndReload(main);
        assertEquals(List.of("Baguette tradition"), names(main));
        List<RecurenceModel> left = Application.getRestClient().getTraderDealService().getRecurrentDeals().execute().body();
        // Only the searched recurrence was deleted; the other one remains.
        assertEquals(1, left.size());
        assertEquals("Baguette tradition", left.get(0).deal.name);
    }
}
