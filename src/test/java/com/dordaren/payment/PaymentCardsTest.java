/*
 * Drives the payment-cards screen end to end under Robolectric. One test signs a consumer in,
 * opens the cards entry of the drawer, adds a card through the add-payment form, checks how the
 * saved card is displayed, and removes it again. A second test feeds the same form a run of bad
 * inputs and checks the toast each one produces. The package-visible static helpers (typing a
 * card, handing a result back, visibility and text lookups, the loaded check) are reused by the
 * cart payment tests.
 */
package com.dordaren.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.payment.AddPaymentMethodActivity;
import com.dordaren.consumer.R;
import com.lamudi.phonefield.PhoneEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cards screen of the drawer, adding a card through the payment SDK, removing it. */
public class PaymentCardsTest extends AppRobolectric {

    /**
     * Fills the card form by child position: index 0 takes the number, 1 the expiry and 2 the CVV.
     * It depends on the form keeping those three EditTexts first and in that order; any other
     * layout makes a cast fail or puts text in the wrong field.
     */
    static void typeCard(Activity add, String number, String expiry, String cvv) {
        CreditCardForm form = add.findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText(number);
        ((EditText) form.getChildAt(1)).setText(expiry);
        ((EditText) form.getChildAt(2)).setText(cvv);
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        // The result code and data recorded on the finished screen are passed to the caller's
        // onActivityResult, paired with the intent that started it, since the test has to deliver
        // them between the two activities itself.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Returns false both when the id is not in the current layout and when the view exists but it
     * or an ancestor is not visible.
     */
    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The cards screen's loading dialog is gone. */
    static boolean cardsLoaded(Activity activity) {
        // Requiring the no-cards view in the layout tells the cards screen apart from whatever
        // fragment was shown before. The latest dialog is taken to be that screen's loading
        // dialog.
        return activity.findViewById(R.id.no_cards_tv) != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass such as an EditText.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addThenRemoveCard() {
        // The consumer starts with no registered card, so the cards screen first shows the empty
        // prompt with its add button.
        MainActivity main = signInConsumer();
        drawer(main, R.id.navigation_payment_method);
        waitUntil("the no-card prompt", () -> cardsLoaded(main) && shown(main, R.id.no_cards_tv) && shown(main, R.id.add_btn));

        tap(main.findViewById(R.id.add_btn));
        Activity add = follow(main).get();
        assertEquals(AddPaymentMethodActivity.class, add.getClass());
        // The form arrives pre-filled from the signed-in profile: the last name, and the phone
        // number in international form.
        assertEquals("Martin", text(add, R.id.last_name_et));
        assertEquals("+33612345678", ((PhoneEditText) add.findViewById(R.id.phone_pet)).getPhoneNumber());
        // The number is typed with spaces; the masked display checked later shows it without them.
        typeCard(add, "4970 1000 0000 0154", "12/30", "123");
        tap(add.findViewById(R.id.validate_btn));
        // isFinishing turns true once the screen calls finish after registering. The OK result
        // code then tells success apart from a cancel.
        waitUntil("the card registered", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        returnResult(add, main);
        waitUntil("the card shown", () -> shown(main, R.id.credit_card_ccv) && shown(main, R.id.remove_btn));
        assertFalse(shown(main, R.id.no_cards_tv));
        // The card view shows the first six and last four digits with X in between. textShown
        // searches the whole card view because the number and expiry sit in nested children.
        assertTrue(textShown(main.findViewById(R.id.credit_card_ccv), "497010XXXXXX0154"));
        assertTrue(textShown(main.findViewById(R.id.credit_card_ccv), "12/30"));

        tap(main.findViewById(R.id.remove_btn));
        // Removal first asks for confirmation, and only the positive button of the latest alert
        // triggers it.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the no-card prompt again", () -> shown(main, R.id.no_cards_tv));
        assertEquals(main.getString(R.string.payment_methods_card_removed_message), ShadowToast.getTextOfLatestToast());
    }

    /** The form's checks, in order, each stopping the registration before any call. */
    @Test
    public void cardFormChecks() {
        // Started directly with an empty last name and phone, so each check below still has a
        // field left to fail on.
        Activity add = start(AddPaymentMethodActivity.newStartIntent(RuntimeEnvironment.getApplication(), "", "Zoe", "", "z.1@facebook.app.example")).get();
        // A Facebook account's placeholder mail is asked for again
        assertTrue(shown(add, R.id.email_et));
        // Each row holds the mail, card number, expiry, CVV, last name, phone digits and expected
        // message id as text. A row fixes the previous row's failure and breaks the next check, so
        // the order matters: row 2 has a valid mail but a changed last digit, row 3 restores the
        // number and gives a past expiry.
        String[][] steps = {
                {"not-a-mail", "4970100000000154", "12/30", "123", "", "", String.valueOf(R.string.add_payment_method_invalid_email)},
                {"zoe@example.com", "4970100000000155", "12/30", "123", "", "", String.valueOf(R.string.add_payment_method_invalid_credit_cart)},
                {"zoe@example.com", "4970100000000154", "01/20", "123", "", "", String.valueOf(R.string.add_payment_method_invalid_credit_cart)},
                {"zoe@example.com", "4970100000000154", "12/30", "12", "", "", String.valueOf(R.string.add_payment_method_invalid_credit_cart)},
                {"zoe@example.com", "4970100000000154", "12/30", "123", "", "", String.valueOf(R.string.add_payment_method_missing_lastname)},
                {"zoe@example.com", "4970100000000154", "12/30", "123", "Petit", "0612", String.valueOf(R.string.add_payment_method_invalid_phone_number)},
        };
        // The same screen is reused across rows, so every field is set again on each pass.
        for (String[] step : steps) {
            ((EditText) add.findViewById(R.id.email_et)).setText(step[0]);
            typeCard(add, step[1], step[2], step[3]);
            ((EditText) add.findViewById(R.id.last_name_et)).setText(step[4]);
            ((PhoneEditText) add.findViewById(R.id.phone_pet)).getEditText().setText(step[5]);
            tap(add.findViewById(R.id.validate_btn));
            // The string id was stored as text in the row, so it is parsed back into the int
            // resource id before the lookup.
            assertEquals(add.getString(Integer.parseInt(step[6])), ShadowToast.getTextOfLatestToast());
            // A showing dialog here would mean the form went past validation to the registration
            // step.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Depth-first walk over the view tree for a visible TextView whose text matches exactly. It
     * returns at the first match and returns false when no descendant matches.
     */
    private static boolean textShown(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (textShown(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
