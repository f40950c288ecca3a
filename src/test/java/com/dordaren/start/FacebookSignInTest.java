/*
 * Tests Facebook sign-in from the slides screen by answering the Facebook SDK's own login request.
 * A first sign-in opens the sponsor code dialog, and a returning user goes straight to the main
 * screen. The sponsor code is checked locally for size and then by the server, and a cancelled
 * sign-in shows an error toast. facebookSignsIn presses the button, takes the start-for-result
 * request that Robolectric recorded, builds the SDK's success result from it and delivers that
 * back to the slides.
 */
package com.dordaren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordaren.start.DispatchTest.click;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.others.ShowSlidesActivity;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.DialogFragmentSponsorCode;
import com.dordaren.model.Session;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * Sign in with Facebook from the slides. The Facebook sign-in service (FacebookActivity, which
 * the SDK starts for a result) is the host's part here: the test answers it with a signed-in token.
 */
public class FacebookSignInTest extends AppRobolectric {

    /**
     * The SDK token is static, so it is reset after each test.
     */
    @After
    public void forgetFacebookToken() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void firstSignInAsksASponsorCodeThenReturningUsersGoStraightIn() throws Exception {
        // With the tutorial marked as seen, the slides are reached only because no session is
        // stored.
        Session.setHasSeenTutorial();
        ShowSlidesActivity slides = slides();
        facebookSignsIn(slides, "fb-7");
        DialogFragmentSponsorCode dialog = sponsorDialog(slides);
        assertEquals("fb-7", Session.GetFbId());
        // Tapping this option leaves the code out and lets the new user into the main screen.
        click(dialog.getView().findViewById(R.id.sponsor_write_pass));
        assertEquals(MainActivity.class, follow(slides).get().getClass());

        // The same Facebook id signs in again after the SDK token was dropped. This time no
        // sponsor dialog is added, because the account already exists.
        AccessToken.setCurrentAccessToken(null); // signed out of Facebook since
        ShowSlidesActivity again = slides();
        facebookSignsIn(again, "fb-7");
        assertEquals(MainActivity.class, follow(again).get().getClass());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("share_dialog"));
    }

    @Test
    public void sponsorCodeIsCheckedForItsSizeThenByTheServer() throws Exception {
        ShowSlidesActivity slides = slides();
        facebookSignsIn(slides, "fb-8");
        DialogFragmentSponsorCode dialog = sponsorDialog(slides);
        EditText code = dialog.getView().findViewById(R.id.sponsor_code);

        // A three-letter code fails the local size check and sets the field error without waiting
        // on anything.
        code.setText("ALI");
        click(dialog.getView().findViewById(R.id.sponsor_write_validate));
        assertEquals(DispatchTest.string(R.string.error_sponsor_code_size), String.valueOf(code.getError()));

        code.setText("ZZZZZ");
        click(dialog.getView().findViewById(R.id.sponsor_write_validate));
        // Five letters pass the size check, but the server refuses the unknown code; the error
        // comes back asynchronously and nothing starts.
        waitUntil("the server's refusal", () -> DispatchTest.string(R.string.error_authentication_006).equals(String.valueOf(code.getError())));
        assertNull(shadowOf(slides).getNextStartedActivity());

        // A known code padded with spaces and in lower case is accepted.
        code.setText(" alice ");
        click(dialog.getView().findViewById(R.id.sponsor_write_validate));
        assertEquals(MainActivity.class, follow(slides).get().getClass());
    }

    @Test
    public void cancelledFacebookSignInShowsItsToast() {
        ShowSlidesActivity slides = slides();
        ShadowActivity.IntentForResult request = pressFacebookButton(slides);
        // The SDK's request is answered as canceled with no data.
        shadowOf(slides).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(DispatchTest.string(R.string.error_facebook), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(slides).getNextStartedActivity());
    }

    private static ShowSlidesActivity slides() {
        // Launches and casts the screen the launcher started to the slides.
        return (ShowSlidesActivity) follow(launch().get()).get();
    }

    /** The Facebook button starts the SDK's sign-in screen for a result. */
    private static ShadowActivity.IntentForResult pressFacebookButton(ShowSlidesActivity slides) {
        // Robolectric records a start for result in both lists of started intents. The plain entry
        // is taken as well, so later getNextStartedActivity checks see only newer starts.
        click(slides.findViewById(R.id.loggin_facebook_button));
        ShadowActivity.IntentForResult request = shadowOf(slides).getNextStartedActivityForResult();
        shadowOf(slides).getNextStartedActivity(); // the same start, as the list of plain starts has it
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** Plays the sign-in service: it answers the SDK's request with a token for the user. */
    static void facebookSignsIn(ShowSlidesActivity slides, String userId) throws Exception {
        ShadowActivity.IntentForResult request = pressFacebookButton(slides);
        // The SDK puts its login request in this bundle of the intent, and the result has to be
        // built from that same request object.
        Bundle extras = request.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Object loginRequest = extras.getParcelable("request");
        // The SDK builds its answers with a factory it keeps to its own package
        Class<?> resultType = Class.forName("com.facebook.login.LoginClient$Result");
        Method tokenResult = resultType.getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Parcelable result = (Parcelable) tokenResult.invoke(null, loginRequest,
                DispatchTest.facebookToken(userId, "token-of-" + userId));
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", result);
        // Delivers the answer to the slides under the request's own intent, so the SDK matches it
        // to its pending login.
        shadowOf(slides).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    static DialogFragmentSponsorCode sponsorDialog(FragmentActivity activity) {
        // Waits because the dialog is added only after the sign-in answer has been processed.
        waitUntil("the sponsor code dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("share_dialog") != null);
        DialogFragmentSponsorCode dialog = (DialogFragmentSponsorCode) activity.getSupportFragmentManager().findFragmentByTag("share_dialog");
        // Checks that the dialog is actually showing, not just added to the fragment manager.
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }
}
