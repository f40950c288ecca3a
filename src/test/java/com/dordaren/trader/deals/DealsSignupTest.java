/*
 * Covers a two-page trader sign-up opened from a consumer's drawer and the trader tutorial opened
 * from a trader's drawer. Helpers type into fields, read EditText errors and the ViewPager's
 * current page, and click buttons, then let pending work run. Errors are compared with string
 * resources, so the tests follow the validation rules rather than exact wording. A successful
 * sign-up ends in an AlertDialog whose positive button closes the screen, while a refused mail
 * shows a toast instead. The tutorial is stepped with each page's button plus a one-second looper
 * advance.
 */
package com.dordaren.trader.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.register.TraderSignupActivity;
import com.dordaren.activities.consumer.tutorials.TraderTutorialActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Trader sign-up (two steps) from a consumer's drawer, and the trader tutorial. */
public class DealsSignupTest extends AppRobolectric {

    @After
    public void idleMainLooper() {
        DealsListTest.idle();
    }

    private Activity openSignup() {
        MainActivity main = DealsListTest.signIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        DealsListTest.drawer(main, R.id.navigation_trader_signup);
        Activity signup = follow(main).get();
        assertEquals(TraderSignupActivity.class, signup.getClass());
        return signup;
    }

    private static String type(Activity a, int field, String text) {
        EditText edit = a.findViewById(field);
        edit.setText(text);
        // Returns the text read back, so a caller can see whether the field altered what was
        // typed.
        return edit.getText().toString();
    }

    private static CharSequence error(Activity a, int field) {
        // Null means no error is set on the field.
        return ((EditText) a.findViewById(field)).getError();
    }

    private static int page(Activity a) {
        // 0 is step one, 1 is step two.
        return ((ViewPager) a.findViewById(R.id.trader_signup_view_pager)).getCurrentItem();
    }

    private static void click(Activity a, int button) {
        a.findViewById(button).performClick();
        waitUntil("the click", () -> true);
    }

    @Test
    public void consumerSignsUpAStoreInTwoSteps() {
        Activity signup = openSignup();
        // step one comes filled from the session and the profile saved by MainActivity
        assertEquals(CONSUMER_MAIL, ((EditText) signup.findViewById(R.id.email_edit_text)).getText().toString());
        assertEquals("Alice", ((EditText) signup.findViewById(R.id.first_name_edit_text)).getText().toString());
        assertEquals("Martin", ((EditText) signup.findViewById(R.id.last_name_edit_text)).getText().toString());
        // Only the phone is not prefilled, so it must be typed before moving on.
        type(signup, R.id.phone_number_edit_text, "06 12 34 56 78");
        click(signup, R.id.next_button);
        assertEquals(1, page(signup));

        type(signup, R.id.store_name_edit_text, "Chez Alice");
        type(signup, R.id.postal_code_edit_text, "75004");
        type(signup, R.id.how_did_you_find_us_edit_text, "A friend");
        click(signup, R.id.validate_button);
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the sign-up screen.
        waitUntil("the screen closing", signup::isFinishing);
        // After sign-up, the session's access type becomes "no-cgu".
        assertEquals("no-cgu", Session.getAccessType());
    }

    @Test
    public void firstStepRefusesBadMailNamesAndPhones() {
        Activity signup = openSignup();
        // The last name keeps its prefilled value, so it alone should show no error.
        type(signup, R.id.email_edit_text, "");
        type(signup, R.id.first_name_edit_text, "");
        type(signup, R.id.phone_number_edit_text, "");
        click(signup, R.id.next_button);
        assertEquals(signup.getString(R.string.empty_email_first_step), error(signup, R.id.email_edit_text));
        assertEquals(signup.getString(R.string.empty_firstname_first_step), error(signup, R.id.first_name_edit_text));
        assertEquals(signup.getString(R.string.empty_phone_number_first_step), error(signup, R.id.phone_number_edit_text));
        assertNull(error(signup, R.id.last_name_edit_text));

        type(signup, R.id.email_edit_text, "alice@");
        type(signup, R.id.first_name_edit_text, "Alice");
        String invalidPhone = signup.getString(R.string.invalid_phone_number_first_step);
        // too short, then a French number of a kind the pattern refuses (08)
        for (String phone : new String[]{"061234567", "0812345678"}) {
            type(signup, R.id.phone_number_edit_text, phone);
            click(signup, R.id.next_button);
            assertEquals(phone, invalidPhone, error(signup, R.id.phone_number_edit_text));
        }
        // The email error comes from the last click: "alice@" has no domain.
        assertEquals(signup.getString(R.string.invalid_email_first_step), error(signup, R.id.email_edit_text));
        // Any error keeps the pager on step one.
        assertEquals(0, page(signup));

        type(signup, R.id.email_edit_text, "alice@example.com");
        // The international form with spaces passes, as does a valid mail.
        type(signup, R.id.phone_number_edit_text, "+33 6 12 34 56 78");
        click(signup, R.id.next_button);
        assertEquals(1, page(signup));
    }

    @Test
    public void secondStepChecksStoreNameAndPostalCode() {
        Activity signup = openSignup();
        // Everything else is prefilled from the session, so this click reaches step two.
        type(signup, R.id.phone_number_edit_text, "0612345678");
        click(signup, R.id.next_button);
        click(signup, R.id.validate_button);
        assertEquals(signup.getString(R.string.empty_store_name_second_step), error(signup, R.id.store_name_edit_text));
        assertEquals(signup.getString(R.string.empty_postal_code_second_step), error(signup, R.id.postal_code_edit_text));

        type(signup, R.id.store_name_edit_text, "Chez Alice");
        String invalid = signup.getString(R.string.invalid_postal_code_second_step);
        // Refused: four digits, a Corsican form with a letter other than the accepted one, and "F"
        // without the dash.
        for (String code : new String[]{"7500", "2C004", "F75001"}) {
            // Confirms the field left the code unchanged, so the refusal comes from validation and
            // not from an input filter.
            assertEquals(code, type(signup, R.id.postal_code_edit_text, code));
            click(signup, R.id.validate_button);
            assertEquals(code, invalid, error(signup, R.id.postal_code_edit_text));
        }
        // No refused code opened the confirmation.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Corsica and the "F-" form are accepted as typed
        type(signup, R.id.postal_code_edit_text, "F-2A004");
        click(signup, R.id.validate_button);
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Back on step two goes to step one; the screen stays
        ShadowDialog.getLatestDialog().dismiss();
        signup.onBackPressed();
        assertEquals(0, page(signup));
        assertFalse(signup.isFinishing());
    }

    @Test
    public void aMailThatAlreadyHasAStoreIsRefused() {
        Activity signup = openSignup();
        // This mail already owns a store, so the server refuses it at validation.
        type(signup, R.id.email_edit_text, TRADER_MAIL);
        type(signup, R.id.phone_number_edit_text, "0612345678");
        click(signup, R.id.next_button);
        type(signup, R.id.store_name_edit_text, "Second store");
        type(signup, R.id.postal_code_edit_text, "75004");
        click(signup, R.id.validate_button);
        // The refusal arrives as a toast, so the test waits for one instead of a dialog.
        waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(signup.getString(R.string.error_store_002), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(signup.isFinishing());
    }

    @Test
    public void traderTutorialHasSixPagesThenValidateCloses() {
        MainActivity main = DealsListTest.signIn(TRADER_MAIL, TRADER_PASSWORD);
        DealsListTest.drawer(main, R.id.navigation_trader_tutorial);
        Activity tutorial = follow(main).get();
        assertEquals(TraderTutorialActivity.class, tutorial.getClass());
        ViewPager pager = tutorial.findViewById(R.id.trader_tutorial_view_pager);
        // The tutorial's adapter holds six pages.
        assertEquals(6, pager.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // instantiateItem hands back the fragment for the current page, and the check below
            // relies on it.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            assertEquals(i, pager.getCurrentItem());
            if (i == 5) {
                assertEquals(tutorial.getString(R.string.trader_tutorial_part_six),
                        ((android.widget.TextView) page.getView().findViewById(R.id.trader_tutorial_text_view)).getText().toString());
            }
            // The page button moves the pager to the next page; on the last page it closes the
            // tutorial instead.
            page.getView().findViewById(R.id.trader_tutorial_button_image_view).performClick();
            // Moving the main looper clock forward one second runs delayed posts, such as the page
            // switch.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // The last click leaves the pager on page 5 and finishes the activity.
        assertEquals(5, pager.getCurrentItem());
        assertTrue(tutorial.isFinishing());
    }
}
