package com.dordaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;


import com.dordaren.util.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's Robolectric tests: the backend stand-in runs in-process on the port that
 * R.string.api_dordaren_url names, fresh from its seed for every test; Robolectric has already
 * created com.dordaren.Application from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRobolectric {

    public static final String CONSUMER_MAIL = "alice@example.com";
    public static final String CONSUMER_PASSWORD = "alice123";
    public static final String TRADER_MAIL = "bob@example.com";
    public static final String TRADER_PASSWORD = "bob12345";

    protected BackendServer backend;

    /** The device: location granted and known (Paris, near the seeded stores). */
    @Before
    public void placeDeviceInParis() throws Exception {
        placeDevice();
        // ButterKnife re-enables taps through a main-looper message that an ended test may have
        // dropped: every test starts with taps enabled, as a fresh process does.
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // Likewise the process-wide singletons start afresh (Picasso's threads end with a test).
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        setStatic(com.dordaren.util.CartManager.class, "sInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void placeDevice() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = app.getSystemService(android.location.LocationManager.class);
        android.location.Location paris = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        paris.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(manager).simulateLocation(paris);
    }

    @Before
    public void startBackend() throws Exception {
        // -Dbackend.port=N runs a second build beside another one; the app then reaches it
        // through its own debug-server setting (SessionInterceptor).
        int port = Integer.getInteger("backend.port", BackendServer.DEFAULT_PORT);
        backend = BackendServer.start(port);
        if (port != BackendServer.DEFAULT_PORT) {
            Configuration.SetModeDebug(true);
            Configuration.SetCustomServer("localhost");
            Configuration.SetCustomPort(String.valueOf(port));
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A stored mail session, as an earlier sign-in leaves it (the user tutorial already seen),
     * re-opened by the app's start from the launcher up to MainActivity.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<com.dordaren.activities.consumer.others.MainActivity> signInFromLauncher(String mail, String password) {
        com.dordaren.model.Session.setHasSeenTutorial();
        com.dordaren.util.PreferencesUser.SetBooleanFromSharedPreferences(com.dordaren.model.Session.SHARED_PREFERENCES_IS_CONNECTED, true);
        com.dordaren.util.PreferencesUser.setKeyToSharedPreferences(com.dordaren.model.Session.SHARED_PREFERENCES_MAIL, mail);
        com.dordaren.util.PreferencesUser.setKeyToSharedPreferences(com.dordaren.model.Session.SHARED_PREFERENCES_PASSWORD, password);
        return (ActivityController<com.dordaren.activities.consumer.others.MainActivity>) follow(launch().get());
    }

    /** alice's stored mail session, re-opened from the launcher. */
    public static com.dordaren.activities.consumer.others.MainActivity signInConsumer() {
        return signInFromLauncher(CONSUMER_MAIL, CONSUMER_PASSWORD).get();
    }

    /** Chooses a drawer item as a tap on it does; then the main looper runs. */
    public static void drawer(com.dordaren.activities.consumer.others.MainActivity main, int item) {
        ((com.google.android.material.navigation.NavigationView) main.findViewById(com.dordaren.consumer.R.id.navigation_view))
                .getMenu().performIdentifierAction(item, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap; then the main looper runs, as between two taps (ButterKnife lifts its debounce there). */
    public static void tap(android.view.View view) {
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app has no REST call in flight and their answers are handled. */
    public static void waitForNetwork() {
        okhttp3.Dispatcher dispatcher;
        try {
            java.lang.reflect.Field retrofit = com.dordaren.rest.RestClient.class.getDeclaredField("mRetrofit");
            retrofit.setAccessible(true);
            dispatcher = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(Application.getRestClient())).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil("the app's REST calls", () -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the launcher icon starts, from the manifest. */
    public static ActivityController<? extends Activity> launch() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A copy of an intent or a saved state as Android hands it on: through a Parcel. */
    public static <T extends android.os.Parcelable> T parcelled(T value, android.os.Parcelable.Creator<T> creator) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Waits for the activity to start another one of the app and gives its intent. */
    public static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(), () -> {
            next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            // system screens (permission prompts, choosers) have no component of the app
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits for the activity to start another one and starts it. */
    public static ActivityController<? extends Activity> follow(Activity from) {
        return start(waitForStart(from));
    }
}
