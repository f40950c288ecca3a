package com.dordaren.services;

import android.app.NotificationManager;
import android.os.Bundle;
import android.text.TextUtils;


import com.dordaren.consumer.R;
import com.dordaren.model.OneSignalNotification;
import com.dordaren.util.NotificationHelper;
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

    /**
     * The request codes (2 and 3) keep its actions apart from the deal notification's (0 and 1).
     */
    private void showStorekeeperNotification(OneSignalNotification notification, String title, String body) {
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_NOTIFICATION, notification);
        NotificationHelper.showWithActions(this, CHANNEL_ID, R.string.storekeeper_channel_name,
                NotificationManager.IMPORTANCE_HIGH, STOREKEEPER_NOTIFICATION_ID,
                !TextUtils.isEmpty(title) ? title : getString(R.string.app_name),
                !TextUtils.isEmpty(body) ? body : getString(R.string.storekeeper_new_order_text), extras, 2);
    }
}
