package com.dordaren.util;

import android.content.Context;

import com.dordaren.consumer.R;

import java.util.Random;

import org.joda.time.DateTime;

/**
 * Picks a notification text that fits the time of day, falling back to the generic deals text when
 * no themed array is available.
 */
public class NotificationHelper {
    public static String getMessage(Context context, DateTime dateTime, boolean isAFavourite) {
        // A null time means "now", in the default time zone.
        if (dateTime == null) {
            dateTime = new DateTime();
        }

        // Order matters: each later predicate only excludes the earlier windows, so this chain
        // yields 06:00–11:29 morning, 11:30–13:29 lunch, 13:30–17:59 snack, and everything else,
        // including 00:00–05:59, dinner.
        if (NotificationHelper.isMorningNotification(dateTime)) {
            String[] messagesFavourite = context.getResources().getStringArray(R.array.favourite_notification_text_morning_array);
            String[] messagesGlobal = context.getResources().getStringArray(R.array.notification_text_morning_array);
            if (messagesFavourite != null && messagesGlobal != null)
                return getRandomMessage(context, (!isAFavourite) ? messagesGlobal : messagesFavourite);
        } else if (NotificationHelper.isLunchNotification(dateTime)) {
            String[] messagesFavourite = context.getResources().getStringArray(R.array.favourite_notification_text_lunch_array);
            String[] messagesGlobal = context.getResources().getStringArray(R.array.notification_text_lunch_array);
            if (messagesFavourite != null && messagesGlobal != null)
                return getRandomMessage(context, (!isAFavourite) ? messagesGlobal : messagesFavourite);
        } else if (NotificationHelper.isSnackNotification(dateTime)) {
            String[] messagesFavourite = context.getResources().getStringArray(R.array.favourite_notification_text_snack_array);
            String[] messagesGlobal = context.getResources().getStringArray(R.array.notification_text_snack_array);
            if (messagesFavourite != null && messagesGlobal != null)
                return getRandomMessage(context, (!isAFavourite) ? messagesGlobal : messagesFavourite);
        } else {
            // Get the dinner notifications
            String[] messagesFavourite = context.getResources().getStringArray(R.array.favourite_notification_text_dinner_array);
            String[] messagesGlobal = context.getResources().getStringArray(R.array.notification_text_diner_array);
            if (messagesFavourite != null && messagesGlobal != null)
                return getRandomMessage(context, (!isAFavourite) ? messagesGlobal : messagesFavourite);
        }

        return getDefaultNotificationMessage(context);
    }

    private static String getDefaultNotificationMessage(Context context) {
        return context.getString(R.string.deals_around_notification_text);
    }

    /**
     * Empty or null arrays fall back to the default text, so an empty themed array still yields a
     * message.
     */
    private static String getRandomMessage(Context context, String[] messages) {
        if (messages == null || messages.length == 0)
            return getDefaultNotificationMessage(context);

        int nb = (new Random()).nextInt(messages.length);
        return messages[nb];
    }

    private static boolean isMorningNotification(DateTime dateTime) {
        if (!isNewDay(dateTime))
            return false;

        // Example: 11:29 is morning, 11:30 is not.
        return (dateTime.hourOfDay().get() < 11 || (dateTime.hourOfDay().get() == 11 && dateTime.minuteOfHour().get() < 30));
    }

    private static boolean isLunchNotification(DateTime dateTime) {
        if (!isNewDay(dateTime))
            return false;

        if (NotificationHelper.isMorningNotification(dateTime))
            return false;

        return (dateTime.hourOfDay().get() < 13 || (dateTime.hourOfDay().get() == 13 && dateTime.minuteOfHour().get() < 30));
    }

    private static boolean isSnackNotification(DateTime dateTime) {
        if (!isNewDay(dateTime))
            return false;

        if (NotificationHelper.isMorningNotification(dateTime))
            return false;

        if (NotificationHelper.isLunchNotification(dateTime))
            return false;

        return (dateTime.hourOfDay().get() < 18);
    }

    private static boolean isNewDay(DateTime dateTime) {
        // Hours 0 to 5 fail every window check and fall through to dinner.
        return dateTime.hourOfDay().get() > 5;
    }
}
