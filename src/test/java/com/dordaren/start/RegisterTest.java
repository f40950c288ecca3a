/*
 * Opens the register screen the way a user does (launcher, slides, register button) and submits
 * the form against the test backend. fill clears every field's error, types the four values and
 * presses the button, so each assertion sees only the errors of that submission. The tests check
 * field errors, the toasts for server refusals, the browser intent of the terms link, and the
 * session and screen after a successful registration.
 */
package com.dordaren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.dordaren.start.DispatchTest.click;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.register.RegisterActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.util.CartManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register from the slides. */
public class RegisterTest extends AppRobolectric {

    @Test
    public void registeringWithASponsorCodeOpensMain() {
        // A non-zero cart count beforehand shows that registering resets it to 0. Marking the
        // tutorial as seen keeps main from starting the tutorial on its first start.
        CartManager.getInstance().setCartCount(3);
        Session.setHasSeenTutorial();
        RegisterActivity register = registerScreen();
        fill(register, "New.User@Example.com", "sec1", "sec1", "BOBBY");
        assertEquals(MainActivity.class, follow(register).get().getClass());
        assertEquals("new.user@example.com", Session.GetMail());
        assertEquals(0, CartManager.getInstance().getCartCount());
    }

    @Test
    public void termsLinkOpensTheConfigurationsPage() {
        RegisterActivity register = registerScreen();
        click(register.findViewById(R.id.register_cgu_text));
        Intent browser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link points at the backend's /cgu page, so its host and port follow the server in
        // use.
        assertEquals("http://localhost:" + backend.getPort() + "/cgu", browser.getDataString());
    }

    @Test
    public void wrongFieldsAreRefusedOnTheScreen() {
        RegisterActivity register = registerScreen();
        // One submission with every field wrong: an empty mail, a three-letter password, two
        // passwords that differ and a three-letter sponsor code, each flagged on its own field.
        fill(register, "", "abc", "abd", "ALI");
        assertEquals(DispatchTest.string(R.string.error_invalid_email_adress), error(register, R.id.email_register));
        assertEquals("Le mot de passe doit contenir au moins 4 caractères", error(register, R.id.password_register));
        assertEquals(DispatchTest.string(R.string.error_mismatched_passwords), error(register, R.id.password_confirm_register));
        assertEquals(DispatchTest.string(R.string.error_sponsor_code_size), error(register, R.id.sponsor_code));

        // A mail without an @ is refused even when the passwords match, and an empty sponsor code
        // raises no error.
        fill(register, "alice(at)example.com", "secret1", "secret1", "");
        assertEquals(DispatchTest.string(R.string.error_invalid_email_adress), error(register, R.id.email_register));
        // Nothing reaches the server: after a pause there is still no toast and no new screen.
        waitUntil("a while", DispatchTest.settle(300));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void serverRefusalsShowTheirMessage() {
        RegisterActivity register = registerScreen();
        // The mail of an existing account is refused by the server with error 003. Next, a
        // five-letter sponsor code passes the length check on the screen but the server refuses it
        // with error 006.
        fill(register, CONSUMER_MAIL, "secret1", "secret1", "");
        waitUntil("the error", () -> DispatchTest.string(R.string.error_authentication_003).equals(ShadowToast.getTextOfLatestToast()));
        fill(register, "carol@example.com", "secret1", "secret1", "ZZZZZ");
        waitUntil("the error", () -> DispatchTest.string(R.string.error_authentication_006).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Session.IsSessionOpened());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * Launches, follows on to the slides, presses register and returns the activity that started.
     */
    private static RegisterActivity registerScreen() {
        Activity slides = follow(launch().get()).get();
        click(slides.findViewById(R.id.register));
        return (RegisterActivity) follow(slides).get();
    }

    private static void fill(RegisterActivity register, String mail, String password, String again, String sponsor) {
        // Old errors are cleared first so that any error seen after the click comes from this
        // submission.
        for (int id : new int[]{R.id.email_register, R.id.password_register, R.id.password_confirm_register, R.id.sponsor_code}) {
            ((EditText) register.findViewById(id)).setError(null);
        }
        ((EditText) register.findViewById(R.id.email_register)).setText(mail);
        ((EditText) register.findViewById(R.id.password_register)).setText(password);
        ((EditText) register.findViewById(R.id.password_confirm_register)).setText(again);
        ((EditText) register.findViewById(R.id.sponsor_code)).setText(sponsor);
        click(register.findViewById(R.id.action_button_register));
    }

    private static String error(RegisterActivity register, int id) {
        // String.valueOf turns a missing error into "null", so a field with no error fails the
        // comparison with a readable value instead of a NullPointerException.
        return String.valueOf(((EditText) register.findViewById(id)).getError());
    }
}
