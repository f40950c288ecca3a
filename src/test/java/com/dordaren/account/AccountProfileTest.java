/*
 * Robolectric tests of the consumer profile screen, plus static helpers that the other tests in
 * this package call. signIn drives the launcher sign-in and waits until the serialized profile is
 * in preferences. open picks a drawer item and waits for the container fragment, saved parses the
 * stored profile back, and clockTick advances the main looper's clock. Each test signs in first,
 * opens the profile fragment, acts on its views and then polls stored state, toasts or dialogs
 * through waitUntil instead of sleeping.
 */
package com.dordaren.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.profile.ProfileFragment;
import com.dordaren.rest.models.ProfileModel;
import com.dordaren.util.CircleImageView;
import com.dordaren.util.PreferencesUser;
import com.google.android.material.navigation.NavigationView;
import com.lamudi.phonefield.PhoneEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


/** Profile; also the steps the other tests of this package share. */
public class AccountProfileTest extends AppRobolectric {

    /** Signs alice in with a stored mail session as the app re-opens it; waits for her saved profile. */
    static MainActivity signIn() {
        // The profile reaches preferences only after sign-in has returned, so the activity alone
        // does not yet carry the user's data.
        MainActivity main = signInFromLauncher(CONSUMER_MAIL, CONSUMER_PASSWORD).get();
        // Waiting for a non-empty serialized profile means later saved() calls and the drawer
        // header read server data, not an empty preference.
        waitUntil("the saved profile", () -> !PreferencesUser.getKeyFromSharedPreferences("com.model.profilemodel.serialized").isEmpty());
        return main;
    }


    /** Lets time pass for the libraries that wait on the clock (Picasso's batches). */
    static boolean clockTick() {
        // idleFor moves the paused main looper's clock forward 100 ms and runs whatever fell due.
        // Returning true lets this sit first in an && chain inside waitUntil, so every poll also
        // advances time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    /** Picks a drawer item as a tap would and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(MainActivity main, int item) {
        drawer(main, item);
        // The drawer's fragment transaction may not be committed when drawer returns, so this
        // waits until the container holds a fragment before reading it.
        waitUntil("the section", () -> main.getSupportFragmentManager().findFragmentById(R.id.container_fragment) != null);
        // The cast is unchecked; a caller expecting the wrong fragment type fails with a
        // ClassCastException where the result is assigned.
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /**
     * Turns the checked JSONException into an AssertionError so the stored profile can be read
     * inside waitUntil lambdas and assertions; an unparsable profile fails the test.
     */
    static ProfileModel saved() {
        try {
            return ProfileModel.getProfile();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void profileShowsAndSavesNamesAndPhone() {
        MainActivity main = signIn();
        ProfileFragment profile = open(main, R.id.navigation_profile);
        View view = profile.getView();
        EditText first = view.findViewById(R.id.edit_text_name_profile_fragment);
        assertEquals("Alice", first.getText().toString());
        assertEquals(CONSUMER_MAIL, ((TextView) view.findViewById(R.id.edit_text_mail_profile_fragment)).getText().toString());
        PhoneEditText phone = view.findViewById(R.id.phone_pet);
        // The field shows prefix and number joined, here +33 followed by 612345678.
        assertEquals("+33612345678", phone.getPhoneNumber());
        first.setText("Alicia");
        // Typed in national form with spaces; the save is expected to store prefix +33 and number
        // 698765432, with the leading 0 and the spaces dropped.
        phone.getEditText().setText("06 98 76 54 32");
        tap(view.findViewById(R.id.button_sav_profil));
        // Polls on the first name alone; once it has changed, the phone is read from the same
        // saved profile.
        waitUntil("the saved profile", () -> "Alicia".equals(saved().firstName));
        assertEquals("+33", saved().phone.internationalPrefix);
        assertEquals("698765432", saved().phone.number);
        // The drawer header shows first and last name joined by a space, so it must refresh after
        // the save.
        TextView header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.nav_header_name);
        assertEquals("Alicia Martin", header.getText().toString());
    }

    /** Both names are needed and a phone, when typed, must be valid; nothing is sent otherwise. */
    @Test
    public void incompleteProfileIsNotSent() throws Exception {
        MainActivity main = signIn();
        ProfileFragment profile = open(main, R.id.navigation_profile);
        View view = profile.getView();
        ((EditText) view.findViewById(R.id.edit_text_lastname_profile_fragment)).setText("");
        // First attempt, with the last name emptied; it must be refused.
        tap(view.findViewById(R.id.button_sav_profil));
        ((EditText) view.findViewById(R.id.edit_text_lastname_profile_fragment)).setText("Moreau");
        ((PhoneEditText) view.findViewById(R.id.phone_pet)).getEditText().setText("0612");
        // Second attempt: the last name is filled again, but "0612" is too short to be a valid
        // phone, so this must be refused as well.
        tap(view.findViewById(R.id.button_sav_profil));
        // Waits for the latest dialog, the progress one, to close, so any request the taps started
        // has finished before the server is checked.
        waitUntil("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Reads the profile straight from the server with a synchronous execute. "Martin" proves
        // that neither attempt was sent, since the second would have stored "Moreau".
        assertEquals("Martin", Application.getRestClient().getProfileService().getProfile().execute().body().lastName);
    }

    /** Fills the password dialog and presses Ok; returns the toast that follows. */
    private static String changePassword(ProfileFragment profile, String current, String next, String confirm) {
        // Clearing toasts first stops waitUntil from returning at once on the previous call's
        // toast when this helper runs several times in a row.
        ShadowToast.reset();
        tap(profile.getView().findViewById(R.id.button_change_password));
        // The latest alert dialog is the one the button tap just opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(next);
        ((EditText) dialog.findViewById(R.id.confirme_new_password)).setText(confirm);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordDialogMapsTheServerErrors() {
        MainActivity main = signIn();
        ProfileFragment profile = open(main, R.id.navigation_profile);
        // The empty case needs no server answer. The success case runs last because it changes the
        // password, after which CONSUMER_PASSWORD is no longer the current one.
        assertEquals(main.getString(R.string.error_field_empty), changePassword(profile, "", "newpass1", "newpass1"));
        assertEquals(main.getString(R.string.error_authentication_009), changePassword(profile, "wrong1", "newpass1", "newpass1"));
        assertEquals(main.getString(R.string.error_authentication_010), changePassword(profile, CONSUMER_PASSWORD, "newpass1", "newpass2"));
        assertEquals(main.getString(R.string.update_password_success), changePassword(profile, CONSUMER_PASSWORD, "newpass1", "newpass1"));
    }

    @Test
    public void cameraPictureIsUploadedAndShown() {
        // Both permissions are granted before the tap, so tapping the picture leads straight to
        // the camera intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = signIn();
        ProfileFragment profile = open(main, R.id.navigation_profile);
        CircleImageView picture = profile.getView().findViewById(R.id.picture_profile_fragment);
        tap(picture);
        // The picture tap must start an activity for result; its intent is taken here so the reply
        // can be matched to it.
        Intent camera = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        // A 40x30 red bitmap is returned in the "data" extra, where ACTION_IMAGE_CAPTURE places
        // its thumbnail when no output file is given.
        Shadows.shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // The stored picture URL changes to an uploaded one only after the server has accepted the
        // image.
        waitUntil("the uploaded picture saved", () -> saved().urlPicture.contains("/uploads/"));
        // the 40x30 shot goes up scaled to 1024 px wide and comes back through Picasso, which
        // batches its answers on the clock
        waitUntil("the picture shown", () -> clockTick() && picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 1024);
    }
}
