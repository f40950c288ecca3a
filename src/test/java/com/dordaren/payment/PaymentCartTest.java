/*
 * Exercises paying a cart from the orders screen. A card is registered over the REST API and a
 * three-item cart is built. Its payment screen is then checked for totals, promo codes, delivery
 * address and the final payment. A separate test follows the route through the cards screen when
 * the user has no card. payNewCart opens the payment screen, promo and tickDelivery act on it,
 * pickPlace fills the delivery form that tickDelivery opened, and returnResult from the cards
 * tests brings each child screen's answer back.
 */
package com.dordaren.payment;

import static com.dordaren.payment.PaymentCardsTest.returnResult;
import static com.dordaren.payment.PaymentCardsTest.shown;
import static com.dordaren.payment.PaymentCardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.consumer.cart.CartPaymentActivity;
import com.dordaren.activities.consumer.delivery.AddDeliveryInformationActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.AddPaymentMethodModel;
import com.dordaren.rest.models.AddPaymentUserRequest;
import com.dordaren.rest.models.DeliveryInformationModel;
import com.dordaren.rest.models.SectionModel;
import com.dordaren.rest.services.PaymentMethodService;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

/** Paying a cart from its pay button, promo code, delivery, and the missing-card round trip. */
public class PaymentCartTest extends AppRobolectric {

    /** Registers a card for the signed-in user the way the payment SDK does (setup only). */
    static void giveCard() throws Exception {
        // Three steps that must run in this order: ask the service for a pre-registration, post
        // the card fields form-encoded to the URL it returns, then confirm with the text that URL
        // answered.
        PaymentMethodService service = Application.getRestClient().getPaymentMethodService();
        AddPaymentMethodModel.AddPaymentMethodPreCardModel pre =
                service.addPaymentMethod(new AddPaymentUserRequest()).execute().body().preCard;
        // The URL, data and access key all come from the pre-registration, so this post only works
        // for that one pre-card.
        HttpURLConnection form = (HttpURLConnection) new URL(pre.cardRegistrationUrl).openConnection();
        // Enabling output makes the request a POST that carries the form body written next.
        form.setDoOutput(true);
        form.getOutputStream().write(("data=" + pre.preRegistrationData + "&accessKeyRef=" + pre.accessKey
                + "&cardNumber=4970100000000154&cardExpirationDate=1230&cardCvx=123").getBytes());
        JsonObject body = new JsonObject();
        // The raw response text of the post is wrapped, unparsed, as RegistrationData for the
        // confirm call.
        body.addProperty("RegistrationData", new String(form.getInputStream().readAllBytes()));
        assertTrue(service.confirmPaymentMethod(pre.preCardRegistrationId, body).execute().isSuccessful());
    }

    /**
     * Works like textShown in the cards tests but by id. It returns the first visible view with
     * that id in a depth-first walk, or null.
     */
    private static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** 3 x d8 (3.95 EUR) in a new cart at s3, which takes online payment and delivers (4.90 EUR); its pay button. */
    static CartPaymentActivity payNewCart(MainActivity main) throws Exception {
        // The cart is filled through the REST client before the orders screen opens, so the screen
        // loads it already holding the items.
        assertTrue(Application.getRestClient().getCartService().addToCart("d8", 3).execute().isSuccessful());
        drawer(main, R.id.navigation_section_order_consumer);
        View[] pay = new View[1];
        // Each check scrolls the list to its last item, because RecyclerView only binds the rows
        // it lays out and the pay button may not exist until then. The found view goes into a
        // one-slot array because the lambda cannot assign a local.
        waitUntil("the cart's pay button", () -> {
            RecyclerView list = main.findViewById(R.id.recycler);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return (pay[0] = findShown(main.getWindow().getDecorView(), R.id.cart_pay_button)) != null;
        });
        tap(pay[0]);
        CartPaymentActivity screen = (CartPaymentActivity) follow(main).get();
        // Either outcome ends the wait: a filled total, or the screen finishing on its own, which
        // missingCardRoundTrip relies on when no card is registered.
        waitUntil("the recap", () -> screen.isFinishing() || text(screen, R.id.total_tv).length() > 0);
        return screen;
    }

    /**
     * If the promo dialog is still open, for example after a refused code, it is reused instead of
     * tapping the row again.
     */
    static View promo(CartPaymentActivity pay, String code) {
        if (pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment") == null) {
            tap(pay.findViewById(R.id.add_promo_code_ll));
            waitUntil("the promo dialog", () -> pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
        }
        View dialog = ((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment")).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.promo_code_et)).setText(code);
        tap(dialog.findViewById(R.id.add_btn));
        // The wait ends either when the add button is enabled or when the promo row appears on the
        // payment screen. The returned dialog view lets a caller read the error text.
        waitUntil("the promo answer", () -> dialog.findViewById(R.id.add_btn).isEnabled() || shown(pay, R.id.promo_code_rl));
        return dialog;
    }

    /**
     * Ticking delivery first raises a confirmation alert; accepting it starts the delivery form,
     * which is returned.
     */
    static Activity tickDelivery(CartPaymentActivity pay) {
        tap(pay.findViewById(R.id.delivery_cb));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        return follow(pay).get();
    }

    /**
     * The address field takes focus before a place-picker result is fed in. Only the coordinates
     * vary between calls, and they decide whether the address is accepted.
     */
    static void pickPlace(Activity delivery, double lat, double lng) {
        delivery.findViewById(R.id.address_et).requestFocus();
        shadowOf(delivery).receiveResult(new Intent(PlaceAutocomplete.ACTION_PICK_PLACE), Activity.RESULT_OK,
                PlaceAutocomplete.newResultIntent(new Place("p1", "Home", "12 rue de Lappe, Paris", new LatLng(lat, lng))));
    }

    @Test
    public void payWithPromoAndDelivery() throws Exception {
        MainActivity main = signInConsumer();
        giveCard();
        CartPaymentActivity pay = payNewCart(main);
        // 3 × 3.95 = 11.85, with no code and no delivery yet.
        assertEquals("11.85€", text(pay, R.id.total_tv));
        assertEquals("497010XXXXXX0154", text(pay, R.id.credit_card_tv));

        promo(pay, "welcome5");
        assertEquals("-5.00€", text(pay, R.id.promo_code_value_tv));
        // 11.85 − 5.00 = 6.85.
        assertEquals("6.85€", text(pay, R.id.total_tv));

        Activity delivery = tickDelivery(pay);
        assertEquals(AddDeliveryInformationActivity.class, delivery.getClass());
        // The delivery form is pre-filled with the signed-in user's mail.
        assertEquals("alice@example.com", text(delivery, R.id.email_et));
        // Save stays disabled until an address has been picked.
        assertFalse(delivery.findViewById(R.id.save_btn).isEnabled());
        pickPlace(delivery, 48.8535, 2.3710);
        tap(delivery.findViewById(R.id.save_btn));
        waitUntil("the delivery details", delivery::isFinishing);
        // The stored phone comes back split into its international prefix and the national number
        // without the leading zero.
        DeliveryInformationModel details = shadowOf(delivery).getResultIntent().getParcelableExtra("delivery_information");
        assertEquals("+33", details.phone.internationalPrefix);
        assertEquals("612345678", details.phone.number);
        returnResult(delivery, pay);
        assertEquals(pay.getString(R.string.cart_payment_total_with_delivery_textview), text(pay, R.id.total_title_tv));
        // 6.85 + 4.90 delivery = 11.75, and the title switches to the with-delivery label.
        assertEquals("11.75€", text(pay, R.id.total_tv));

        tap(pay.findViewById(R.id.pay_btn));
        // The confirmation is looked up under the same dialog_fragment tag the promo dialog uses.
        waitUntil("the confirmation", () -> pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
        tap(((DialogFragment) pay.getSupportFragmentManager().findFragmentByTag("dialog_fragment")).getDialog().findViewById(R.id.ok_button));
        waitUntil("the payment", pay::isFinishing);
        // The result asks the caller to show the review popup after a successful payment.
        assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("should_display_review_popup", false));
        // The cart is fetched again from the server by the id passed in the payment screen's
        // intent, and it must now be paid with delivery requested.
        SectionModel paid = Application.getRestClient().getCartService().getMyCart().execute().body().sections.stream()
                .filter(section -> section.cart.id.equals(pay.getIntent().getStringExtra("cart_id_extra"))).findFirst().get();
        assertEquals("PAID", paid.cart.status.current);
        assertEquals("REQUESTED", paid.cart.deliveryStatus.current);
    }

    /** Totals through a refused and an accepted code, a refused and an accepted address, and delivery dropped. */
    @Test
    public void finalPriceAndDeliveryZone() throws Exception {
        MainActivity main = signInConsumer();
        giveCard();
        CartPaymentActivity pay = payNewCart(main);

        // A refused code leaves the dialog open with the error text, and no promo row is added on
        // the payment screen.
        View dialog = promo(pay, "NOPE");
        assertEquals(pay.getString(R.string.error_promo_code_001), ((TextView) dialog.findViewById(R.id.error_tv)).getText().toString());
        assertFalse(shown(pay, R.id.promo_code_rl));
        promo(pay, "TENPERCENT");
        // 10% of 11.85 is 1.185, shown as 1.19; 11.85 − 1.19 = 10.66.
        assertEquals("-1.19€", text(pay, R.id.promo_code_value_tv));
        assertEquals("10.66€", text(pay, R.id.total_tv));

        // 10 km from the store: refused on the spot, and leaving the form drops delivery
        Activity delivery = tickDelivery(pay);
        // These coordinates are the ones the comment above describes as out of range, so saving
        // raises an alert instead of finishing.
        pickPlace(delivery, 48.8918, 2.2389);
        tap(delivery.findViewById(R.id.save_btn));
        // The alert text is the resource formatted with 3.0f, and the form stays open behind it.
        assertEquals(delivery.getString(R.string.add_delivery_information_alert_dialog_message, 3.0f),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(delivery.isFinishing());
        // Backing out returns no delivery details, so the payment screen unticks delivery and
        // keeps the code's total of 10.66.
        delivery.onBackPressed();
        returnResult(delivery, pay);
        assertFalse(((CheckBox) pay.findViewById(R.id.delivery_cb)).isChecked());
        assertEquals("10.66€", text(pay, R.id.total_tv));

        delivery = tickDelivery(pay);
        pickPlace(delivery, 48.8535, 2.3710);
        tap(delivery.findViewById(R.id.save_btn));
        waitUntil("the delivery details", delivery::isFinishing);
        returnResult(delivery, pay);
        // 10.66 + 4.90 = 15.56, so the discount and the delivery fee both apply.
        assertEquals("15.56€", text(pay, R.id.total_tv));

        // Unticking asks for the code's totals again, without delivery
        tap(pay.findViewById(R.id.delivery_cb));
        // This waits instead of asserting at once, because the new totals arrive asynchronously
        // after unticking.
        waitUntil("the totals without delivery", () -> text(pay, R.id.total_tv).equals("10.66€"));
        assertEquals(pay.getString(R.string.cart_payment_total_textview), text(pay, R.id.total_title_tv));
    }

    @Test
    public void missingCardRoundTrip() throws Exception {
        // No giveCard here, so the recap finds no card and the payment screen closes itself.
        MainActivity main = signInConsumer();
        CartPaymentActivity pay = payNewCart(main);
        waitUntil("the recap refused", pay::isFinishing);
        // The result flags the missing card so that the caller can route to the cards screen.
        assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("is_cb_missing", false));
        assertEquals(pay.getString(R.string.cart_no_credit_card), ShadowToast.getTextOfLatestToast());

        // Handing this refusal back to main is what opens the cards screen.
        returnResult(pay, main);
        waitUntil("the cards screen", () -> PaymentCardsTest.cardsLoaded(main) && shown(main, R.id.no_cards_tv));
        tap(main.findViewById(R.id.add_btn));
        Activity add = follow(main).get();
        // The expiry is typed without a slash here, and the form accepts it.
        PaymentCardsTest.typeCard(add, "4970100000000154", "1230", "123");
        tap(add.findViewById(R.id.validate_btn));
        waitUntil("the card registered", add::isFinishing);
        returnResult(add, main);

        // Back in the orders, the same cart's payment opens again, now with the card
        CartPaymentActivity again = (CartPaymentActivity) follow(main).get();
        assertEquals(pay.getIntent().getStringExtra("cart_id_extra"), again.getIntent().getStringExtra("cart_id_extra"));
        waitUntil("the recap", () -> text(again, R.id.credit_card_tv).equals("497010XXXXXX0154"));
        // Same 3 × 3.95 total as before, since no code or delivery was added.
        assertEquals("11.85€", text(again, R.id.total_tv));
    }
}
