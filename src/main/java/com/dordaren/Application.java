/*
 * Keeps process-wide state in static fields set once in onCreate: the application context, a
 * RestClient and an ErrorHelper, which the static helpers below read. At startup it also starts
 * the crash reporting, analytics, date-time, preferences, Facebook and push libraries. The helpers
 * cover logging out, logging, toasts, snackbars and runtime permission checks. Every static getter
 * returns null until onCreate has run.
 */
package com.dordaren;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;
import com.dordaren.activities.consumer.others.DispatchActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.RestClient;
import com.dordaren.util.ErrorHelper;
import com.dordaren.util.PreferencesUser;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Application extends MultiDexApplication {

    private static final String APPTAG = "Dordaren";
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not hold on to any screen.
     */
    private static Context mContext;
    private static RestClient mRestClient;
    private static ErrorHelper mErrorHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the RestClient and ErrorHelper are built because both take it, and
        // getContext() and the toast helpers read this same field.
        mContext = getApplicationContext();
        mRestClient = new RestClient(mContext);
        mErrorHelper = new ErrorHelper(mContext);

        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().build()).build());
        Mixpanel.init(this);
        JodaTimeAndroid.init(this);
        PreferencesUser.init(this);
        FacebookSdk.sdkInitialize(this);
        OneSignal.startInit(this).init();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Mixpanel.flush();
    }

    public static RestClient getRestClient() {
        return mRestClient;
    }

    public static ErrorHelper getErrorHelper() {
        return mErrorHelper;
    }

    /**
     * Shows a short reconnection-error toast first only when last is true, then sends a logout
     * request in the background, clears the local session and any Facebook login, and restarts the
     * app at DispatchActivity.
     */
    public static void logOut(boolean last) {
        if (last)
            Toast.makeText(getContext(), R.string.error_reconnection, Toast.LENGTH_SHORT).show();

        // Both callbacks are empty, so local logout goes ahead whether the server call succeeds,
        // fails or is still pending.
        mRestClient.getAuthService().logout().enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

        });

        // Runs right after enqueue rather than in a callback, so the local session is gone before
        // the server answers.
        Session.ClearSession();

        if(LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }

        // Together the three flags start DispatchActivity in a fresh task and drop the existing
        // back stack, so Back cannot return to signed-in screens. NEW_TASK is also needed because
        // the start comes from the application context, not an activity.
        Intent intent = new Intent(getContext(), DispatchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        System.gc();
    }

    /**
     * Logs at error level under the fixed APPTAG tag, whatever the message is.
     */
    public static void log(String value) {
        Log.e(APPTAG, value);
    }

    /**
     * Takes a string resource id; the Integer is unboxed to call the int overload, so a null
     * argument throws NullPointerException.
     */
    public static void makeToast(Integer value) {
        Toast.makeText(mContext, value, Toast.LENGTH_LONG).show();
    }

    public static void makeToast(String value) {
        Toast.makeText(mContext, value, Toast.LENGTH_LONG).show();
    }

    public static Context getContext() {
        return mContext;
    }

    public static void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Returns true only when both fine and coarse location are granted; if either is missing the
     * result is false.
     */
    public static synchronized boolean locationAllowed() {
        return !(ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }

    public static synchronized boolean cameraAllowed() {
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static synchronized boolean writeFilesAllowed() {
        return ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
