/*
 * Each test signs in through AccountProfileTest.signIn, drives CheckDealsAroundService through a
 * fired alarm or a direct start, and reads notification id 1. The texts are picked from string
 * arrays, so assertions only check that a text belongs to the right group of arrays. The helpers
 * rely on shared Robolectric state: the application's started services and activities, and the
 * main looper that waitUntil idles.
 */
package com.dordaren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.DispatchActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.GeoLoc;
import com.dordaren.model.Session;
import com.dordaren.services.CheckDealsAroundService;
import com.dordaren.util.CheckDealsAlarmHelper;
import com.dordaren.util.NotificationHelper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Background deal check: alarm, receiver, service, notification, its actions. */
public class AccountDealCheckTest extends AppRobolectric {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowNotificationManager notifications() {
        return Shadows.shadowOf(app().getSystemService(NotificationManager.class));
    }

    /**
     * Joins the given arrays in order into one list used for membership checks.
     */
    static List<String> texts(int... arrays) {
        List<String> all = new ArrayList<>();
        for (int array : arrays) all.addAll(Arrays.asList(app().getResources().getStringArray(array)));
        return all;
    }

    /**
     * Both tables are indexed by slot: 0 morning, 1 lunch, 2 snack, 3 dinner.
     * notificationTextByTimeOfDay uses the same numbering through time[2].
     */
    static final int[] FAVOURITE = {R.array.favourite_notification_text_morning_array, R.array.favourite_notification_text_lunch_array,
            R.array.favourite_notification_text_snack_array, R.array.favourite_notification_text_dinner_array};
    static final int[] GLOBAL = {R.array.notification_text_morning_array, R.array.notification_text_lunch_array,
            R.array.notification_text_snack_array, R.array.notification_text_diner_array};

    /** Fires a scheduled alarm as the clock would and returns the service start it leads to. */
    static Intent fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Earlier starts are cleared first so that the returned intent comes from this alarm;
        // idling the main looper then lets the pending intent's target run and start the service.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        alarm.operation.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Runs the service on its worker thread as the system would; waits for it to finish. */
    static void runService(Intent start) {
        // Flags 0 and start id 1, as a first start would have. The check finishes off the main
        // thread, so waitUntil idles the looper until the service stops itself.
        CheckDealsAroundService service = Robolectric.buildService(CheckDealsAroundService.class, start).create().startCommand(0, 1).get();
        waitUntil("the deal check", () -> Shadows.shadowOf(service).isStoppedBySelf());
    }

    static String dealText() {
        // Null when nothing was posted under id 1 or it has been cancelled.
        Notification notification = notifications().getNotification(1);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void alarmChecksTheDealsAndTheNotificationOpensTheApp() throws Exception {
        AccountProfileTest.signIn();
        CheckDealsAlarmHelper.createScheduledAlarm(app(), CheckDealsAlarmHelper.LOW_FREQUENCY);
        Intent start = fire(AccountSettingsTest.alarms().get(0)); // the lunch alarm, slot 0
        assertEquals(CheckDealsAroundService.class.getName(), start.getComponent().getClassName());
        // With -1 as the default, a missing extra fails the check.
        assertEquals(0, start.getIntExtra(CheckDealsAlarmHelper.EXTRA_ALARM_TYPE, -1));

        runService(start);
        // alice's favourite store s2 has deals around her
        assertTrue(dealText(), texts(FAVOURITE).contains(dealText()));
        Notification notification = notifications().getNotification(1);
        // Action 0 opens the app and action 1 discards the notification, as these tests show.
        assertEquals(2, notification.actions.length);

        notification.actions[0].actionIntent.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), open.getComponent().getClassName());
        // Opening from the notification also removes it.
        assertNull(notifications().getNotification(1));
    }

    /** Deals of other stores only: the general text; discarding removes it without opening. */
    @Test
    public void withoutFavouriteTheGeneralTextAndDiscard() throws Exception {
        AccountProfileTest.signIn();
        Session.UpdateLocation(geo(48.8049, 2.1204)); // Versailles: store s5 only
        // The alarm type is given directly, so no alarm is involved.
        runService(new Intent(app(), CheckDealsAroundService.class).putExtra(CheckDealsAlarmHelper.EXTRA_ALARM_TYPE, 1));
        assertTrue(dealText(), texts(GLOBAL).contains(dealText()));

        Notification notification = notifications().getNotification(1);
        notification.actions[1].actionIntent.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications().getNotification(1));
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** No deal within the distance, or no session: no notification. */
    @Test
    public void nothingAroundOrSignedOutNotifiesNothing() {
        AccountProfileTest.signIn();
        Session.UpdateLocation(geo(45.764, 4.8357)); // Lyon
        // Started without an alarm type extra.
        runService(new Intent(app(), CheckDealsAroundService.class));
        assertNull(dealText());

        Session.UpdateLocation(geo(48.8566, 2.3522)); // Paris
        // The location is back near the seeded stores, so only the missing session stops the
        // notification.
        Session.ClearSession();
        runService(new Intent(app(), CheckDealsAroundService.class));
        assertNull(dealText());
    }

    static GeoLoc geo(double lat, double lng) {
        GeoLoc at = new GeoLoc();
        at.setPosition(lat, lng);
        return at;
    }

    /** Morning 06:00-11:29, lunch 11:30-13:29, snack 13:30-17:59, dinner otherwise (night too). */
    @Test
    public void notificationTextByTimeOfDay() {
        // Each row is hour, minute and expected slot, with times on both sides of every switch;
        // 05:59 shows that the night falls under dinner.
        int[][] times = {{6, 0, 0}, {11, 29, 0}, {11, 30, 1}, {13, 29, 1}, {13, 30, 2}, {17, 59, 2}, {18, 0, 3}, {23, 0, 3}, {5, 59, 3}};
        for (int[] time : times) {
            DateTime at = new DateTime(2026, 3, 2, time[0], time[1]);
            String global = NotificationHelper.getMessage(app(), at, false);
            // The same time is checked with and without a favourite store, each against its own
            // arrays.
            String favourite = NotificationHelper.getMessage(app(), at, true);
            assertTrue(time[0] + ":" + time[1] + " " + global, texts(GLOBAL[time[2]]).contains(global));
            assertTrue(time[0] + ":" + time[1] + " " + favourite, texts(FAVOURITE[time[2]]).contains(favourite));
        }
    }
}
