package com.dordaren.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.receivers.NotificationActionReceiver;
import com.dordaren.rest.models.DealLiteModel;
import com.dordaren.util.Intents;
import com.dordaren.util.LocationHelper;
import com.dordaren.util.NotificationHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit2.Response;

/**
 * Started by CheckDealsAlarmReceiver: asks for the deals around the user's last known location
 * within the user's maximum distance and, when there are some, posts the deal notification (id 1)
 * with open and discard actions handled by NotificationActionReceiver. The text favours the
 * user's favourite stores when one of them has a deal.
 */
public class CheckDealsAroundService extends IntentService {

    private static final String TAG = CheckDealsAroundService.class.getSimpleName();

    /**
     * Id NotificationActionReceiver cancels for deal notifications.
     */
    private static final int DEAL_NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "deals_around";

    public CheckDealsAroundService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The alarm type (CheckDealsAlarmHelper.EXTRA_ALARM_TYPE) is the alarm's slot, 0 to 3, and
        // every slot checks alike; with notifications off no alarm is left scheduled.

        // The deals service needs a signed-in user.
        if (!Session.IsSessionOpened()) {
            return;
        }

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Already on the service's worker thread, so the call runs synchronously.
            Response<ArrayList<DealLiteModel>> response = Application.getRestClient().getUserDealService()
                    .getDealsLite(LocationHelper.buildPipedLocation(), LocationHelper.getStrDistanceMax(), version)
                    .execute();

            if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                showDealsNotification(hasFavouriteStore(response.body()));
            }
        } catch (IOException | RuntimeException e) {
            Application.log(TAG + ": " + e);
        }
    }

    private static boolean hasFavouriteStore(ArrayList<DealLiteModel> deals) {
        for (DealLiteModel deal : deals) {
            if (deal != null && deal.getStore() != null && deal.getStore().getFavourite()) {
                return true;
            }
        }
        return false;
    }

    private void showDealsNotification(boolean isAFavourite) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.check_deals_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        PendingIntent openIntent = actionIntent(Intents.ACTION_NOTIFICATION_OPEN, 0);
        PendingIntent discardIntent = actionIntent(Intents.ACTION_NOTIFICATION_DISCARD, 1);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_deals_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(NotificationHelper.getMessage(this, new DateTime(), isAFavourite))
                .setContentIntent(openIntent)
                .setDeleteIntent(discardIntent)
                .addAction(0, getString(R.string.check_deals_action_open), openIntent)
                .addAction(0, getString(R.string.check_deals_action_discard), discardIntent)
                .setAutoCancel(true);

        NotificationManagerCompat.from(this).notify(DEAL_NOTIFICATION_ID, builder.build());
    }

    /**
     * A broadcast to NotificationActionReceiver with the given action; the request code keeps the
     * two PendingIntents apart.
     */
    private PendingIntent actionIntent(String action, int requestCode) {
        Intent intent = new Intent(this, NotificationActionReceiver.class);
        intent.setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(this, requestCode, intent, flags);
    }
}
