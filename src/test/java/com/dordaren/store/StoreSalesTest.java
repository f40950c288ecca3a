/*
 * Checks the trader's sales page, where validated orders are grouped into one card per day, each
 * with the day's item count and total and one row per product. deviceHour moves Joda's default
 * zone so that the current time falls at a chosen local hour. That hour decides whether two orders
 * 22 hours apart land on one day or on two; StoreReservationsTest uses it too. The zone saved in
 * mZone is restored after each test. The page loads again when the screen resumes and when
 * onRefresh is called, and a store with no sales shows an empty text.
 */
package com.dordaren.store;

import static com.dordaren.store.StoreProductsTest.back;
import static com.dordaren.store.StoreProductsTest.row;
import static com.dordaren.store.StoreProductsTest.signInTrader;
import static com.dordaren.store.StoreProductsTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.business.ReservationDetailActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.sales.SalesFragment;
import com.dordaren.model.Session;
import com.dordaren.util.PreferencesUser;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The store's validated orders by day. */
public class StoreSalesTest extends AppRobolectric {

    private final DateTimeZone mZone = DateTimeZone.getDefault();

    @After
    public void restoreZone() {
        DateTimeZone.setDefault(mZone);
    }

    /** A zone where it is now half past that hour of the day. */
    static void deviceHour(int localHour) {
        // The offset is the wanted local minute of day minus the current UTC minute of day,
        // wrapped into 0..1439. At 15:00 UTC (900), hour 22 gives 1350 − 900 = 450, so +07:30. At
        // 23:00 UTC (1380), hour 10 gives 630 − 1380 = −750, which floorMod turns into 690, so
        // +11:30. The offset is therefore never negative.
        int minutes = Math.floorMod(localHour * 60 + 30 - DateTime.now(DateTimeZone.UTC).getMinuteOfDay(), 24 * 60);
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(minutes * 60_000));
    }

    /** Day cards, each "Label qty total: row qty, row qty". */
    private static String days(RecyclerView list) {
        // Each card reads as "<Label> <qty> <total>:" followed by its rows as " <product> <qty>",
        // separated by commas. Cards are joined with " | ", and row() lays the list out first.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View card = row(list, i);
            text.append(i > 0 ? " | " : "").append(((TextView) card.findViewById(R.id.sales_date)).getText())
                    .append(" ").append(((TextView) card.findViewById(R.id.quantity_total)).getText())
                    .append(" ").append(((TextView) card.findViewById(R.id.prix_total)).getText()).append(":");
            android.view.ViewGroup rows = card.findViewById(R.id.orders_layout);
            for (int r = 0; r < rows.getChildCount(); r++) {
                text.append(r > 0 ? "," : "").append(" ").append(((TextView) rows.getChildAt(r).findViewById(R.id.product_row_label)).getText())
                        .append(" ").append(((TextView) rows.getChildAt(r).findViewById(R.id.quantity_row_label)).getText());
            }
        }
        return text.toString();
    }

    private static String day(DateTime time) {
        String day = time.toString("EEEE d MMMM");
        // The first letter is capitalised so the result matches the card labels.
        return day.substring(0, 1).toUpperCase() + day.substring(1);
    }

    @Test
    public void salesByDayReloadOnResumeAndOnPull() {
        // Set before signing in, so the first load already groups at 22:30 local time, where the
        // sale of 22 h earlier falls at 00:30 the same day.
        deviceHour(22);
        ActivityController<MainActivity> main = signInTrader();
        drawer(main.get(), R.id.navigation_sales_trader);
        RecyclerView list = main.get().findViewById(R.id.sales_recycleview);
        DateTime now = DateTime.now();
        String yesterdaysSale = day(now) + " 2 5.10€: Pains aux raisins x3 2";
        waitUntil("sales", () -> yesterdaysSale.equals(days(list)));

        // a reservation picked up meanwhile: the list loads again when the screen comes back
        Activity detail = start(ReservationDetailActivity.newStartIntent(main.get(), "c2")).get();
        // Waits for the reservation's list adapter before tapping, so the pick-up acts on a loaded
        // reservation.
        waitUntil("the reservation", () -> ((android.widget.ListView) detail.findViewById(R.id.reservation_lv)).getAdapter() != null);
        tap(detail.findViewById(R.id.reservation_retrieved_button));
        waitUntil("picked up", detail::isFinishing);
        // Replaying the resume reloads the sales, and today's card grows to 3 items and 7.30€
        // (5.10 + 2.20).
        back(main);
        waitUntil("two sales the same day", () -> (day(now) + " 3 7.30€: Croissants au beurre x4 1, Pains aux raisins x3 2").equals(days(list)));

        // where it is 10:30, the sale of 22 h ago was yesterday
        deviceHour(10);
        // The sales fragment sits directly in the container; calling onRefresh does what a pull
        // does.
        SalesFragment sales = (SalesFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        sales.onRefresh();
        // At 10:30 the two sales split into two cards, today's first.
        String twoDays = day(DateTime.now()) + " 1 2.20€: Croissants au beurre x4 1 | " + day(DateTime.now().minusHours(22)) + " 2 5.10€: Pains aux raisins x3 2";
        waitUntil(twoDays, () -> twoDays.equals(days(list)));
        assertEquals(View.GONE, main.get().findViewById(R.id.empty_sales_list_tv).getVisibility());
    }

    @Test
    public void storeWithoutSalesShowsTheEmptyText() throws Exception {
        // alice opens a store of her own (trader sign-up), then signs in again as its trader
        String body = "{\"email\":\"" + CONSUMER_MAIL + "\",\"storeName\":\"Chez Alice\",\"firstName\":\"Alice\",\"lastName\":\"Martin\"}";
        // Registers a store for the consumer account directly on the test backend's
        // /register/mobile, outside the app, and expects HTTP 200.
        Request request = new Request.Builder().url("http://localhost:" + backend.getPort() + "/register/mobile")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        // Marks the tutorial as seen and stores the connected flag with the mail and password, so
        // the launcher goes straight to MainActivity as this account.
        Session.setHasSeenTutorial();
        PreferencesUser.SetBooleanFromSharedPreferences(Session.SHARED_PREFERENCES_IS_CONNECTED, true);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_MAIL, CONSUMER_MAIL);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_PASSWORD, CONSUMER_PASSWORD);
        MainActivity main = (MainActivity) follow(launch().get()).get();
        drawer(main, R.id.navigation_sales_trader);
        TextView empty = main.findViewById(R.id.empty_sales_list_tv);
        waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        // The empty text is visible and the list has no items.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.sales_recycleview)).getAdapter().getItemCount());
    }
}
