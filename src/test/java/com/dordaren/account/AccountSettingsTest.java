/*
 * Tests of the settings screen and the daily deal-check alarms it schedules through
 * CheckDealsAlarmHelper. The sliders change their label live but store Session values only when
 * the finger lifts. The alarm test calls createScheduledAlarm directly and reads the scheduled
 * alarms from the AlarmManager shadow. A third test follows the terms, contact and log-out actions
 * to the intents they start.
 */
package com.dordaren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.DispatchActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.settings.SettingsFragment;
import com.dordaren.model.Session;
import com.dordaren.util.CheckDealsAlarmHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSeekBar;

import java.util.Calendar;
import java.util.List;

/** Settings and the alarms they schedule. */
public class AccountSettingsTest extends AppRobolectric {

    /** Drags a slider to a value and lifts the finger. */
    static void slide(SeekBar bar, int value) {
        // SeekBar offers no getter for its listener, so the shadow supplies it. Start, change and
        // stop run in a real drag's order, so code that acts on release sees the final value.
        SeekBar.OnSeekBarChangeListener listener = ((ShadowSeekBar) Shadows.shadowOf(bar)).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
    }

    /**
     * Lists the alarms currently held by the application's AlarmManager, as the shadow records
     * them.
     */
    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager manager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        return Shadows.shadowOf(manager).getScheduledAlarms();
    }

    @Test
    public void slidersAreStoredOnReleaseAndScheduleTheChecks() {
        MainActivity main = AccountProfileTest.signIn();
        SettingsFragment settings = AccountProfileTest.open(main, R.id.navigation_settings);
        TextView km = settings.getView().findViewById(R.id.distance_settings);
        // The label starts at the stored maximum distance.
        assertEquals(String.valueOf(Session.GetDistanceMax()), km.getText().toString());

        SeekBar distance = settings.getView().findViewById(R.id.seekbar_settings);
        SeekBar.OnSeekBarChangeListener listener = ((ShadowSeekBar) Shadows.shadowOf(distance)).getOnSeekBarChangeListener();
        // setProgress alone updates the label live, while Session keeps the earlier value of 10.
        distance.setProgress(3);
        assertEquals("3", km.getText().toString());
        assertEquals(10, (int) Session.GetDistanceMax());
        // Only the release stores the new distance.
        listener.onStopTrackingTouch(distance);
        assertEquals(3, (int) Session.GetDistanceMax());

        // Raising the notification slider to the high frequency updates its label and stored
        // setting and schedules three alarms.
        slide(settings.getView().findViewById(R.id.seekbar_notifications), CheckDealsAlarmHelper.HIGH_NOTIFICATION_FREQUENCY);
        assertEquals(main.getString(R.string.notifications_alot),
                ((TextView) settings.getView().findViewById(R.id.frequency_settings)).getText().toString());
        assertEquals(CheckDealsAlarmHelper.HIGH_NOTIFICATION_FREQUENCY, (int) Session.GetFrequencySetting());
        assertEquals(3, alarms().size());
    }

    /** Each frequency sets its meal windows, daily, and a lower one drops the others. */
    @Test
    public void alarmTimesPerFrequency() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The highest frequency schedules four alarms, one in each meal window.
        CheckDealsAlarmHelper.createScheduledAlarm(context, CheckDealsAlarmHelper.INSANE_NOTIFICATION_FREQUENCY);
        // Windows in minutes since midnight: 8:30 to 9:30 is 510 to 570, 11:30 to 13:30 is 690 to
        // 810, 17:00 to 18:00 is 1020 to 1080, and 19:30 to 20:30 is 1170 to 1230.
        int[][] windows = {{8 * 60 + 30, 9 * 60 + 30}, {11 * 60 + 30, 13 * 60 + 30}, {17 * 60, 18 * 60}, {19 * 60 + 30, 20 * 60 + 30}};
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(4, alarms.size());
        boolean[] seen = new boolean[4];
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
            // Each alarm is the next occurrence of its time: up to a minute in the past is allowed
            // for the time spent scheduling, and no more than one day ahead.
            assertTrue("within a day from now", delay > -60_000 && delay <= AlarmManager.INTERVAL_DAY);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // For example, an alarm at 12:15 gives 735, inside the lunch window.
            int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            // The flags are ORed, so the order of alarms does not matter; each window needs at
            // least one alarm inside it.
            for (int i = 0; i < 4; i++) seen[i] |= minute >= windows[i][0] && minute <= windows[i][1];
        }
        for (boolean window : seen) assertTrue(window);

        CheckDealsAlarmHelper.createScheduledAlarm(context, CheckDealsAlarmHelper.LOW_FREQUENCY);
        // The lower frequency replaces the four alarms with a single one, in the lunch window.
        assertEquals(1, alarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().get(0).getTriggerAtMs());
        int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
        assertTrue(minute >= windows[1][0] && minute <= windows[1][1]);

        CheckDealsAlarmHelper.createScheduledAlarm(context, CheckDealsAlarmHelper.NO_NOTIFICATIONS);
        // No notifications clears every scheduled alarm.
        assertEquals(0, alarms().size());
    }

    @Test
    public void termsContactVersionAndLogOut() {
        MainActivity main = AccountProfileTest.signIn();
        SettingsFragment settings = AccountProfileTest.open(main, R.id.navigation_settings);
        // The version label is the version string formatted with "1.0".
        assertEquals(main.getString(R.string.version, "1.0"),
                ((TextView) settings.getView().findViewById(R.id.version_textview)).getText().toString());

        AccountProfileTest.tap(settings.getView().findViewById(R.id.cgu_settings));
        Intent terms = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms open as a web page viewed through ACTION_VIEW.
        assertTrue(terms.getDataString().startsWith("http"));

        AccountProfileTest.tap(settings.getView().findViewById(R.id.contact_settings));
        Intent mail = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The message/rfc822 type asks for a mail app to send the contact message.
        assertEquals("message/rfc822", mail.getType());

        AccountProfileTest.tap(settings.getView().findViewById(R.id.log_out_settings));
        // Logging out finishes the main activity, closes the session and starts DispatchActivity.
        assertTrue(main.isFinishing());
        assertTrue(!Session.IsSessionOpened());
        Intent dispatch = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), dispatch.getComponent().getClassName());
    }
}
