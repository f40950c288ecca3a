/*
 * Picks a random notification message that suits the time of day, and posts notifications with
 * open and discard actions. getMessage sorts a DateTime into morning, lunch, snack or dinner
 * through the isXNotification checks, which must be tried in that order because each later check
 * leaves out the earlier slots. It then chooses the favourite or the global string array and draws
 * one entry at random, falling back to a single default string. showWithActions builds both action
 * PendingIntents through actionIntent, which points them at NotificationActionReceiver, and then
 * posts the notification.
 */
package com.dordaren.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dordaren.consumer.R;
import com.dordaren.receivers.NotificationActionReceiver;

import java.util.Random;

import org.joda.time.DateTime;

public class NotificationHelper {
    /**
     * Returns a message for the slot that dateTime falls in. When isAFavourite is true it draws
     * from the favourite array for that slot, otherwise from the global array. Examples: 09:15 is
     * morning, 12:00 is lunch, 15:00 is snack, 20:00 is dinner.
     */
    public static String getMessage(Context context, DateTime dateTime, boolean isAFavourite) {
        // A null time means now, in Joda's default time zone.
        if (dateTime == null) {
            dateTime = new DateTime();
        }

        // The branches only give correct slots in this order. Anything not matched, including
        // hours 0 to 5 where isNewDay is false, drops to the dinner branch.
        if (NotificationHelper.isMorningNotification(dateTime)) {
            String[] messagesFavourite = context.getResources().getStringArray(R.array.favourite_notification_text_morning_array);
            String[] messagesGlobal = context.getResources().getStringArray(R.array.notification_text_morning_array);
            // Both arrays of the slot are checked even though only one is used. If either is null,
            // the slot is skipped and control goes to the default message below.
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

        // Reached only when a null array stopped the chosen branch from returning.
        return getDefaultNotificationMessage(context);
    }

    private static String getDefaultNotificationMessage(Context context) {
        return context.getString(R.string.deals_around_notification_text);
    }

    /**
     * An empty or null array gives the default message instead of throwing on nextInt(0).
     */
    private static String getRandomMessage(Context context, String[] messages) {
        if (messages == null || messages.length == 0)
            return getDefaultNotificationMessage(context);

        // Each call makes a new Random, so the index is uniform in [0, length). For example,
        // length 4 gives 0 to 3.
        int nb = (new Random()).nextInt(messages.length);
        return messages[nb];
    }

    /**
     * True from 06:00 through 11:29. At 11:30 the minute check fails, so that time belongs to
     * lunch.
     */
    private static boolean isMorningNotification(DateTime dateTime) {
        if (!isNewDay(dateTime))
            return false;

        return (dateTime.hourOfDay().get() < 11 || (dateTime.hourOfDay().get() == 11 && dateTime.minuteOfHour().get() < 30));
    }

    /**
     * True from 11:30 through 13:29, because morning times are already excluded above.
     */
    private static boolean isLunchNotification(DateTime dateTime) {
        if (!isNewDay(dateTime))
            return false;

        if (NotificationHelper.isMorningNotification(dateTime))
            return false;

        return (dateTime.hourOfDay().get() < 13 || (dateTime.hourOfDay().get() == 13 && dateTime.minuteOfHour().get() < 30));
    }

    /**
     * True from 13:30 through 17:59. From 18:00 on, every check fails and getMessage picks dinner.
     */
    private static boolean isSnackNotification(DateTime dateTime) {
        if (!isNewDay(dateTime))
            return false;

        if (NotificationHelper.isMorningNotification(dateTime))
            return false;

        if (NotificationHelper.isLunchNotification(dateTime))
            return false;

        return (dateTime.hourOfDay().get() < 18);
    }

    /**
     * Hours 0 to 5 count as the previous day's evening, so every slot check returns false for
     * them.
     */
    private static boolean isNewDay(DateTime dateTime) {
        return dateTime.hourOfDay().get() > 5;
    }

    /**
     * Posts notification id on its channel (created first, from Android O), with the open and
     * discard actions that NotificationActionReceiver handles; extras travel with both. The
     * request codes openRequestCode and the next one keep these PendingIntents apart from the
     * other notification's.
     */
    public static void showWithActions(Context context, String channelId, int channelName, int importance, int id,
                                       String title, String text, Bundle extras, int openRequestCode) {
        // Notification channels only exist from Android O. Older versions post without creating
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName), importance));
        }

        PendingIntent openIntent = actionIntent(context, Intents.ACTION_NOTIFICATION_OPEN, extras, openRequestCode);
        PendingIntent discardIntent = actionIntent(context, Intents.ACTION_NOTIFICATION_DISCARD, extras, openRequestCode + 1);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_deals_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(openIntent)
                .setDeleteIntent(discardIntent)
                .addAction(0, context.getString(R.string.check_deals_action_open), openIntent)
                .addAction(0, context.getString(R.string.check_deals_action_discard), discardIntent)
                .setAutoCancel(true);

        // Posting again with the same id replaces the earlier notification that has that id.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }

    /**
     * Builds a broadcast PendingIntent to NotificationActionReceiver carrying the given action and
     * the extras. The requestCode keeps the open and discard intents distinct even though they
     * share the extras.
     */
    private static PendingIntent actionIntent(Context context, String action, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        intent.setAction(action);
        intent.putExtras(extras);
        // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps its identity but gets
        // these new extras. FLAG_IMMUTABLE exists only from API 23, so it is added only there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
