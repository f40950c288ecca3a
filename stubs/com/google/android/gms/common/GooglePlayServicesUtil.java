/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base). Play services is
 * a program installed on a device; Robolectric has none, so the real library would always answer
 * "missing". Here the services count as present (the stand-ins in this folder do their work), and
 * the error dialog still works for any code a caller passes.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /** The stand-ins serve every call, so the services are available. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, outdated or disabled services are what a user can fix by installing or enabling them. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A dialog telling the user about the error. There is no store to send the user to here, so its
     * only button cancels it, which reaches cancelListener as a back press would.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services cannot be used on this device (error " + errorCode + ").")
                .setOnCancelListener(cancelListener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }
}
