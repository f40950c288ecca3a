/*
 * Covers the pickup screen, where a confirmed cart is validated by typing the store's four-digit
 * code. validationScreen reaches it through the real path, from the bakery footer on the orders
 * page, and returns the controller so a test can also drive the activity's lifecycle. codeDialog
 * and typeCode then open the code dialog once and submit a code through it. A correct code
 * finishes the screen and starts the bill; a wrong or empty one keeps the dialog open; a PAID
 * cart, started from a hand-built intent, has no code entry at all.
 */
package com.dordaren.orders;

import static com.dordaren.orders.OrdersCartTest.BAKERY;
import static com.dordaren.orders.OrdersCartTest.cart;
import static com.dordaren.orders.OrdersCartTest.click;
import static com.dordaren.orders.OrdersCartTest.footer;
import static com.dordaren.orders.OrdersCartTest.openOrders;
import static com.dordaren.orders.OrdersCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.bill.BillActivity;
import com.dordaren.activities.consumer.cart.CartValidationActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.util.CartManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Pickup validation of a confirmed cart with the store's four-digit code. */
@Config(qualifiers = "w411dp-h1400dp")
public class OrdersValidationTest extends AppRobolectric {

    /** The confirmed seeded cart (c2, one croissant box at the bakery) opened from the cart's validate button. */
    static Activity openValidation() {
        return validationScreen().get();
    }

    static ActivityController<? extends Activity> validationScreen() {
        MainActivity main = signInConsumer();
        // The bakery footer offers validate because the seeded bakery cart is already confirmed.
        click(footer(openOrders(main), BAKERY), R.id.cart_validate_button);
        ActivityController<? extends Activity> validation = follow(main);
        // Fails early if the click led anywhere but the validation screen.
        assertEquals(CartValidationActivity.class, validation.get().getClass());
        return validation;
    }

    /** The code dialog, opened if it is not shown yet. */
    static Dialog codeDialog(Activity validation) {
        // The dialog is looked up by its tag in the framework FragmentManager, not the support
        // one.
        android.app.DialogFragment shown = (android.app.DialogFragment) validation.getFragmentManager().findFragmentByTag("validate_dialog");
        // Opening only when no dialog is found keeps later calls, such as the second typeCode, on
        // the dialog already shown.
        if (shown == null) {
            click(validation.getWindow().getDecorView(), R.id.button_type_validation_code);
            shown = (android.app.DialogFragment) validation.getFragmentManager().findFragmentByTag("validate_dialog");
        }
        return shown.getDialog();
    }

    static Dialog typeCode(Activity validation, String code) {
        Dialog dialog = codeDialog(validation);
        ((EditText) dialog.findViewById(R.id.validation_code)).setText(code);
        // click asserts the button is visible and idles the looper, so local checks such as the
        // empty-code error have run on return, while the server's answer may still be pending.
        click(dialog.getWindow().getDecorView(), R.id.validate_code_validation_button);
        return dialog;
    }

    @Test
    public void storeCodeValidatesTheCartAndOpensTheBill() throws Exception {
        Activity validation = openValidation();
        View screen = validation.getWindow().getDecorView();
        // The address line is the store name and the street address joined by a newline.
        assertEquals("Boulangerie du Marais\n20 rue des Rosiers, 75004 Paris", text(screen, R.id.cart_validation_store_adress));
        assertEquals("1", text(screen, R.id.quantity_cart));
        assertEquals(String.format("%.2f€", 2.2), text(screen, R.id.price_total));
        assertEquals(validation.getString(R.string.cart_validation_cart_key, "M3X8B1"), text(screen, R.id.cart_key_tv));

        typeCode(validation, "1234");
        // The answer to the code arrives later, so waitForStart waits until the bill has been
        // started.
        Intent bill = waitForStart(validation);
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        assertTrue(validation.isFinishing());
        assertEquals("VALIDATED", OrdersCartTest.pastStatus("c2"));
        assertEquals(0, cart().sections.size());
        // The validated cart leaves the current cart for the history, and the count kept by
        // CartManager drops to 0 with it.
        assertEquals(0, CartManager.getInstance().getCartCount());
    }

    @Test
    public void codeAnsweredAfterTheUserLeftTheAppStillOpensTheBill() throws Exception {
        ActivityController<? extends Activity> controller = validationScreen();
        Activity validation = controller.get();
        Dialog dialog = codeDialog(validation);
        ((EditText) dialog.findViewById(R.id.validation_code)).setText("1234");
        // performClick is used instead of click so the main looper is not idled, and the answer is
        // handled only after the lifecycle calls below.
        dialog.findViewById(R.id.validate_code_validation_button).performClick();
        // home pressed before the answer: the screen saves its state and stops
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        Intent bill = waitForStart(validation);
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        // Even stopped and with its state saved, the screen starts the bill and finishes once the
        // answer comes.
        assertTrue(validation.isFinishing());
        assertEquals("VALIDATED", OrdersCartTest.pastStatus("c2"));
    }

    @Test
    public void wrongCodeShowsTheServerErrorAndEmptyCodeIsRefused() throws Exception {
        Activity validation = openValidation();
        Dialog dialog = typeCode(validation, "");
        EditText field = dialog.findViewById(R.id.validation_code);
        // An empty code is refused before any request, with the size error set on the field.
        assertEquals(validation.getString(R.string.error_validation_code_size), field.getError().toString());
        // the code is a number: a letter typed on a keyboard is not taken
        for (int key : new int[]{android.view.KeyEvent.KEYCODE_A, android.view.KeyEvent.KEYCODE_1}) {
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
        // Only the digit reached the field; the letter key was dropped.
        assertEquals("1", field.getText().toString());

        typeCode(validation, "9999");
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(validation.getString(R.string.error_order_003), ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the dialog open for another try and starts no activity.
        assertTrue(dialog.isShowing());
        assertNull(Shadows.shadowOf(validation).getNextStartedActivity());
        // The server still has the cart as CONFIRMED.
        assertEquals("CONFIRMED", cart().sections.get(0).cart.status.current);
    }

    @Test
    public void paidCartShowsTheTicketInsteadOfTheCodeEntry() {
        java.util.ArrayList<com.dordaren.rest.models.OrderModel> orders = new java.util.ArrayList<>();
        com.dordaren.rest.models.OrderModel order = new com.dordaren.rest.models.OrderModel();
        order.quantity = 3;
        orders.add(order);
        // Built directly with status PAID and key P4P4P4 rather than from a server cart; the
        // quantity shown comes from the single order of 3.
        Activity validation = start(CartValidationActivity.newStartIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                "Supermarché Bastille", orders, null, null, null, "c9", "PAID", "P4P4P4", null, 9.6, 0, null, null, null)).get();
        View screen = validation.getWindow().getDecorView();
        assertEquals(View.GONE, screen.findViewById(R.id.button_type_validation_code).getVisibility());
        assertEquals("3", text(screen, R.id.quantity_cart));
        // The view-ticket button takes the place of the code entry, and click asserts that it is
        // visible.
        click(screen, R.id.button_view_ticket);
        Intent bill = Shadows.shadowOf(validation).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("PAID", bill.getStringExtra(BillActivity.INTENT_CART_STATUS));
        // Opening the ticket also closes the validation screen.
        assertTrue(validation.isFinishing());
    }
}
