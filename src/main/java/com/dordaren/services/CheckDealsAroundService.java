package com.dordaren.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;


import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.rest.models.DealLiteModel;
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
        NotificationHelper.showWithActions(this, CHANNEL_ID, R.string.check_deals_channel_name,
                NotificationManager.IMPORTANCE_DEFAULT, DEAL_NOTIFICATION_ID, getString(R.string.app_name),
                NotificationHelper.getMessage(this, new DateTime(), isAFavourite), new Bundle(), 0);
    }
}
