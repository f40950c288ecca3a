/*
 * Reaches the log-in screen through the launcher and the slides, types a mail and a password and
 * presses the button, then checks where that leads. The tests cover main with its cart counter,
 * toasts for refused input, the server dialog of debuggable builds, and the forgot-password
 * screen. loginScreen and signIn are shared with other tests. signIn only types and clicks, so
 * callers must wait for whatever the server answers.
 */
package com.dordaren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.dordaren.start.DispatchTest.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.login.LoginActivity;
import com.dordaren.activities.consumer.others.ForgotPasswordActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.util.CartManager;
import com.dordaren.util.Configuration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Sign in by mail (with its debug dialog) and forgot password. */
public class SignInTest extends AppRobolectric {

    @Test
    public void mailSignInOpensMainWithTheCartCount() {
        // The counter starts at 0 and must reach 1, so its value is read back after signing in.
        CartManager.getInstance().setCartCount(0);
        Session.setHasSeenTutorial();
        LoginActivity login = loginScreen();
        signIn(login, CONSUMER_MAIL, CONSUMER_PASSWORD);
        MainActivity main = (MainActivity) follow(login).get();
        assertTrue(Session.IsSessionOpened());
        TextView counter = main.findViewById(R.id.actionbar_notifcation_textview);
        waitUntil("the cart count", () -> "1".equals(counter.getText().toString()));
    }

    @Test
    public void blankFieldsAndAWrongPasswordAreRefused() {
        LoginActivity login = loginScreen();
        // A mail of one space counts as blank, and blank input is refused on the spot: the toast
        // is read at once, without waiting.
        signIn(login, " ", "");
        assertEquals("Merci de renseigner votre adresse e-mail et votre mot de passe.", ShadowToast.getTextOfLatestToast());

        // A wrong password needs the server's answer, so the test waits for error 002 and then
        // checks that no screen followed.
        signIn(login, CONSUMER_MAIL, "wrong-one");
        waitUntil("the error", () -> DispatchTest.string(R.string.error_authentication_002).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Session.IsSessionOpened());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void debugDialogSendsTheRequestsToItsServer() throws Exception {
        // A second backend that the dialog can point the app at.
        BackendServer other = BackendServer.start(0);
        try {
            LoginActivity login = loginScreen();
            signIn(login, "DebugOptimiam1234", ""); // a release build only tries to sign in
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // Without the debuggable flag, the special user name is just a sign-in with no
            // password.
            assertEquals("Merci de renseigner votre mot de passe.", ShadowToast.getTextOfLatestToast());

            // Setting FLAG_DEBUGGABLE on the running app's ApplicationInfo makes the same input
            // open the server dialog.
            login.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debug build
            signIn(login, "DebugOptimiam1234", "");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            EditText server = dialog.findViewById(R.id.url_dialog_debug);
            EditText port = dialog.findViewById(R.id.port_dialog_debug);

            server.setText(""); // refused: debug mode goes off whatever the switch says
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertFalse(Configuration.IsModeDebug());

            // The next attempt turns the switch on and points server and port at the second
            // backend, which turns debug mode on and stores that port.
            signIn(login, "DebugOptimiam1234", "");
            ((Switch) dialog.findViewById(R.id.switch_dialog_debug)).setChecked(true);
            server.setText("localhost");
            port.setText(String.valueOf(other.getPort()));
            click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(Configuration.IsModeDebug());
            assertEquals(String.valueOf(other.getPort()), Configuration.GetCustomPort());

            backend.stop(); // only the server of the dialog answers now
            signIn(login, CONSUMER_MAIL, CONSUMER_PASSWORD);
            // Reaching main with the first backend stopped shows that requests go to the server
            // chosen in the dialog.
            assertEquals(MainActivity.class, follow(login).get().getClass());
        } finally {
            // Stops the second server even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void forgotPasswordSendsTheMailAndCloses() {
        LoginActivity login = loginScreen();
        click(login.findViewById(R.id.lostpassword));
        Activity forgot = follow(login).get();
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        EditText mail = forgot.findViewById(R.id.mail_lost_password_activity);

        // An unknown mail gets error 012 and the screen stays open. A known mail closes the screen
        // and shows the confirmation toast.
        mail.setText("nobody@example.com");
        click(forgot.findViewById(R.id.button_lost_password_activity));
        waitUntil("the error", () -> DispatchTest.string(R.string.error_authentication_012).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());

        mail.setText(CONSUMER_MAIL);
        click(forgot.findViewById(R.id.button_lost_password_activity));
        waitUntil("the screen to close", forgot::isFinishing);
        assertEquals(DispatchTest.string(R.string.forgot_ok), ShadowToast.getTextOfLatestToast());
    }

    /** The launcher, the slides, then their log-in button. */
    static LoginActivity loginScreen() {
        Activity slides = follow(launch().get()).get();
        click(slides.findViewById(R.id.login));
        return (LoginActivity) follow(slides).get();
    }

    /**
     * Types both fields and presses the button without waiting, so callers wait for toasts or
     * screens themselves.
     */
    static void signIn(LoginActivity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(mail);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login.findViewById(R.id.action_button));
    }
}
