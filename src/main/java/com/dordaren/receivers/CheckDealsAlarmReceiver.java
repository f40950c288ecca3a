/*
 * Turns an alarm broadcast into a start of the deals-checking service, passing on the alarm type
 * extra when the broadcast has one.
 */
package com.dordaren.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordaren.services.CheckDealsAroundService;

public class CheckDealsAlarmReceiver extends BroadcastReceiver {

    /* Constants */
    @SuppressWarnings("unused")
    private static final String TAG = CheckDealsAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, CheckDealsAroundService.class);
        // The extra is copied only when present, so the service intent never carries the 0
        // fallback of getIntExtra as if it were a real alarm type.
        if(intent.hasExtra("com.dordaren.alarm_type")){
            serviceIntent.putExtra("com.dordaren.alarm_type",
                    intent.getIntExtra("com.dordaren.alarm_type", 0));
        }

        context.startService(serviceIntent);
    }
}
