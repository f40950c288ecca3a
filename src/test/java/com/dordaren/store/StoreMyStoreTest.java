/*
 * Exercises a trader's own store screens against the test backend: the summary, the owner form,
 * the opening-hours editor with its range bars and break dialog, the details form with its place
 * picker, and the picture. myStore signs in as a trader, opens the store from the drawer and keeps
 * the activity in mMain. Every helper reads views through mMain, so each test calls myStore first.
 * Each edit is checked twice: on the summary once savedAndBack sees it again, and in the store as
 * store() fetches it directly from the backend.
 */
package com.dordaren.store;

import static com.dordaren.store.StoreProductsTest.pickPicture;
import static com.dordaren.store.StoreProductsTest.signInTrader;
import static com.dordaren.store.StoreProductsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.store.MyStoreFragment;
import com.dordaren.model.Session;
import com.dordaren.views.rangebar.RangeBar;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** My store, with its owner, opening hours, details and picture. */
public class StoreMyStoreTest extends AppRobolectric {

    /**
     * Set by myStore and replaced when the restore test rebuilds the activity.
     */
    private MainActivity mMain;

    /** My store, from the drawer, loaded. */
    private ActivityController<MainActivity> myStore() {
        ActivityController<MainActivity> controller = signInTrader();
        mMain = controller.get();
        drawer(mMain, R.id.navigation_my_store_trader);
        // The validation code appearing marks the store as loaded.
        waitUntil("the store", () -> "1234".equals(text(R.id.my_store_validation_code_tv)));
        return controller;
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private EditText field(int layoutId) {
        // The fields sit inside TextInputLayouts, and the layout id gives the inner EditText.
        return ((TextInputLayout) mMain.findViewById(layoutId)).getEditText();
    }

    /** Opens a section's edit screen. */
    private Fragment edit(int sectionId) {
        // The edit screen replaces the summary in the same container, so it is read from there.
        tap(mMain.findViewById(sectionId));
        return mMain.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Back on the store screen once the edit screen has saved and closed, loaded again. */
    private void savedAndBack(String what, int id, String shown) {
        // Needs both conditions: the summary is back in the container and the given view shows the
        // new value, so the save has returned and the store was read again.
        waitUntil(what, () -> mMain.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof MyStoreFragment
                && shown.equals(text(id)));
    }

    /** The store as the backend keeps it. */
    private JsonObject store() {
        // Reads store s1 from the backend with the session's token in the x-access-token header.
        Request request = new Request.Builder().url("http://localhost:" + backend.getPort() + "/api/stores/s1")
                .header("x-access-token", Session.GetCurrentToken()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            // Turning the IOException into an AssertionError means callers, including waitUntil
            // conditions, need not declare it.
            throw new AssertionError(e);
        }
    }

    @Test
    public void myStoreShowsTheStoreAndSavesOwnerAndPicture() throws Exception {
        myStore();
        assertEquals("Bob Durand", text(R.id.my_user_name));
        assertEquals(mMain.getString(R.string.bakery), text(R.id.my_store_type));
        assertEquals("20 rue des Rosiers, 75004 Paris", text(R.id.my_store_adress));
        // Monday starts closed, and Tuesday's two ranges are joined with ", " on the summary.
        assertEquals("closed", text(R.id.monday_schedules));
        assertEquals("07:00-13:00, 15:00-20:00", text(R.id.tuesday_schedules));
        assertEquals("08:00-13:00", text(R.id.sunday_schedules));

        Fragment owner = edit(R.id.owner_layout);
        assertEquals("Bob", field(R.id.firstname).getText().toString());
        // An invalid mail and an empty phone: the mail error is set on the EditText, the phone
        // error on its layout.
        field(R.id.mail).setText("bob@");
        field(R.id.phone).setText("");
        tap(owner.getView().findViewById(R.id.button_confirme));
        assertEquals(mMain.getString(R.string.error_lostpassword_invalid_email), field(R.id.mail).getError());
        assertEquals(mMain.getString(R.string.create_deal_mandatory_field), ((TextInputLayout) mMain.findViewById(R.id.phone)).getError());
        field(R.id.firstname).setText("Robert");
        // The mail is shown lower-cased, and the name shown is the new first name with the
        // unchanged last name.
        field(R.id.mail).setText("Robert.Durand@Example.com");
        field(R.id.phone).setText("0698765432");
        tap(owner.getView().findViewById(R.id.button_confirme));
        savedAndBack("the owner", R.id.my_user_name, "Robert Durand");
        assertEquals("robert.durand@example.com", text(R.id.my_store_user_email));

        pickPicture(mMain, R.id.my_store_imageview);
        // The backend's picture field changes to an uploaded file path once the chosen picture is
        // saved.
        waitUntil("the picture saved", () -> store().get("picture").getAsString().contains("/uploads/"));
    }

    /** A finger dragging a range bar's thumb from one tick to another (the bar laid out 1000 px wide). */
    private static void drag(RangeBar bar, int fromIndex, int toIndex) {
        // A fixed 1000 by 150 layout gives known tick positions to aim at.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 150);
        // Tick i is taken at x = margin + i * step. At density 1 the margin is 15 px and step is
        // 970 / (ticks - 1); for example, 42 ticks would give a step of about 23.7 px.
        float margin = 1.5f * 10 * bar.getResources().getDisplayMetrics().density;
        float step = (1000 - 2 * margin) / (bar.getTickCount() - 1);
        long t = SystemClock.uptimeMillis();
        // Down on the start tick, then move and up a third of a step past the target tick, so the
        // thumb lands nearer the target than any neighbour. A y of 75 is half the 150 px height.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, margin + fromIndex * step, 75, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, margin + toIndex * step + step / 3, 75, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, margin + toIndex * step + step / 3, 75, 0));
    }

    @Test
    public void schedulesAreSentOpenClosedOrWithABreakAndReadBack() {
        myStore();
        Fragment schedules = edit(R.id.store_schedules_view);
        View view = schedules.getView();
        // Monday, closed, opens all day: 06:00 to 02:30 the next night, then closes at midnight
        SwitchCompat monday = view.findViewById(R.id.switch_hours);
        assertFalse(monday.isChecked());
        tap(monday);
        RangeBar mondayBar = view.findViewById(R.id.rangebar);
        // Ticks are half hours from 06:00: index 41 is 02:30 the next night, and index 36 is
        // midnight, 18 hours after 06:00.
        assertEquals("06:00 - 02:30", ((TextView) view.findViewById(R.id.hours_close_monday)).getText().toString());
        drag(mondayBar, 41, 36);
        assertEquals(36, mondayBar.getRightIndex());
        assertEquals("06:00 - 00:00", ((TextView) view.findViewById(R.id.hours_close_monday)).getText().toString());
        // Tuesday keeps its break, Friday gets one, Sunday closes
        RangeBar fridayBar = view.findViewById(R.id.rangebar_friday);
        // Friday opens at index 2 (07:00) and closes at index 28 (20:00).
        assertEquals(2, fridayBar.getLeftIndex());
        assertEquals(28, fridayBar.getRightIndex());
        tap(view.findViewById(R.id.button_add_break_time_friday));
        DialogFragment pause = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("dialog");
        View dialog = pause.getDialog().findViewById(R.id.button_apply).getRootView();
        tap(dialog.findViewById(R.id.switch_hours));
        RangeBar pauseBar = dialog.findViewById(R.id.rangebar);
        // Indices 0 to 16 give a break from 06:00 to 14:00, which starts before Friday opens at
        // 07:00, and the error view shows.
        pauseBar.setThumbIndices(0, 16);
        tap(dialog.findViewById(R.id.button_apply));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pause_error).getVisibility());
        // Indices 12 to 16 give 12:00 to 14:00, which splits Friday into the two ranges checked
        // after saving, and the dialog closes.
        pauseBar.setThumbIndices(12, 16);
        tap(dialog.findViewById(R.id.button_apply));
        assertFalse(pause.isAdded());
        tap(view.findViewById(R.id.switch_hours_sunday));

        tap(view.findViewById(R.id.button_confirme));
        savedAndBack("the schedules", R.id.monday_schedules, "06:00-00:00");
        assertEquals("07:00-12:00, 14:00-20:00", text(R.id.friday_schedules));
        assertEquals("close", text(R.id.sunday_schedules));
        // The backend keeps each day as a list of [open, close] pairs, and a closed Sunday is
        // stored as a single "close".
        JsonObject sent = store().getAsJsonObject("schedules");
        assertEquals("[[\"06:00\",\"00:00\"]]", sent.get("mon").toString());
        assertEquals("[[\"07:00\",\"13:00\"],[\"15:00\",\"20:00\"]]", sent.get("tue").toString());
        assertEquals("[[\"07:00\",\"12:00\"],[\"14:00\",\"20:00\"]]", sent.get("fri").toString());
        assertEquals("[[\"close\"]]", sent.get("sun").toString());

        // read back into the bars: the break of Friday, Sunday closed
        view = edit(R.id.store_schedules_view).getView();
        // Monday's saved end of 00:00 comes back as index 36.
        assertEquals(36, ((RangeBar) view.findViewById(R.id.rangebar)).getRightIndex());
        assertTrue(view.findViewById(R.id.button_add_break_time_friday).isActivated());
        assertFalse(((SwitchCompat) view.findViewById(R.id.switch_hours_sunday)).isChecked());
    }

    @Test
    public void schedulesScreenRestoredAfterTheAppWasKilledShowsTheStoreHours() {
        ActivityController<MainActivity> controller = myStore();
        edit(R.id.store_schedules_view);
        // the app goes to the background and its process is killed; the user comes back to it
        Bundle state = new Bundle();
        // Saves the state as on going to the background, then destroys the activity. The new
        // activity is built from the same intent with the saved Bundle after parcelled with
        // Bundle.CREATOR.
        controller.pause().saveInstanceState(state).stop().destroy();
        mMain = Robolectric.buildActivity(MainActivity.class, controller.getIntent()).setup(parcelled(state, Bundle.CREATOR)).get();
        // The schedules editor is back in the container, and its bars hold the store's hours:
        // Friday from 2 to 28 and Tuesday's break.
        View view = mMain.getSupportFragmentManager().findFragmentById(R.id.container_fragment).getView();
        RangeBar fridayBar = view.findViewById(R.id.rangebar_friday);
        assertEquals(2, fridayBar.getLeftIndex());
        assertEquals(28, fridayBar.getRightIndex());
        assertTrue(view.findViewById(R.id.button_add_break_time_tuesday).isActivated());
    }

    /** A tap on the street, then a place chosen in the picker it opens. */
    private void pickPlace(Place place) {
        tap(field(R.id.edit_store_infos_street));
        // getNextStartedActivityForResult gives the request to answer, and the result intent is
        // built from the given Place, so the form receives it as a choice from the picker.
        ShadowActivity.IntentForResult picker = shadowOf(mMain).getNextStartedActivityForResult();
        shadowOf(mMain).receiveResult(picker.intent, Activity.RESULT_OK, PlaceAutocomplete.newResultIntent(place));
    }

    @Test
    public void storeDetailsTakeTheNewAddressAndItsTimeZone() {
        myStore();
        Fragment details = edit(R.id.store_information_view);
        assertEquals("Boulangerie du Marais", field(R.id.edit_store_infos_name).getText().toString());
        Spinner type = details.getView().findViewById(R.id.edit_store_infos_type);
        // Position 0 of the type spinner matches the bakery shown on the summary, and position 4
        // is later shown as restaurant.
        assertEquals(0, type.getSelectedItemPosition());

        field(R.id.edit_store_infos_mail).setText("contact@");
        field(R.id.edit_store_infos_name).setText(" ");
        tap(mMain.findViewById(R.id.edit_store_infos_save));
        assertEquals(mMain.getString(R.string.error_lostpassword_invalid_email), ((TextInputLayout) mMain.findViewById(R.id.edit_store_infos_mail)).getError());
        assertEquals(mMain.getString(R.string.create_deal_mandatory_field), ((TextInputLayout) mMain.findViewById(R.id.edit_store_infos_name)).getError());

        field(R.id.edit_store_infos_name).setText("Le Fournil de Fort-de-France");
        field(R.id.edit_store_infos_mail).setText("Fournil@Example.com");
        type.setSelection(4);
        // an address that is not "street, zipcode city" goes whole into the street
        pickPlace(new Place("p1", "Borough Market", "8 Southwark St, London SE1 1TL, UK", new LatLng(51.5055, -0.0910)));
        assertEquals("8 Southwark St, London SE1 1TL, UK", field(R.id.edit_store_infos_street).getText().toString());
        // The zip code keeps the store's previous value, because nothing was taken from that
        // address.
        assertEquals("75004", field(R.id.edit_store_infos_zipcode).getText().toString());
        pickPlace(new Place("p2", "Rue Victor Hugo", "12 Rue Victor Hugo, 97200 Fort-de-France, France", new LatLng(14.6036, -61.0700)));
        // The second address splits into street, zip code and city, and the summary shows it
        // without the country.
        assertEquals("12 Rue Victor Hugo", field(R.id.edit_store_infos_street).getText().toString());
        tap(mMain.findViewById(R.id.edit_store_infos_save));

        savedAndBack("the details", R.id.my_store_name, "Le Fournil de Fort-de-France");
        assertEquals(mMain.getString(R.string.restaurant), text(R.id.my_store_type));
        assertEquals("12 Rue Victor Hugo, 97200 Fort-de-France", text(R.id.my_store_adress));
        assertEquals("fournil@example.com", text(R.id.my_store_contact_email));
        JsonObject saved = store();
        // The saved time zone and latitude follow the second place, the one picked last.
        assertEquals("America/Martinique", saved.get("timeZone").getAsString());
        assertEquals(14.6036, saved.getAsJsonObject("location").get("lat").getAsDouble(), 1e-6);
    }
}
