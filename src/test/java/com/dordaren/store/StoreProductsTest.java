/*
 * Drives the trader's products screen end to end under Robolectric. A trader signs in from the
 * launcher, the drawer opens the products list, and each test works through the create and edit
 * form, the delete dialog or the publish button, then reads back the rows the list draws. The
 * static helpers (signInTrader, field, type, row, tapRow, back, pickPicture) are shared with the
 * other store tests through static imports. products() sets mList, which rowText and
 * waitForProducts read, so it must run before either of them. Each products() call expects the
 * list to start with three products.
 */
package com.dordaren.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.business.CreateDealActivity;
import com.dordaren.activities.business.CreateProductActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.util.PreferencesUser;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The store's products, created, edited, deleted and published from MainActivity's drawer. */
public class StoreProductsTest extends AppRobolectric {

    /** The trader's stored mail session, signed in again from the launcher up to MainActivity. */
    static ActivityController<MainActivity> signInTrader() {
        return signInFromLauncher(TRADER_MAIL, TRADER_PASSWORD);
    }

    /**
     * Returns the EditText inside a TextInputLayout. The id given is the layout's, not the text
     * field's: an id of another view type fails the cast, and an unknown id fails on getEditText.
     */
    static EditText field(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText();
    }

    /** Typing into a field: it takes the focus first, as a tap does. */
    static void type(EditText field, String text) {
        // The field takes focus before its text changes, as on a real tap, because the form may
        // treat a change differently depending on which field has focus.
        field.requestFocus();
        field.setText(text);
    }

    /** The row at a position of the list, laid out as on screen. */
    static View row(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080×1920 makes the RecyclerView bind its visible
        // view holders. Without a layout pass, findViewHolderForAdapterPosition returns null and
        // itemView throws; a position that does not fit in 1920 px still gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    static void tapRow(RecyclerView list, int position, int buttonId) {
        tap(row(list, position).findViewById(buttonId));
    }

    /**
     * Reads a row of mList, so products() must have set it first.
     */
    private String rowText(int position, int textId) {
        return ((TextView) row(mList, position).findViewById(textId)).getText().toString();
    }

    /** Back on a screen after the one it opened has finished. */
    static void back(ActivityController<?> controller) {
        // Pausing and then resuming replays onResume, where the screens load their lists again.
        // Idling the main looper then runs the work those callbacks posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView mList;

    private void waitForProducts(int count) {
        // Waits on the adapter's item count, which the search filter changes as well: the publish
        // test waits for it to drop to 1.
        waitUntil(count + " products", () -> mList.getAdapter().getItemCount() == count);
    }

    /** The products screen, from the drawer, loaded. */
    private ActivityController<MainActivity> products() {
        // Signs in, switches the drawer to the products page and keeps its RecyclerView in mList.
        // The wait for three rows is the starting state, so the create test's new product sits at
        // index 3.
        ActivityController<MainActivity> controller = signInTrader();
        drawer(controller.get(), R.id.navigation_products_trader);
        mList = controller.get().findViewById(R.id.products_recycleview);
        waitForProducts(3);
        return controller;
    }

    /** A tap on a picture, then a picture file chosen in the chooser it opens (permissions granted). */
    static void pickPicture(Activity activity, int viewId) throws Exception {
        // A real 64×48 PNG is written with ImageIO so the app receives a picture it can decode.
        // The temp file is removed when the JVM exits.
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        // Granting camera and storage first means the tap does not stop at a permission request,
        // so the next activity started for a result is the chooser the assertion expects.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(activity.findViewById(viewId));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void productIsCreatedEditedAndDeleted() throws Exception {
        ActivityController<MainActivity> controller = products();
        MainActivity main = controller.get();

        // The add button opens the create form, and follow(main) gives the activity that the tap
        // started.
        tap(main.findViewById(R.id.fab_add));
        Activity create = follow(main).get();
        field(create, R.id.product_name).setText("Tarte aux pommes");
        field(create, R.id.product_description).setText("Six parts");
        pickPicture(create, R.id.image_layout);
        // Page one needs both a name and a picture; with both set, next moves the pager to page 1.
        tap(create.findViewById(R.id.create_product_next_button));
        assertEquals(1, ((ViewPager) create.findViewById(R.id.create_product_view_pager)).getCurrentItem());
        type(field(create, R.id.product_price), "20");
        type(field(create, R.id.discount), "15");
        // 20 less 15 % gives 20 × 0.85 = 17.0.
        assertEquals("17.0", field(create, R.id.product_final_price).getText().toString());
        // the final price gives the discount back: shown as a whole percent, kept exact (0.125)
        type(field(create, R.id.product_final_price), "17.5");
        // (20 − 17.5) / 20 = 0.125, which the discount field shows as 12.
        assertEquals("12", field(create, R.id.discount).getText().toString());
        tap(create.findViewById(R.id.create_product_validate_button));
        waitUntil("the product saved", create::isFinishing);

        // back on the list, which loads again on resume
        back(controller);
        waitForProducts(4);
        assertEquals("Tarte aux pommes", rowText(3, R.id.name_product_cv));
        // The row shows the final price with two decimals and a euro sign: 17.50€.
        assertEquals("17.50€", rowText(3, R.id.description_with_reduction_product_cv));

        tapRow(mList, 3, R.id.edit_product_button);
        Activity edit = follow(main).get();
        assertEquals("Tarte aux pommes", field(edit, R.id.product_name).getText().toString());
        tap(edit.findViewById(R.id.create_product_next_button));
        assertEquals("20.0", field(edit, R.id.product_price).getText().toString());
        // The edit page shows the stored discount as 13, where the create page showed 12 for the
        // same product, and the final price as 17.5.
        assertEquals("13", field(edit, R.id.discount).getText().toString());
        assertEquals("17.5", field(edit, R.id.product_final_price).getText().toString());
        type(field(edit, R.id.product_price), "30");
        tap(edit.findViewById(R.id.create_product_validate_button));
        waitUntil("the product updated", edit::isFinishing);
        back(controller);
        // With the price at 30, the saved final price becomes 30 × (1 − 0.13) = 26.10, using the
        // 13 shown on the edit page; a discount of 0.125 would give 26.25.
        waitUntil("new price", () -> "26.10€".equals(rowText(3, R.id.description_with_reduction_product_cv)));

        // Deleting asks for confirmation first. The positive button of the latest dialog confirms,
        // and the list goes back to three rows.
        tapRow(mList, 3, R.id.delete_product_button);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForProducts(3);
    }

    @Test
    public void formRefusesMissingFieldsAndPricesKeepTwoDecimals() throws Exception {
        // Opens the create form on its own, without the products list behind it.
        Activity create = start(new Intent(RuntimeEnvironment.getApplication(), CreateProductActivity.class)).get();
        ViewPager pager = create.findViewById(R.id.create_product_view_pager);
        tap(create.findViewById(R.id.create_product_next_button));
        TextView error = pager.getChildAt(0).findViewById(R.id.error_create_product);
        // The errors of page one appear under a header, one per line: the missing title and the
        // missing picture. The pager then stays on page 0.
        assertEquals(create.getString(R.string.errors) + "\n" + create.getString(R.string.title_error) + "\n"
                + create.getString(R.string.picture_is_mandatory), error.getText().toString());
        assertEquals(0, pager.getCurrentItem());

        field(create, R.id.product_name).setText("Flan");
        pickPicture(create, R.id.image_layout);
        tap(create.findViewById(R.id.create_product_next_button));
        assertEquals(1, pager.getCurrentItem());

        tap(create.findViewById(R.id.create_product_validate_button));
        // With price and discount empty, validation marks both fields as mandatory and the form
        // stays open.
        assertEquals(create.getString(R.string.create_deal_mandatory_field), ((TextInputLayout) create.findViewById(R.id.product_price)).getError());
        assertEquals(create.getString(R.string.create_deal_mandatory_field), ((TextInputLayout) create.findViewById(R.id.discount)).getError());
        assertFalse(create.isFinishing());

        EditText price = field(create, R.id.product_price), discount = field(create, R.id.discount), finalPrice = field(create, R.id.product_final_price);
        type(price, "123456");
        // A sixth character is dropped in both cases: 123456 becomes 12345, and 12.345 becomes
        // 12.34, which also leaves two decimals.
        assertEquals("12345", price.getText().toString());
        type(price, "12.345");
        assertEquals("12.34", price.getText().toString());
        type(price, "11.8");
        type(discount, "10");
        // 11.8 less 10 % gives 11.8 × 0.9 = 10.62.
        assertEquals("10.62", finalPrice.getText().toString());
        // a final price above the price is brought back to it, without discount
        type(finalPrice, "12");
        assertEquals("11.8", finalPrice.getText().toString());
        assertEquals("", discount.getText().toString());

        // a lone decimal point is not a price yet
        type(discount, "10");
        type(price, ".");
        tap(create.findViewById(R.id.create_product_validate_button));
        // The price gets the price-format message, not the mandatory one, because the field is not
        // empty.
        assertEquals(create.getString(R.string.create_deal_price_error), ((TextInputLayout) create.findViewById(R.id.product_price)).getError());
        assertFalse(create.isFinishing());
    }

    @Test
    public void publishOpensTheDealFormFilledFromTheProductUnlessAccessIsLimited() {
        MainActivity main = products().get();
        // the search keeps the names holding the text; rows are those shown
        ((EditText) main.findViewById(R.id.search_bar)).setText("BAGUETTE");
        // The filter ignores case: BAGUETTE matches the single product that holds it, which is now
        // at position 0.
        waitForProducts(1);
        assertEquals("Baguette tradition", rowText(0, R.id.name_product_cv));

        // Changing the access type in shared preferences between the two taps is enough to change
        // what publish does.
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_ACCESS_TYPE, "limited");
        tapRow(mList, 0, R.id.button_publish_product);
        AlertDialog limited = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.store_limited_message), shadowOf(limited).getMessage().toString());
        // With limited access, only the message dialog appears and no activity starts.
        assertNull(shadowOf(main).getNextStartedActivity());

        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_ACCESS_TYPE, "full");
        tapRow(mList, 0, R.id.button_publish_product);
        Activity deal = follow(main).get();
        assertTrue(deal instanceof CreateDealActivity);
        // The deal form opens already holding the product's name.
        assertEquals("Baguette tradition", field(deal, R.id.deal_name).getText().toString());
    }
}
