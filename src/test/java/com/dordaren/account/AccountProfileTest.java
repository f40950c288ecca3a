package com.dordaren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.profile.ProfileFragment;
import com.dordaren.model.Session;
import com.dordaren.rest.models.ProfileModel;
import com.dordaren.util.CircleImageView;
import com.dordaren.util.PreferencesUser;
import com.google.android.material.navigation.NavigationView;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountProfileTest extends AppRobolectric {

    /** Signs in with a stored mail session as the app re-opens it, and waits for the saved profile. */
    static MainActivity signIn(String mail, String password) {
        // Butter Knife's click debounce waits for a main-looper message that Robolectric drops
        // at the end of a test; a test that ended right after a tap leaves it shut.
        try {
            java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Session.setHasSeenTutorial();
        PreferencesUser.SetBooleanFromSharedPreferences(Session.SHARED_PREFERENCES_IS_CONNECTED, true);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_MAIL, mail);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_PASSWORD, password);
        MainActivity main = (MainActivity) follow(launch().get()).get();
        waitUntil("the saved profile", () -> !PreferencesUser.getKeyFromSharedPreferences("com.model.profilemodel.serialized").isEmpty());
        return main;
    }

    /** A tap, then the main looper runs (Butter Knife re-opens its click debounce there). */
    static void tap(View view) {
        assertTrue(view.performClick());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass for the libraries that wait on the clock (Picasso's batches). */
    static boolean clockTick() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** Picks a drawer item as a tap would and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(MainActivity main, int item) {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        waitUntil("the section", () -> main.getSupportFragmentManager().findFragmentById(R.id.container_fragment) != null);
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    @Test
    public void profileShowsAndSavesNames() {
        MainActivity main = signIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        ProfileFragment profile = open(main, R.id.navigation_profile);
        EditText first = profile.getView().findViewById(R.id.edit_text_name_profile_fragment);
        assertEquals("Alice", first.getText().toString());
        assertEquals(CONSUMER_MAIL, ((TextView) profile.getView().findViewById(R.id.edit_text_mail_profile_fragment)).getText().toString());
        first.setText("Alicia");
        tap(profile.getView().findViewById(R.id.button_sav_profil));
        waitUntil("the saved name", () -> {
            try {
                return "Alicia".equals(ProfileModel.getProfile().firstName);
            } catch (Exception e) {
                return false;
            }
        });
        TextView header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.nav_header_name);
        assertEquals("Alicia Martin", header.getText().toString());
    }

    /** Fills the password dialog and presses Ok; returns the toast that follows. */
    private static String changePassword(MainActivity main, ProfileFragment profile, String current, String next, String confirm) {
        ShadowToast.reset();
        tap(profile.getView().findViewById(R.id.button_change_password));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(next);
        ((EditText) dialog.findViewById(R.id.confirme_new_password)).setText(confirm);
        tap(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordDialogMapsTheServerErrors() {
        MainActivity main = signIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        ProfileFragment profile = open(main, R.id.navigation_profile);
        assertEquals(main.getString(R.string.error_field_empty), changePassword(main, profile, "", "newpass1", "newpass1"));
        assertEquals(main.getString(R.string.error_authentication_009), changePassword(main, profile, "wrong1", "newpass1", "newpass1"));
        assertEquals(main.getString(R.string.error_authentication_010), changePassword(main, profile, CONSUMER_PASSWORD, "newpass1", "newpass2"));
        assertEquals(main.getString(R.string.update_password_success), changePassword(main, profile, CONSUMER_PASSWORD, "newpass1", "newpass1"));
    }

    @Test
    public void cameraPictureIsUploadedAndShown() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = signIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        ProfileFragment profile = open(main, R.id.navigation_profile);
        CircleImageView picture = profile.getView().findViewById(R.id.picture_profile_fragment);
        tap(picture);
        Intent camera = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        Shadows.shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitUntil("the uploaded picture saved", () -> {
            try {
                return ProfileModel.getProfile().urlPicture.contains("/uploads/");
            } catch (Exception e) {
                return false;
            }
        });
        // the 40x30 shot goes up scaled to 1024 px wide and comes back through Picasso, which
        // batches its answers on the clock
        waitUntil("the picture shown", () -> clockTick() && picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 1024);
    }
}
