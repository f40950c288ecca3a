/*
 * Handles the open and discard actions sent from the app's notifications. A broadcast with no
 * action is ignored. Otherwise a parcelable notification extra selects the storekeeper path, and
 * its absence selects the deal path. On open, each path launches the dispatch activity in a new
 * task and cancels its notification. On discard, it only cancels it. Deal notifications use id 1
 * and storekeeper notifications use id 2, so each path clears only its own.
 */
package com.dordaren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.dordaren.activities.consumer.others.DispatchActivity;
import com.dordaren.model.OneSignalNotification;
import com.dordaren.network.Mixpanel;
import com.dordaren.util.PreferencesUser;

public class NotificationActionReceiver extends BroadcastReceiver {

    private static final String TRACK_OPEN_NOTIFICATION = "A - Open notification";
    private static final String TRACK_DISCARD_NOTIFICATION = "A - Discard notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // This null check also protects manageStorekeeperNotification, which calls equals on the
        // action without checking it.
        if (intent.getAction() != null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            OneSignalNotification notification = intent.getParcelableExtra("parcelable_one_signal_notification");
            if (notification != null) {
                manageStorekeeperNotification(intent, context, notificationManager, notification);
            } else {
                manageDealNotification(intent, context, notificationManager);
            }
        }
    }

    /**
     * Sends an open or discard tracking event, then cancels notification 1. Any other action is
     * ignored without tracking or cancelling.
     */
    private void manageDealNotification(Intent intent, Context context, NotificationManagerCompat notificationManager) {
        if ("com.dordaren.intents.ACTION_NOTIFICATION_OPEN".equals(intent.getAction())) {
            Mixpanel.sendTracking(TRACK_OPEN_NOTIFICATION, null);
            Intent appIntent = new Intent(context, DispatchActivity.class);
            // A receiver's context is not an activity, so the launched activity needs a task of
            // its own.
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
            notificationManager.cancel(1);
        } else if ("com.dordaren.intents.ACTION_NOTIFICATION_DISCARD".equals(intent.getAction())) {
            Mixpanel.sendTracking(TRACK_DISCARD_NOTIFICATION, null);
            notificationManager.cancel(1);
        }
    }

    /**
     * On open, the notification's cart id is written under "cart_id_to_transit" before the
     * activity starts, so the value is in preferences by the time the dispatch activity runs.
     * Unlike the deal path, neither action sends a tracking event.
     */
    private void manageStorekeeperNotification(Intent intent, Context context, NotificationManagerCompat notificationManager, OneSignalNotification notification) {
        if (intent.getAction().equals("com.dordaren.intents.ACTION_NOTIFICATION_OPEN")) {
            PreferencesUser.setKeyToSharedPreferences(
                    "cart_id_to_transit", notification.getCartId());
            Intent appIntent = new Intent(context, DispatchActivity.class);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(appIntent);
            notificationManager.cancel(2);
        } else if (intent.getAction().equals("com.dordaren.intents.ACTION_NOTIFICATION_DISCARD")) {
            notificationManager.cancel(2);
        }
    }
}
