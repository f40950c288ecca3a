/*
 * Schedules up to four daily repeating broadcasts to CheckDealsAlarmReceiver, one per meal window,
 * according to a frequency level from 0 to 4. createScheduledAlarm first cancels every slot, then
 * for each window picks a random moment with getRandomTimeBetween and hands its hour and minute to
 * setDailyRepeatingNotification. Each alarm is keyed by a slot number from 0 to 3, used both as
 * the PendingIntent request code and as the EXTRA_ALARM_TYPE extra, so clearAlarms can find the
 * alarms again by rebuilding the same request codes.
 */
package com.dordaren.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dordaren.receivers.CheckDealsAlarmReceiver;

import java.util.Calendar;

import org.joda.time.DateTime;

public class CheckDealsAlarmHelper {

    /**
     * Extra key under which the receiver gets the slot number of the alarm that fired; the number
     * is the position in the level's list, so the lunch alarm carries 0 at levels 1 to 3 but 1 at
     * level 4.
     */
    public static final String EXTRA_ALARM_TYPE = "com.dordaren.alarm_type";

    /**
     * Frequency levels; the value equals how many meal alarms get scheduled, from none up to
     * breakfast, lunch, snack and dinner.
     */
    public static final int NO_NOTIFICATIONS = 0;
    public static final int LOW_FREQUENCY = 1;
    public static final int MEDIUM_NOTIFICATION_FREQUENCY = 2;
    public static final int HIGH_NOTIFICATION_FREQUENCY = 3;
    public static final int INSANE_NOTIFICATION_FREQUENCY = 4;

    /**
     * Clearing first is what lets a lower level remove alarms left by a higher one; a value
     * outside 0 to 4 matches no case and so leaves no alarms at all.
     */
    public static void createScheduledAlarm(Context context, int frequency) {
        clearAlarms(context);

        switch (frequency) {
            case NO_NOTIFICATIONS:
                break;
            case LOW_FREQUENCY:
                // Each of these expressions reduces to a slot number, here 0, and within each case
                // the slots count up from 0 in call order.
                setLunchAlarm(context, LOW_FREQUENCY - LOW_FREQUENCY);
                break;
            case MEDIUM_NOTIFICATION_FREQUENCY:
                setLunchAlarm(context, MEDIUM_NOTIFICATION_FREQUENCY - MEDIUM_NOTIFICATION_FREQUENCY);
                setSnackAlarm(context, MEDIUM_NOTIFICATION_FREQUENCY - MEDIUM_NOTIFICATION_FREQUENCY + 1);
                break;
            case HIGH_NOTIFICATION_FREQUENCY:
                setLunchAlarm(context, HIGH_NOTIFICATION_FREQUENCY - HIGH_NOTIFICATION_FREQUENCY);
                setSnackAlarm(context, HIGH_NOTIFICATION_FREQUENCY - HIGH_NOTIFICATION_FREQUENCY + 1);
                setDinerAlarm(context, HIGH_NOTIFICATION_FREQUENCY - HIGH_NOTIFICATION_FREQUENCY + 2);
                break;
            case INSANE_NOTIFICATION_FREQUENCY:
                setBreakfastAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY);
                setLunchAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY + 1);
                setSnackAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY + 2);
                setDinerAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY + 3);
                break;
        }
    }

    /**
     * Returns null when either bound is null; the span is cast to int milliseconds, which holds
     * the one- and two-hour windows used here but would be clamped beyond about 24.8 days.
     */
    public static DateTime getRandomTimeBetween(DateTime start, DateTime end) {
        if (start == null || end == null) {
            return null;
        }

        // Example: the lunch window 11:30 to 13:30 spans 7,200,000 ms; a random factor of 0.25
        // adds 1,800,000 ms, giving 12:00.
        return start.plusMillis((int) ((end.getMillis() - start.getMillis()) * Math.random()));
    }

    private static void setBreakfastAlarm(Context context, int id) {
        // Windows are built on today's date with the current seconds and milliseconds; only hour
        // and minute are kept downstream, so the date part has no effect.
        setDailyRepeatingNotificationInPeriod(context, id, new DateTime().withHourOfDay(8).withMinuteOfHour(30), new DateTime().withHourOfDay(9).withMinuteOfHour(30));
    }

    private static void setLunchAlarm(Context context, int id) {
        setDailyRepeatingNotificationInPeriod(context, id, new DateTime().withHourOfDay(11).withMinuteOfHour(30), new DateTime().withHourOfDay(13).withMinuteOfHour(30));
    }

    private static void setSnackAlarm(Context context, int id) {
        setDailyRepeatingNotificationInPeriod(context, id, new DateTime().withHourOfDay(17).withMinuteOfHour(0), new DateTime().withHourOfDay(18).withMinuteOfHour(0));
    }

    private static void setDinerAlarm(Context context, int id) {
        setDailyRepeatingNotificationInPeriod(context, id, new DateTime().withHourOfDay(19).withMinuteOfHour(30), new DateTime().withHourOfDay(20).withMinuteOfHour(30));
    }

    /**
     * Cancels slots 0 to 3, which covers every request code any level uses.
     */
    public static void clearAlarms(Context context) {
        clearAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY);
        clearAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY + 1);
        clearAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY + 2);
        clearAlarm(context, INSANE_NOTIFICATION_FREQUENCY - INSANE_NOTIFICATION_FREQUENCY + 3);
    }

    private static void clearAlarm(Context context, int id) {
        Intent intent = new Intent(context, CheckDealsAlarmReceiver.class);
        // The request code and an equal intent identify the alarm. Extras are not part of that
        // match, so the alarm type extra set when scheduling does not matter here.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removing the alarm from AlarmManager stops future broadcasts; cancelling the
        // PendingIntent afterwards also invalidates the token itself.
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    private static void setDailyRepeatingNotificationInPeriod(Context context, int id, DateTime start, DateTime end) {
        DateTime randomTime = getRandomTimeBetween(start, end);

        // Only reached when a bound is null, which the four meal setters never pass.
        if (randomTime == null) {
            return;
        }

        setDailyRepeatingNotification(context, id, randomTime.getHourOfDay(), randomTime.getMinuteOfHour());
    }

    private static void setDailyRepeatingNotification(Context context, int id, int hour, int minutes) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CheckDealsAlarmReceiver.class);
        intent.putExtra(EXTRA_ALARM_TYPE, id);
        // FLAG_UPDATE_CURRENT replaces the alarm type extra on an existing PendingIntent with the same
        // request code.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both calendars start at the current instant, so the alarm keeps the current seconds and
        // milliseconds.
        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);

        // A time already passed today moves to tomorrow; for example, scheduling at 14:00 a lunch
        // time of 12:10 fires first at 12:10 the next day.
        if (calendar.before(now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device; INTERVAL_DAY repeats at the same
        // time each day until the slot is cleared.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
