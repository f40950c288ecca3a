/*
 * Drives CreateDealActivity's two pages. Page one takes the name, description and picture; page
 * two takes the quantity, price, discount or final price, the day and hours, optional pick-up
 * hours, the recurrence and the EAN code. Tests reach the form from the deals list's add button,
 * from a planned deal's edit button, or by starting it directly with an EAN group parsed from
 * JSON. Each publish is checked through planned(), which reads the store's planned deals back over
 * the app's REST client. The static helpers fill the form as a user would, and every test ends by
 * idling the main looper.
 */
package com.dordaren.trader.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.business.CreateDealActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.rest.models.EanModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.sudar.zxingorient.ZxingOrient;

/** Create or edit a deal on CreateDealActivity's two pages. */
public class DealsCreateTest extends AppRobolectric {

    @After
    public void idleMainLooper() {
        // Runs the work left on the main looper after each test, so it does not carry into the
        // next test.
        DealsListTest.idle();
    }

    @Before
    public void deviceWithCameraAndPictures() {
        // Both permissions are granted to the application before any screen opens, so the picture
        // and scan taps go straight to their intents.
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    static EditText field(Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getEditText();
    }

    static String text(Activity a, int layout) {
        return field(a, layout).getText().toString();
    }

    /** Types into a field as the user does: it has the focus. */
    static void type(Activity a, int layout, String text) {
        field(a, layout).requestFocus();
        field(a, layout).setText(text);
    }

    /** The error text of the page that holds the given field. */
    static String errors(Activity a, int fieldOnPage) {
        // Finds the page's error TextView beside the field: the field's parent must also hold
        // error_create_product, so any field on that page will do.
        return ((TextView) ((View) a.findViewById(fieldOnPage).getParent()).findViewById(R.id.error_create_product)).getText().toString();
    }

    static void next(Activity a) {
        a.findViewById(R.id.create_deal_base_next_button).performClick();
        // The condition is always true, so the wait returns at its first check.
        waitUntil("page two", () -> true);
    }

    /**
     * Selects the hour by its index in R.array.deal_hours; an hour that is not in the array gives
     * setSelection(-1).
     */
    static void slot(Activity a, int spinner, String hour) {
        ((Spinner) a.findViewById(spinner)).setSelection(Arrays.asList(a.getResources().getStringArray(R.array.deal_hours)).indexOf(hour));
    }

    /** The deal's day (today + days) and its hours, as slots of R.array.deal_hours. */
    static DateTime hours(Activity a, int days, String from, String to) {
        // The day starts at midnight in the default zone and is returned for checks against the
        // saved times. DatePicker months count from 0, hence getMonthOfYear() − 1.
        DateTime day = DateTime.now().plusDays(days).withTimeAtStartOfDay();
        ((DatePicker) a.findViewById(R.id.create_deal_date)).updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        slot(a, R.id.start_at_spinner, from);
        slot(a, R.id.end_at_spinner, to);
        return day;
    }

    /** Pick-up hours (the check box ticked), or none (from null). */
    static void pickup(Activity a, String from, String to) {
        CheckBox box = a.findViewById(R.id.pickup_cb);
        // The box needs a click only when its state is wrong: ticked when no hours are wanted, or
        // unticked when they are.
        if (box.isChecked() == (from == null)) {
            box.performClick();
            // Idles so the click's effect settles before the pick-up spinners are set.
            DealsListTest.idle();
        }
        if (from != null) {
            slot(a, R.id.pickup_start_at_spinner, from);
            slot(a, R.id.pickup_end_at_spinner, to);
        }
    }

    static void publish(Activity a) {
        a.findViewById(R.id.create_deal_infos_next_button).performClick();
        try {
            waitUntil("the deal published", a::isFinishing);
        } catch (AssertionError e) {
            // If the screen does not finish, the failure reports the page's error text, the hours
            // error and the last toast, so a refused publish says why.
            throw new AssertionError(errors(a, R.id.quantity) + " / " + ((TextView) a.findViewById(R.id.hours_error_message)).getText()
                    + " / " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** Page one filled: a name and a picture picked through the chooser. */
    static void firstPage(Activity a, String name) throws Exception {
        type(a, R.id.deal_name, name);
        a.findViewById(R.id.image_layout).performClick();
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picture = new File(a.getCacheDir(), "brioche.png");
        // A 1600×1200 PNG in the cache dir answers the chooser, and next then moves to page two.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", picture);
        Shadows.shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        next(a);
    }

    static DealModel planned(String name) throws Exception {
        // A synchronous call through the app's REST client for store s1. It returns the first deal
        // with that name, or null if none matches.
        for (DealModel deal : Application.getRestClient().getTraderDealService().getPlannedDeals("s1").execute().body()) {
            if (deal.name.equals(name)) return deal;
        }
        return null;
    }

    static void scan(Activity a, String code) {
        a.findViewById(R.id.scan_iv).performClick();
        Intent scan = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ZxingOrient.ACTION_SCAN, scan.getAction());
        // Answers the scanner intent with the code as its scan result.
        Shadows.shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ZxingOrient.EXTRA_SCAN_RESULT, code));
    }

    private Activity create(String group) {
        DealsListTest.signIn(TRADER_MAIL, TRADER_PASSWORD);
        // Gson's fromJson accepts the tests' single-quoted JSON, and the parsed group goes into
        // the start intent.
        EANGroupModel eans = new Gson().fromJson(group, EANGroupModel.class);
        return start(CreateDealActivity.newStartIntent(Application.getContext(), null, false, false, eans)).get();
    }

    @Test
    public void newDealFromTheAddButtonShowsInThePlannedDeals() throws Exception {
        MainActivity main = DealsListTest.openDeals(DealsListTest.CURRENT);
        main.findViewById(R.id.fab_add).performClick();
        Activity create = follow(main).get();
        assertEquals(CreateDealActivity.class, create.getClass());
        type(create, R.id.deal_description, "Pur beurre");
        firstPage(create, "Brioche");
        assertEquals(1, ((ViewPager) create.findViewById(R.id.create_deal_vp)).getCurrentItem());
        type(create, R.id.quantity, "6");
        type(create, R.id.deal_price, "10");
        type(create, R.id.discount, "30");
        // 10 less 30 % gives 7.0.
        assertEquals("7.0", text(create, R.id.deal_final_price));
        hours(create, 1, "17:00", "19:30");
        publish(create);

        // The adapter is read before the tab switch and passed to loaded together with main.
        com.dordaren.adapter.PromoAdapter before = DealsListTest.adapter(main);
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(DealsListTest.PLANNED).select();
        DealsListTest.loaded(main, before);
        List<String> names = DealsListTest.names(main);
        assertEquals(2, names.size());
        DealModel brioche = DealsListTest.adapter(main).getDealByPosition(names.indexOf("Brioche"));
        // The picture was uploaded, so its URL holds /uploads/. The discount is stored as a
        // fraction: 0.3 for 30.
        assertTrue(brioche.picture, brioche.picture.contains("/uploads/"));
        assertEquals("Pur beurre", brioche.description);
        assertEquals(0.3f, brioche.discount, 1e-6);
        assertEquals(6d, brioche.quantity, 0);
    }

    @Test
    public void priceDiscountAndFinalPriceFollowEachOther() throws Exception {
        Activity create = create("{'eans': []}");
        firstPage(create, "Brioche");
        type(create, R.id.deal_price, "12.5");
        type(create, R.id.discount, "15");
        // 12.5 × 0.85 = 10.625, shown as 10.63.
        assertEquals("10.63", text(create, R.id.deal_final_price));
        // a final price typed gives the discount, shown truncated
        type(create, R.id.deal_final_price, "9.99");
        // (12.5 − 9.99) / 12.5 = 0.2008, which the discount field shows as 20.
        assertEquals("20", text(create, R.id.discount));
        // above the price it falls back to the price, and the discount is emptied
        type(create, R.id.deal_final_price, "15");
        assertEquals("12.5", text(create, R.id.deal_final_price));
        assertEquals("", text(create, R.id.discount));
        type(create, R.id.deal_final_price, "9.99");
        type(create, R.id.quantity, "2");
        hours(create, 1, "10:00", "11:00");
        publish(create);
        // the deal gets the exact discount, not the truncated one shown
        assertEquals(0.2008f, planned("Brioche").discount, 1e-5);
    }

    @Test
    public void eanListKeepsTheCodesOfTheFinalPrice() throws Exception {
        Activity create = create("{'auto_match': false, 'mandatory': true, 'ref_ean': null, 'eans': ["
                + "{'code': '3000000000017', 'price': 7.0, 'description': 'A'}, {'code': '3000000000024', 'price': 8.5, 'description': 'B'},"
                + "{'code': '3000000000031', 'price': 7.0, 'description': 'C'}]}");
        firstPage(create, "Brioche");
        // With an EAN group, the code section is shown and labelled as mandatory for this group.
        assertEquals(View.VISIBLE, create.findViewById(R.id.ean_layout).getVisibility());
        assertEquals(create.getString(R.string.create_deal_ean_label_mandatory), ((TextView) create.findViewById(R.id.ean_label)).getText());
        Spinner eans = create.findViewById(R.id.ean_spinner);
        assertEquals(3, eans.getCount());
        type(create, R.id.quantity, "2");
        type(create, R.id.deal_price, "10");
        type(create, R.id.discount, "30");
        // The spinner keeps only the codes whose price equals the final price. 10 less 30 % is
        // 7.0, which matches A and C but not B at 8.5.
        assertEquals("A", ((EanModel) eans.getItemAtPosition(0)).description);
        assertEquals("C", ((EanModel) eans.getItemAtPosition(1)).description);
        assertEquals(2, eans.getCount());
        type(create, R.id.discount, "20");
        // At 20 % the final price is 8.0, and no code matches it.
        assertEquals(0, eans.getCount());
        hours(create, 1, "10:00", "11:00");
        create.findViewById(R.id.create_deal_infos_next_button).performClick();
        // Because the group is mandatory, publishing with no code is refused with the EAN error,
        // and the form stays open.
        assertTrue(errors(create, R.id.quantity).contains(create.getString(R.string.error_create_deal_ean)));
        assertFalse(create.isFinishing());

        // At 15 % the final price is 8.5, which is B's price.
        type(create, R.id.discount, "15");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass selects the first code
        assertEquals("B", ((EanModel) eans.getSelectedItem()).description);
        publish(create);
        assertEquals("3000000000024", planned("Brioche").ean);
    }

    @Test
    public void editedPlannedDealRunsPastMidnight() throws Exception {
        MainActivity main = DealsListTest.openDeals(DealsListTest.PLANNED);
        // The first planned row is Tarte aux pommes, and its first button opens the edit form.
        DealsListTest.tapRow(main, 0, R.id.first_button);
        Activity edit = follow(main).get();
        assertEquals("Tarte aux pommes", text(edit, R.id.deal_name));
        firstPage(edit, "Tarte aux pommes"); // with a new picture
        // Page two keeps the saved quantity and final price.
        assertEquals("3", text(edit, R.id.quantity));
        assertEquals("10.8", text(edit, R.id.deal_final_price));
        type(edit, R.id.quantity, "5");
        // Both ranges cross midnight: 22:30 to 01:30, and pick-up from 23:00 to 00:30, are saved
        // with their ends on the next day.
        DateTime day = hours(edit, 2, "22:30", "01:30");
        pickup(edit, "23:00", "00:30");
        publish(edit);

        DealModel tart = planned("Tarte aux pommes");
        // The edit keeps the deal's id, d3, rather than creating another deal.
        assertEquals("d3", tart.id);
        assertTrue(tart.picture, tart.picture.contains("/uploads/"));
        assertEquals(5d, tart.quantity, 0);
        assertEquals(day.withTime(22, 30, 0, 0).getMillis(), new DateTime(tart.startAt).getMillis());
        assertEquals(day.plusDays(1).withTime(1, 30, 0, 0).getMillis(), new DateTime(tart.expireAt).getMillis());
        assertEquals(day.withTime(23, 0, 0, 0).getMillis(), new DateTime(tart.pickUpStart).getMillis());
        assertEquals(day.plusDays(1).withTime(0, 30, 0, 0).getMillis(), new DateTime(tart.pickUpEnd).getMillis());
    }

    @Test
    public void editedPlannedDealKeepsItsRecurrence() throws Exception {
        MainActivity main = DealsListTest.openDeals(DealsListTest.CURRENT);
        // A weekly deal for tomorrow, 10:00 to 12:00, is created directly through the REST client,
        // so the edit form loads a deal that has a recurrence.
        DealModel deal = new DealModel();
        deal.name = "Pain de mie";
        deal.picture = "http://localhost:" + backend.getPort() + "/pictures/bakery.png";
        deal.price = 2f;
        deal.discount = 0.25f;
        deal.quantity = 4d;
        deal.startAt = DateTime.now().plusDays(1).withTime(10, 0, 0, 0).toString();
        deal.expireAt = DateTime.now().plusDays(1).withTime(12, 0, 0, 0).toString();
        deal.typeRecurence = "Weekly";
        assertTrue(Application.getRestClient().getTraderDealService().createDeal(deal).execute().isSuccessful());
        com.dordaren.adapter.PromoAdapter before = DealsListTest.adapter(main);
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(DealsListTest.PLANNED).select();
        DealsListTest.loaded(main, before);
        DealsListTest.tapRow(main, DealsListTest.names(main).indexOf("Pain de mie"), R.id.first_button);
        // The intent that main started is passed through parcelled with Intent.CREATOR and then
        // started, instead of using follow.
        Activity edit = start(parcelled(waitForStart(main), Intent.CREATOR)).get();
        next(edit);
        // The recurrence spinner opens at position 2 for Weekly.
        assertEquals(2, ((Spinner) edit.findViewById(R.id.recurrence_spiner)).getSelectedItemPosition());
        hours(edit, 1, "10:00", "12:00");
        pickup(edit, null, null);
        publish(edit);
        assertEquals("Weekly", planned("Pain de mie").typeRecurence);
    }

    @Test
    public void missingNamePriceOrHourShowsItsError() throws Exception {
        Activity create = create("{'eans': []}");
        next(create);
        // Without a name or picture the form stays on page 0: the name field has its error, and
        // the page error lists the missing picture.
        assertEquals(create.getString(R.string.title_error), field(create, R.id.deal_name).getError());
        assertTrue(errors(create, R.id.deal_name).contains(create.getString(R.string.picture_is_mandatory)));
        assertEquals(0, ((ViewPager) create.findViewById(R.id.create_deal_vp)).getCurrentItem());

        firstPage(create, "Brioche");
        type(create, R.id.quantity, "2");
        // An end before the start on the same day (12:00 to 11:30) gets the hours error, while the
        // quantity alone raises no error.
        hours(create, 1, "12:00", "11:30");
        create.findViewById(R.id.create_deal_infos_next_button).performClick();
        String mandatory = create.getString(R.string.create_deal_mandatory_field);
        assertEquals(mandatory, ((TextInputLayout) create.findViewById(R.id.deal_price)).getError());
        assertEquals(mandatory, ((TextInputLayout) create.findViewById(R.id.discount)).getError());
        assertNull(((TextInputLayout) create.findViewById(R.id.quantity)).getError());
        TextView hoursError = create.findViewById(R.id.hours_error_message);
        assertEquals(View.VISIBLE, hoursError.getVisibility());
        assertEquals(create.getString(R.string.create_deal_hours_error), hoursError.getText());
        // the error goes once the field changes
        type(create, R.id.deal_price, "4");
        assertNull(((TextInputLayout) create.findViewById(R.id.deal_price)).getError());
        assertFalse(create.isFinishing());
    }

    @Test
    public void scannedEanFillsTheDealFromItsReference() throws Exception {
        MainActivity main = DealsListTest.openDeals(DealsListTest.CURRENT);
        main.findViewById(R.id.fab_add).performClick();
        Activity create = follow(main).get();
        // A code with no reference ends in the no-result toast.
        scan(create, "1234567890128");
        waitUntil("no reference", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(create.getString(R.string.create_deal_scan_ean_no_result), ShadowToast.getTextOfLatestToast());
        // A known code fills the name from its reference. Page two then shows a price of 4.40 and
        // a final price of 2.20, so the saved discount is 1 − 2.20 / 4.40 = 0.5.
        scan(create, "3017620422003");
        waitUntil("the reference", () -> text(create, R.id.deal_name).length() > 0);
        assertEquals("Croissants au beurre x4", text(create, R.id.deal_name));
        next(create);
        assertEquals("4.40", text(create, R.id.deal_price));
        assertEquals("2.20", text(create, R.id.deal_final_price));
        type(create, R.id.quantity, "3");
        hours(create, 1, "07:00", "09:00");
        pickup(create, null, null);
        publish(create);
        DealModel croissants = planned("Croissants au beurre x4");
        // The deal keeps the scanned code and the reference's key.
        assertEquals("3017620422003", croissants.refEan);
        assertEquals("BAKERY-REF", croissants.key);
        assertEquals(0.5f, croissants.discount, 1e-6);
    }
}
