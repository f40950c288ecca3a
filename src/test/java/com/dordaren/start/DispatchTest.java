/*
 * Tests the launcher against the configured backend. It covers configuration messages that block
 * or merely notify, and how stored sessions, by mail and password or by Facebook, route to the
 * main screen or the slides. It also checks the toasts for a wrong password or an unreachable
 * server. Each test seeds shared preferences or the server's configuration before launch, because
 * the launcher reads them when it starts. The static helpers at the end are reused by the Facebook
 * sign-in tests.
 */
package com.dordaren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.others.ShowSlidesActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.reservations.SwipeViewReservationsFragment;
import com.dordaren.model.Session;
import com.dordaren.util.Configuration;
import com.dordaren.util.PreferencesUser;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import backend.BackendServer;

/** DispatchActivity, the launcher. */
public class DispatchTest extends AppRobolectric {

    /**
     * The Facebook SDK keeps its current token in static state, so it is cleared after each test
     * to keep one test's token out of the next.
     */
    @After
    public void forgetFacebookToken() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void blockMessageStaysAndLocationBecomesTheSessions() throws Exception {
        // The block text is put into the configuration the server hands out, before launch reads
        // it.
        configuration(backend).addProperty("block", "Maintenance until noon");
        storeMailSession(CONSUMER_MAIL, CONSUMER_PASSWORD);
        Activity dispatch = launch().get();
        waitUntil("the block dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance until noon", shadowOf(dialog).getMessage().toString());
        // The dialog is not cancelable and has no visible positive button, so it cannot be
        // dismissed and nothing further starts.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Waits half a second of real time so that any late answer would have had time to start a
        // screen before the check.
        waitUntil("a while", settle(500));
        assertNull(shadowOf(dispatch).getNextStartedActivity());
        // the configuration and the GPS fix are kept all the same
        assertEquals(Integer.valueOf(50), Configuration.GetMaxDistance());
        assertEquals(48.8566, Session.GetLocation().getLatitude(), 1e-6);
    }

    @Test
    public void notifyMessageLeadsOnAfterOk() throws Exception {
        configuration(backend).addProperty("notify", "New deals every morning");
        Activity dispatch = launch().get();
        waitUntil("the notify dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New deals every morning", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(dispatch).getNextStartedActivity());
        // click also idles the main looper, so the start posted by the OK button has happened
        // before follow runs.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ShowSlidesActivity.class, follow(dispatch).get().getClass());
    }

    @Test
    public void traderWithCartsToPickUpStartsOnReservations() {
        // With the tutorial marked as seen, a stored trader session goes straight to the main
        // screen.
        Session.setHasSeenTutorial();
        storeMailSession(TRADER_MAIL, TRADER_PASSWORD);
        ActivityController<? extends Activity> launcher = launch();
        MainActivity main = (MainActivity) follow(launcher.get()).get();
        assertEquals("s1", Session.getStoreId());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        assertTrue(String.valueOf(shown), shown instanceof SwipeViewReservationsFragment);

        // Back from the main screen shows the launcher again, which does not start it again
        launcher.pause().stop().restart().start().resume();
        waitUntil("a while", settle(500));
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void storedFacebookSessionSignsInAgain() {
        Session.setHasSeenTutorial();
        // The preferences hold an older token for this id; the SDK's current token for the same id
        // is the one that ends up in the session.
        PreferencesUser.SetBooleanFromSharedPreferences(Session.SHARED_PREFERENCES_IS_CONNECTED, true);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_FB_ID, "fb-42");
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_FB_TOKEN, "old-fb-token");
        // the SDK keeps its own token from the last run
        AccessToken.setCurrentAccessToken(facebookToken("fb-42", "fresh-fb-token"));
        Activity dispatch = launch().get();
        assertEquals(MainActivity.class, follow(dispatch).get().getClass());
        assertEquals("fresh-fb-token", Session.GetFbToken());
        // The session mail is the Facebook id at the placeholder domain.
        assertEquals("fb-42@facebook.app.example", Session.GetMail());
    }

    @Test
    public void storedFacebookSessionWithoutSdkTokenOpensTheSlides() {
        // The same Facebook id and token are stored, but with no SDK token and no connected flag,
        // so the launcher opens the slides.
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_FB_ID, "fb-42");
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_FB_TOKEN, "old-fb-token");
        assertEquals(ShowSlidesActivity.class, follow(launch().get()).get().getClass());
    }

    @Test
    public void wrongStoredPasswordShowsTheErrorAndTheSlides() {
        // The stored password no longer matches the account, so the sign-in at launch fails with
        // the authentication error.
        storeMailSession(CONSUMER_MAIL, "changed-elsewhere");
        Activity dispatch = launch().get();
        assertEquals(ShowSlidesActivity.class, follow(dispatch).get().getClass());
        assertEquals(string(R.string.error_authentication_002), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkFailureShowsItsToastAndTheSlides() {
        // Stopping the server before launch makes the launcher's requests fail at the network
        // level.
        backend.stop();
        Activity dispatch = launch().get();
        assertEquals(ShowSlidesActivity.class, follow(dispatch).get().getClass());
        assertEquals(string(R.string.error_network_problem), ShadowToast.getTextOfLatestToast());
    }

    // Helpers shared by the tests of this package

    static void storeMailSession(String mail, String password) {
        // These three preferences are what the launcher reads as a stored mail session.
        PreferencesUser.SetBooleanFromSharedPreferences(Session.SHARED_PREFERENCES_IS_CONNECTED, true);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_MAIL, mail);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_PASSWORD, password);
    }

    /**
     * Builds a token valid for an hour (3,600,000 ms from now), granting email and public_profile,
     * under the app id of the initialized SDK.
     */
    static AccessToken facebookToken(String userId, String token) {
        return new AccessToken(token, com.facebook.FacebookSdk.getApplicationId(), userId,
                Arrays.asList("email", "public_profile"), Collections.emptyList(), Collections.emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3_600_000L),
                new Date(), new Date(System.currentTimeMillis() + 3_600_000L));
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The backend stand-in's configuration object (served by GET /configuration). */
    static JsonObject configuration(BackendServer backend) throws Exception {
        // Reads the server's private mDb field and then its config field by reflection. Field.get
        // hands back the held reference, so the tests edit that object in place before launch.
        Field db = BackendServer.class.getDeclaredField("mDb");
        db.setAccessible(true);
        Object store = db.get(backend);
        Field config = store.getClass().getDeclaredField("config");
        config.setAccessible(true);
        return (JsonObject) config.get(store);
    }

    /** A tap, then the main looper runs what it posted (dialog buttons, ButterKnife's debounce). */
    static void click(View view) {
        // Fails the test if the view has no click listener, since performClick then returns false.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** A condition that holds once the given time has passed (lets late answers arrive). */
    static java.util.function.BooleanSupplier settle(long millis) {
        // The deadline is fixed when settle is called, not when the condition is first checked.
        long end = System.currentTimeMillis() + millis;
        return () -> System.currentTimeMillis() >= end;
    }
}
