package com.dordaren.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dordaren.consumer.R;
import com.dordaren.model.OneSignalNotification;
import com.dordaren.receivers.NotificationActionReceiver;
import com.dordaren.util.Intents;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

/**
 * Where OneSignal hands each received push to the app (its notification extender service,
 * declared in the manifest). A push about a store's order carries its cart id in the additional
 * data ("cartId", with "storeId", "employeeId", "consumerId", "page", "type"): it becomes the
 * storekeeper notification (id 2), whose open and discard actions go to NotificationActionReceiver
 * with the OneSignalNotification. Any other push is left to OneSignal's own display.
 */
public class StorekeeperNotificationExtenderService extends NotificationExtenderService {

    /**
     * Id NotificationActionReceiver cancels for storekeeper notifications.
     */
    private static final int STOREKEEPER_NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "storekeeper_orders";
    private static final String EXTRA_NOTIFICATION = "parcelable_one_signal_notification";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        OSNotificationPayload payload = receivedResult.payload;
        JSONObject data = payload != null ? payload.additionalData : null;
        if (data == null || TextUtils.isEmpty(data.optString("cartId", ""))) {
            return false;
        }
        showStorekeeperNotification(new OneSignalNotification(data), payload.title, payload.body);
        return true;
    }

    private void showStorekeeperNotification(OneSignalNotification notification, String title, String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.storekeeper_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }

        PendingIntent openIntent = actionIntent(Intents.ACTION_NOTIFICATION_OPEN, notification, 2);
        PendingIntent discardIntent = actionIntent(Intents.ACTION_NOTIFICATION_DISCARD, notification, 3);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_deals_icon)
                .setContentTitle(!TextUtils.isEmpty(title) ? title : getString(R.string.app_name))
                .setContentText(!TextUtils.isEmpty(body) ? body : getString(R.string.storekeeper_new_order_text))
                .setContentIntent(openIntent)
                .setDeleteIntent(discardIntent)
                .addAction(0, getString(R.string.check_deals_action_open), openIntent)
                .addAction(0, getString(R.string.check_deals_action_discard), discardIntent)
                .setAutoCancel(true);

        NotificationManagerCompat.from(this).notify(STOREKEEPER_NOTIFICATION_ID, builder.build());
    }

    /**
     * A broadcast to NotificationActionReceiver carrying the notification; the request codes keep
     * these apart from the deal notification's (0 and 1).
     */
    private PendingIntent actionIntent(String action, OneSignalNotification notification, int requestCode) {
        Intent intent = new Intent(this, NotificationActionReceiver.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, requestCode, intent, flags);
    }
}
