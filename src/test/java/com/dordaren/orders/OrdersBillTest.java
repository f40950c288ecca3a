/*
 * Drives the bill screen and the problem report under Robolectric, reaching the bill either
 * through the real orders flow or from a hand-built start intent. openBillOfPickedUpCart fills,
 * confirms and store-validates a bakery cart over the REST client, then opens the newest history
 * row, so its callers rely on the seeded stores and deals. page moves the bill's ViewPager to a
 * position and returns that page's view. decode reads a barcode back out of a bitmap a ticket
 * shows, so the tests check the drawn bars rather than the string behind them.
 */
package com.dordaren.orders;

import static com.dordaren.orders.OrdersCartTest.addToCart;
import static com.dordaren.orders.OrdersCartTest.click;
import static com.dordaren.orders.OrdersCartTest.layout;
import static com.dordaren.orders.OrdersCartTest.openOrders;
import static com.dordaren.orders.OrdersCartTest.text;
import static com.dordaren.orders.OrdersCartTest.validateAtStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.consumer.bill.BillActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.report.ReportActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.EAN13;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.OrderModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The bill (recap, one ticket per order with its EAN-13 barcode) and the problem report. */
@Config(qualifiers = "w411dp-h1400dp")
public class OrdersBillTest extends AppRobolectric {

    /** A bakery cart (2 baguettes with an EAN, 1 croissant box) picked up, opened from the history. */
    static BillActivity openBillOfPickedUpCart() throws Exception {
        MainActivity main = signInConsumer();
        addToCart("d2", 2);
        addToCart("d1", 1);
        String cartId = null;
        // Keeps the id of a section whose cart is PENDING; with several the last one wins, and
        // with none cartId stays null and the confirm call below receives null.
        for (com.dordaren.rest.models.SectionModel section : OrdersCartTest.cart().sections) {
            if (section.cart.status.current.equals("PENDING")) cartId = section.cart.id;
        }
        assertTrue(Application.getRestClient().getCartService().confirmCart(cartId).execute().isSuccessful());
        // The cart is confirmed first, as the seeded cart c2 already is when the other tests
        // validate it; validating with code 1234 then moves it into the history.
        validateAtStore(cartId, 1234);
        openOrders(main);
        // Page 1 of the orders pager is the history list; the wait expects two entries, the seeded
        // past cart c1 and the cart just validated.
        main.<ViewPager>findViewById(R.id.pager_store_fragment).setCurrentItem(1);
        RecyclerView history = main.findViewById(R.id.recyclerview_cart_history);
        waitUntil("the history", () -> history.getAdapter().getItemCount() == 2);
        // RecyclerView attaches its child rows only during layout, so without this pass
        // getChildAt(0) would return null.
        layout(history);
        // Row 0 is the newest entry, as historyListsNewestFirstAndOpensTheBill checks, so this
        // opens the cart validated above.
        assertTrue(history.getChildAt(0).findViewById(R.id.main_layout_ll).performClick());
        // The cast throws ClassCastException if the activity follow yields is not a BillActivity,
        // so every caller fails right here.
        return (BillActivity) follow(main).get();
    }

    static View page(BillActivity bill, int position) {
        ViewPager pager = bill.findViewById(R.id.bill_view_pager);
        // Passing false skips the smooth scroll, so the page is current at once, before the layout
        // pass.
        pager.setCurrentItem(position, false);
        layout(pager);
        // the page the pager has made for this position
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills the array row by row with the bitmap width as stride, the width by
        // height ARGB layout RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // MultiFormatReader tries each format it supports and throws NotFoundException when none
        // matches, so a ticket without a readable barcode fails the test with that exception.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void billShowsTheRecapThenOneTicketPerOrderWithItsBarcode() throws Exception {
        BillActivity bill = openBillOfPickedUpCart();
        // Three pages: the recap, then one ticket for each of the two orders.
        assertEquals(3, bill.<ViewPager>findViewById(R.id.bill_view_pager).getAdapter().getCount());

        View recap = page(bill, 0);
        assertEquals("Boulangerie du Marais", text(recap, R.id.store_name));
        ViewGroup orders = recap.findViewById(R.id.orders_layout);
        assertEquals(2, orders.getChildCount());
        assertEquals("Baguette tradition", text(orders.getChildAt(0), R.id.product_name_tv));
        // 2 x 1.30 is 2.60, and taking off 30 % (0.78) leaves 1.82.
        assertEquals(String.format("%.2f€", 1.82), text(orders.getChildAt(0), R.id.price_tv)); // 2 x 1.30 - 30 %
        // The total 4.02 is the baguettes' 1.82 plus 2.20 for the croissant box, the box price the
        // validation screen also shows.
        assertEquals(bill.getString(R.string.amount_with_currency, 4.02), text(recap, R.id.bill_recap_total_amount));
        assertEquals(bill.getString(R.string.bill_recap_validated), text(recap, R.id.status_tv));
        // No promo code applies here, so the promo amount line stays GONE.
        assertEquals(View.GONE, recap.findViewById(R.id.promo_code_amount_tv).getVisibility());

        View baguettes = page(bill, 1);
        // The position counts tickets from 1 over the number of orders, leaving out the recap
        // page.
        assertEquals("1/2", text(baguettes, R.id.ticket_postion));
        assertEquals("x2", text(baguettes, R.id.quantity_text_view));
        assertEquals(View.VISIBLE, baguettes.findViewById(R.id.barcode_layout).getVisibility());
        Bitmap bars = ((BitmapDrawable) ((ImageView) baguettes.findViewById(R.id.code128_barcode)).getDrawable()).getBitmap();
        // Decoding the drawn bars checks what a scanner would read: the baguette's 13-digit EAN,
        // whose last digit is the check digit worked out in the next test.
        assertEquals("3270190207924", decode(bars));

        View croissants = page(bill, 2);
        assertEquals("Croissants au beurre x4", text(croissants, R.id.deal_name));
        // The croissant box has no EAN, so its ticket hides the whole barcode block.
        assertEquals(View.GONE, croissants.findViewById(R.id.barcode_layout).getVisibility());
    }

    @Test
    public void ean13AddsTheCheckDigitAndRefusesAWrongOne() throws Exception {
        EAN13 ean = new EAN13(RuntimeEnvironment.getApplication());
        ean.setData("327019020792");
        // From 12 digits the check digit is computed: odd positions 3+7+1+0+0+9 = 20, even
        // positions (2+0+9+2+7+2) x 3 = 66, sum 86, and 10 - 6 = 4 gives 3270190207924.
        assertEquals("3270190207924", decode(ean.getBitmap(300, 120)));
        ean.setData("3270190207925");
        // A 13-digit input whose last digit is not the computed 4 yields no bitmap rather than a
        // corrected code.
        assertNull(ean.getBitmap(300, 120));
        ean.setData("32701902079");
        // Eleven digits is too short for either form and also yields null.
        assertNull(ean.getBitmap(300, 120));
    }

    @Test
    public void promoLineShowsTheCodeAmountInEuros() {
        OrderModel order = new OrderModel();
        order.quantity = 1;
        CodePromoModel welcome = new CodePromoModel();
        welcome.code = "WELCOME5";
        welcome.amount = 500;
        ArrayList<OrderModel> orders = new ArrayList<>();
        // Starting from a hand-made intent tests the recap without going through a cart; the
        // orders list passed in is empty.
        Intent intent = BillActivity.newStartIntent(RuntimeEnvironment.getApplication(), orders, "Primeur Saint-Germain",
                new DateTime(), "c9", "PAID", "Z9Z9Z9", welcome, 12.5, 500, null, null, null);
        BillActivity bill = (BillActivity) start(intent).get();
        View recap = page(bill, 0);
        assertEquals(View.VISIBLE, recap.findViewById(R.id.promo_code_tv).getVisibility());
        // The code amount 500 is in cents: 500 / 100 = 5.00, shown negative with a space before
        // the euro sign.
        assertEquals("-5.00 €", text(recap, R.id.promo_code_amount_tv));
        // With status PAID the cart key line uses the paid wording around the key Z9Z9Z9.
        assertEquals(bill.getString(R.string.bill_recap_paid_status, "Z9Z9Z9"), text(recap, R.id.cart_key_tv));
    }

    @Test
    public void reportFromTheBillSendsTheDescriptionAndRefusesAnEmptyOne() throws Exception {
        BillActivity bill = openBillOfPickedUpCart();
        click(bill.getWindow().getDecorView(), R.id.report_iv);
        Activity report = follow(bill).get();
        assertEquals(ReportActivity.class, report.getClass());

        // Sending an empty description is refused in place: the error is set on the
        // TextInputLayout and the activity does not finish.
        click(report.getWindow().getDecorView(), R.id.report_send_button);
        TextInputLayout description = report.findViewById(R.id.report_description_layout);
        assertEquals(report.getString(R.string.report_description_empty), description.getError().toString());
        assertFalse(report.isFinishing());

        report.<EditText>findViewById(R.id.report_description_edit_text).setText("One baguette was missing.");
        click(report.getWindow().getDecorView(), R.id.report_send_button);
        // The send completes later, so the test waits for the finish before reading the
        // confirmation toast.
        waitUntil("the report sent", report::isFinishing);
        assertEquals(report.getString(R.string.report_sent_message), ShadowToast.getTextOfLatestToast());
    }
}
