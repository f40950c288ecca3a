/*
 * Checks the trader's reservations: the current list on MainActivity, the detail screen that marks
 * a reservation picked up or cancels it with a reason, the history tab, and the notification that
 * a new-order push raises. Each test signs in as the trader, whose app opens on the reservations.
 * The lists are ExpandableListViews grouped by day, and groups() reads them back as text. When a
 * detail finishes, result() hands its result code and intent to MainActivity by hand and replays a
 * resume, which is how the list sees the change. Tests that move the device zone have it restored
 * from mZone.
 */
package com.dordaren.store;

import static com.dordaren.store.StoreProductsTest.back;
import static com.dordaren.store.StoreProductsTest.signInTrader;
import static com.dordaren.store.StoreProductsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.business.ReservationDetailActivity;
import com.dordaren.activities.consumer.others.DispatchActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.reservations.ReservationsFragment;
import com.dordaren.fragments.business.reservations.ReservationsHistoryFragment;
import com.dordaren.util.PreferencesUser;
import com.onesignal.NotificationExtenderService;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/** The store's reservations, their detail (picked up, cancelled with a reason) and the new-order push. */
public class StoreReservationsTest extends AppRobolectric {

    /**
     * Read when the test instance is built, before any test changes the default zone; JUnit builds
     * a new instance for each test.
     */
    private final DateTimeZone mZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        // deviceHour changes Joda's default zone for the whole JVM. Putting it back after each
        // test keeps later tests' day labels in the real zone.
        DateTimeZone.setDefault(mZone);
    }

    /** The reservations tab of that type (current or history); its onRefresh is what a pull calls. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // The container holds a tabs fragment, and the current and history pages are its child
        // fragments, so the search goes one level down.
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return (T) page;
        }
        // Fails the test if no page of that type has been created.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the current reservations, once loaded. */
    private static ExpandableListView current(MainActivity main) {
        ExpandableListView current = tab(main, ReservationsFragment.class).getView().findViewById(R.id.reservations_elv);
        // The trader's current list is expected to hold exactly one day group, so waiting on that
        // count also waits for the load.
        waitUntil("current reservations", () -> current.getExpandableListAdapter().getGroupCount() == 1);
        return current;
    }

    /** Day groups, each "day: key key". */
    private static String groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Groups are joined with " | ", a colon ends each day label, and each child adds its
            // cart key after a space, as in "<day>: M3X8B1 | <day>: K7P2Q9". An empty list gives
            // an empty string.
            text.append(g > 0 ? " | " : "").append(adapter.getGroup(g)).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each row is built by the adapter with no view to reuse, so its text comes from a
                // fresh view and not from what is on screen.
                View row = adapter.getChildView(g, c, false, null, list);
                text.append(" ").append(((TextView) row.findViewById(R.id.cart_key_tv)).getText());
            }
        }
        return text.toString();
    }

    private static String day(DateTime time) {
        // Formats in Joda's default zone, so the label follows deviceHour.
        return time.toString("EEEE d MMMM");
    }

    /** A tap on the first reservation of the first day. */
    private static void tapFirst(ExpandableListView list) {
        // The row view is built only to pass to performItemClick. The click is located by the flat
        // position of child (0, 0), which also counts the group header above it.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
    }

    /** The detail screen answers the list that opened it. */
    private static void result(ActivityController<MainActivity> main, Activity detail) {
        // The detail's result code and intent are delivered to MainActivity by hand, under the
        // detail's own start intent, before a resume is replayed.
        shadowOf(main.get()).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        back(main);
    }

    private static void cancelWith(FragmentActivity detail, int reasonId) {
        tap(detail.findViewById(R.id.cancel_reservation_button));
        // The cancel dialog is a DialogFragment added under the tag "dialog". Its unavailable
        // reason is checked by default, before the given reason is tapped and confirmed with ok.
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(((android.widget.RadioButton) dialog.getDialog().findViewById(R.id.radio_unavailable)).isChecked());
        tap(dialog.getDialog().findViewById(reasonId));
        tap(dialog.getDialog().findViewById(R.id.ok_button));
    }

    @Test
    public void reservationCancelledAsUnavailableLeavesTheList() {
        // the store has a reservation to pick up, so the app opens on the reservations
        ActivityController<MainActivity> main = signInTrader();
        ExpandableListView current = current(main.get());
        // endsWith leaves out the day label, which depends on the date.
        assertTrue(groups(current).endsWith(": M3X8B1"));

        tapFirst(current);
        FragmentActivity detail = (FragmentActivity) follow(main.get()).get();
        assertEquals("M3X8B1", ((TextView) detail.findViewById(R.id.cart_key_tv)).getText().toString());
        // The detail shows the cart key and the reservation's total.
        assertEquals("2.20€", ((TextView) detail.findViewById(R.id.sum_price_tv)).getText().toString());
        cancelWith(detail, R.id.radio_unavailable);
        waitUntil("the cancellation", detail::isFinishing);
        // The chosen reason goes back to the list in the result intent's "reason" extra.
        assertEquals("UNAVAILABLE", shadowOf(detail).getResultIntent().getStringExtra("reason"));

        result(main, detail);
        // Once the result is delivered, the day group has no children left, and a toast names the
        // reason.
        assertEquals(0, current.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(detail.getString(R.string.reservations_cancel_reservation_unavailable_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedCancellationGoesToHistoryAndAStaleScreenIsRefused() {
        ActivityController<MainActivity> main = signInTrader();
        ExpandableListView current = current(main.get());
        // the same reservation also opened from a notification
        FragmentActivity stale = (FragmentActivity) start(ReservationDetailActivity.newStartIntent(main.get(), "c2")).get();
        waitUntil("the reservation", () -> ((TextView) stale.findViewById(R.id.cart_key_tv)).getText().length() > 0);

        tapFirst(current);
        FragmentActivity detail = (FragmentActivity) follow(main.get()).get();
        cancelWith(detail, R.id.radio_closed);
        waitUntil("the cancellation", detail::isFinishing);
        // CLOSED is sent as its own reason and shows its own toast on the detail screen.
        assertEquals("CLOSED", shadowOf(detail).getResultIntent().getStringExtra("reason"));
        assertEquals(detail.getString(R.string.reservation_detail_cancel_reservation_closed_message), ShadowToast.getTextOfLatestToast());

        cancelWith(stale, R.id.radio_other);
        // The cancel from the stale screen is refused with the cart error toast, and that screen
        // stays open.
        waitUntil("the refusal", () -> detail.getString(R.string.error_cart_001).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());

        // the history holds it, cancelled by the store, read-only
        ReservationsHistoryFragment tab = tab(main.get(), ReservationsHistoryFragment.class);
        ExpandableListView history = tab.getView().findViewById(R.id.reservations_elv);
        // Calling onRefresh, as a pull does, loads the history with the cancelled reservation.
        tab.onRefresh();
        waitUntil("history", () -> groups(history).contains("M3X8B1"));
        tapFirst(history);
        Activity old = follow(main.get()).get();
        // A detail opened from the history hides the action buttons and shows the red bullet.
        assertEquals(View.GONE, old.findViewById(R.id.buttons_ll).getVisibility());
        assertEquals(View.VISIBLE, old.findViewById(R.id.legend_red_bullet_view).getVisibility());
    }

    /** A push for a new order, as OneSignal hands it to the app's extender service. */
    private static void receivePush(String cartId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the app's own service for OneSignal's extender action, restricted to this
        // package. Exactly one service must answer, and its class is then built directly.
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, services.size());
        intent.setClassName(app, services.get(0).serviceInfo.name);
        JSONObject data = new JSONObject().put("cartId", cartId).put("storeId", "s1").put("type", "NEW_ORDER");
        // The payload nests a JSON string under "custom". Its "i" is a fresh UUID on each call,
        // and its "a" carries cartId, storeId and type NEW_ORDER; the alert becomes the
        // notification's text.
        JSONObject push = new JSONObject().put("custom", new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data).toString())
                .put("title", "Dordaren").put("alert", "Nouvelle commande M3X8B1");
        // The timestamp is in seconds, hence the division by 1000.
        intent.putExtra("json_payload", push.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000);
        @SuppressWarnings("unchecked")
        Class<? extends NotificationExtenderService> type = (Class<? extends NotificationExtenderService>) Class.forName(services.get(0).serviceInfo.name);
        NotificationExtenderService service = Robolectric.buildService(type, intent).create().get();
        // onHandleWork is reached through reflection with access opened, so the push is handled at
        // once on the test thread.
        Method work = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
    }

    @Test
    public void newOrderPushOpensTheReservationToPickUp() throws Exception {
        Activity main = signInTrader().get();
        receivePush("c2");
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        // The new-order notification is looked up under id 2, and its content text is the push's
        // alert.
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("Nouvelle commande M3X8B1", shadowOf(notification).getContentText().toString());

        // open: the app starts again and shows that reservation
        notification.contentIntent.send();
        // Sending the content intent starts the app through DispatchActivity and removes the
        // notification.
        waitUntil("the app started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(2));
        // DispatchActivity hands over to MainActivity, which opens the reservation's detail. The
        // cart_id_to_transit preference is empty afterwards.
        Activity next = follow(start(started).get()).get();
        assertTrue(next instanceof MainActivity);
        Activity detail = follow(next).get();
        assertEquals("", PreferencesUser.getKeyFromSharedPreferences("cart_id_to_transit"));
        waitUntil("the reservation", () -> "M3X8B1".equals(((TextView) detail.findViewById(R.id.cart_key_tv)).getText().toString()));
        // A reservation still to be picked up shows its buttons, and picking it up finishes the
        // screen with RESULT_OK.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttons_ll).getVisibility());
        tap(detail.findViewById(R.id.reservation_retrieved_button));
        waitUntil("picked up", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // another push, discarded: the app does not start
        receivePush("c2");
        // Dismissing the second notification sends its delete intent: the notification goes away
        // and no activity starts.
        shadowOf(manager).getNotification(2).deleteIntent.send();
        waitUntil("discarded", () -> shadowOf(manager).getNotification(2) == null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void historyGroupsByDayInTheDeviceZoneAndSearchesCartKeys() {
        ActivityController<MainActivity> main = signInTrader();
        ExpandableListView current = current(main.get());
        tapFirst(current);
        Activity detail = follow(main.get()).get();
        // c2 is picked up first so the history holds two pick-ups, and the current group is left
        // empty.
        tap(detail.findViewById(R.id.reservation_retrieved_button));
        waitUntil("picked up", detail::isFinishing);
        result(main, detail);
        assertEquals(0, current.getExpandableListAdapter().getChildrenCount(0));

        // c1 was picked up 22 h ago, c2 now: two days where it is 10:30, one where it is 22:30
        ReservationsHistoryFragment history = tab(main.get(), ReservationsHistoryFragment.class);
        ExpandableListView list = history.getView().findViewById(R.id.reservations_elv);
        // At 10:30 local time, 22 h earlier is 12:30 the day before, which gives two groups,
        // newest first. At 22:30 it is 00:30 the same day, which gives one group holding both
        // keys.
        for (int localHour : new int[]{10, 22}) {
            StoreSalesTest.deviceHour(localHour);
            history.onRefresh();
            DateTime now = DateTime.now();
            String expected = localHour == 10
                    ? day(now) + ": M3X8B1 | " + day(now.minusHours(22)) + ": K7P2Q9"
                    : day(now) + ": M3X8B1 K7P2Q9";
            // The message carries the groups read when the wait starts, so a failure shows what
            // differed.
            waitUntil("history " + expected + " not " + groups(list), () -> expected.equals(groups(list)));
        }

        android.widget.EditText search = history.getView().findViewById(R.id.search_bar);
        // The search bar opens from its button. Matching on cart keys respects case: K7P keeps one
        // reservation and k7p keeps none.
        tap(history.getView().findViewById(R.id.search_fab));
        search.setText("K7P");
        assertEquals(day(DateTime.now()) + ": K7P2Q9", groups(list));
        search.setText("k7p");
        assertEquals("", groups(list));
    }
}
