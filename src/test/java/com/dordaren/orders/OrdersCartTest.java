/*
 * Exercises the consumer cart page and the order history inside MainActivity under Robolectric,
 * using the app's own REST client to seed and check the server state. Its static helpers are
 * shared with the bill and validation tests: openOrders opens the page and waits for the first
 * load, layout forces a measure and layout so RecyclerView rows exist, and section, footer and
 * item then find rows by the store and deal names they show. Each test signs in, seeds carts
 * through REST calls, opens the orders page, acts through clicks, then compares both the views and
 * what the server returns. The tests rely on seeded data: a confirmed bakery cart c2 holding one
 * croissant box and a past cart c1.
 */
package com.dordaren.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.consumer.bill.BillActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.cart.CartFragment;
import com.dordaren.rest.envelops.ValidateOrdersRequestEnvelop;
import com.dordaren.rest.models.CartGroupModel;
import com.dordaren.rest.models.SectionModel;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The cart (CartFragment, CartSectionAdapter) and the order history, from MainActivity's orders item. */
@Config(qualifiers = "w411dp-h1400dp")
public class OrdersCartTest extends AppRobolectric {

    /* Shared steps of the orders tests */

    /** Signs in with a stored mail session as the app does and lands on MainActivity. */
    /** The drawer's orders item; waits until the cart page has loaded. */
    static RecyclerView openOrders(MainActivity main) {
        // Calls the drawer's selection handler directly with the orders menu item instead of
        // opening the drawer and tapping it.
        main.onNavigationItemSelected(main.<com.google.android.material.navigation.NavigationView>findViewById(R.id.navigation_view)
                .getMenu().findItem(R.id.navigation_section_order_consumer));
        waitUntil("the cart page", () -> {
            // The refresh layout exists only once the orders page is attached, so null means not
            // loaded yet; loading is over once it stops refreshing.
            SwipeRefreshLayout srl = main.findViewById(R.id.cart_srl);
            return srl != null && !srl.isRefreshing();
        });
        RecyclerView recycler = main.findViewById(R.id.recycler);
        // A layout pass attaches the rows before callers look them up.
        layout(recycler);
        return recycler;
    }

    static void layout(View view) {
        // Runs pending main-thread work first, such as adapter updates posted by callbacks, so the
        // layout below sees the latest data.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Measures the root at its own current size with EXACTLY specs and lays it out;
        // RecyclerView creates and attaches its child rows only in such a pass.
        view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(view.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight());
    }

    /** The rows (header, items, footer) of the section of a store, in order. */
    static List<View> section(RecyclerView recycler, String storeName) {
        layout(recycler);
        List<View> rows = new ArrayList<>();
        boolean inside = false;
        // Only attached children are scanned, so a row outside the laid-out area is not returned.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            TextView name = row.findViewById(R.id.cart_header_store_name);
            // A header row turns collection on for the wanted store and off at the next store's
            // header, so a section is its header and every row after it up to the next header.
            if (name != null) inside = name.getText().toString().equals(storeName);
            if (inside) rows.add(row);
        }
        return rows;
    }

    static View footer(RecyclerView recycler, String storeName) {
        List<View> rows = section(recycler, storeName);
        // The footer is the section's last row; for a store with no rows the list is empty and
        // get(-1) throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    static View item(RecyclerView recycler, String storeName, String dealName) {
        for (View row : section(recycler, storeName)) {
            TextView name = row.findViewById(R.id.name_deal_cart_item);
            // Matches the deal name exactly; the null returned when the deal is absent lets tests
            // assert that a deleted item is gone.
            if (name != null && name.getText().toString().equals(dealName)) return row;
        }
        return null;
    }

    static String text(View parent, int id) {
        // Throws NullPointerException if parent has no view with this id, and ClassCastException
        // if that view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void click(View parent, int id) {
        View view = parent.findViewById(id);
        // performClick would also fire on a hidden view, so visibility is asserted first, with the
        // resource entry name in the failure message.
        assertEquals("shown: " + parent.getResources().getResourceEntryName(id), View.VISIBLE, view.getVisibility());
        assertTrue(view.performClick());
        // Idling after the click lets posted work, dialogs and started activities settle before
        // the next assertion.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static CartGroupModel cart() throws IOException {
        // Reads the server's current cart synchronously, apart from what the page shows; body() is
        // null on an unsuccessful response.
        return Application.getRestClient().getCartService().getMyCart().execute().body();
    }

    /** The status of one of the user's past carts. */
    static String pastStatus(String cartId) throws IOException {
        // Returns null when the cart is not in the history, for example before it has been
        // validated.
        for (SectionModel section : Application.getRestClient().getCartService().getCartHistory().execute().body().sections) {
            if (section.cart.id.equals(cartId)) return section.cart.status.current;
        }
        return null;
    }

    static SectionModel cartOf(CartGroupModel group, String storeName) {
        // The first section whose store name matches, or null.
        for (SectionModel section : group.sections) if (section.storeName.equals(storeName)) return section;
        return null;
    }

    static void addToCart(String dealId, int quantity) throws IOException {
        // The add must succeed, or the test fails here before any UI step.
        assertTrue(Application.getRestClient().getCartService().addToCart(dealId, quantity).execute().isSuccessful());
    }

    /** The store counter validates a cart with its four-digit code. */
    static void validateAtStore(String cartId, int code) throws IOException {
        ValidateOrdersRequestEnvelop envelop = new ValidateOrdersRequestEnvelop();
        envelop.cartId = cartId;
        envelop.fourcode = code;
        assertTrue(Application.getRestClient().getCartService().validateOrdersWithDigits(envelop).execute().isSuccessful());
    }

    static CartFragment cartPage(MainActivity main) {
        // The orders screen is the fragment in container_fragment and the cart is one of its child
        // pages, so it is searched among the child fragments; null if none is a CartFragment.
        androidx.fragment.app.Fragment orders = main.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
        for (androidx.fragment.app.Fragment page : orders.getChildFragmentManager().getFragments()) {
            if (page instanceof CartFragment) return (CartFragment) page;
        }
        return null;
    }

    static String counter(MainActivity main) {
        TextView counter = main.findViewById(R.id.actionbar_notifcation_textview);
        // A badge that is GONE or INVISIBLE reads as "hidden", so tests can tell an absent count
        // from a shown number.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "hidden";
    }

    /**
     * Store names exactly as the section headers show them; section, footer and item match on
     * these.
     */
    static final String BAKERY = "Boulangerie du Marais";
    static final String GREENGROCER = "Primeur Saint-Germain";
    static final String CATERER = "Traiteur Montmartre";

    @Test
    public void editAndSaveQuantitiesUpdatesServerAndCount() throws Exception {
        MainActivity main = signInConsumer();
        addToCart("d5", 4); // 5 left
        addToCart("d6", 2);
        RecyclerView recycler = openOrders(main);
        // The badge counts items: 4 + 2 + 1 = 7.
        assertEquals("7", counter(main)); // with the confirmed croissant box
        View footer = footer(recycler, GREENGROCER);
        // 4 x 4.80 = 19.20 and 2 x 2.925 = 5.85, which sum to 25.05.
        assertEquals("25.05 €", text(footer, R.id.cart_section_footer_price)); // 4 x 4.80 + 2 x 2.925
        assertEquals(View.VISIBLE, footer.findViewById(R.id.cart_confirm_button).getVisibility());

        click(footer, R.id.cart_edit_button);
        click(item(recycler, GREENGROCER, "Panier de légumes"), R.id.add_button);
        // Stock is 5, so the first add reaches 5 and the second is refused with a toast naming the
        // limit, leaving the quantity at 5.
        click(item(recycler, GREENGROCER, "Panier de légumes"), R.id.add_button); // no more left
        assertEquals(main.getString(R.string.cart_max_qte_reached, 5), ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(item(recycler, GREENGROCER, "Panier de légumes"), R.id.quantity_cart));
        // In edit mode the delete removes the row from the list at once, before any save.
        click(item(recycler, GREENGROCER, "Fraises 500 g"), R.id.delete_button);
        assertNull(item(recycler, GREENGROCER, "Fraises 500 g"));
        click(footer(recycler, GREENGROCER), R.id.cart_validate_button);
        // A dialog shows while the save runs, and its closing marks the end of the save.
        waitUntil("the save", () -> !ShadowDialog.getLatestDialog().isShowing());

        SectionModel saved = cartOf(cart(), GREENGROCER);
        // Only the vegetable basket order is left on the server, with quantity 5.
        assertEquals(1, saved.orders.size());
        assertEquals(5, saved.orders.get(0).quantity.intValue());
        // With the strawberries gone the badge reads 5 + 1 = 6.
        assertEquals("6", counter(main));
        // Saving leaves edit mode, so the item's edit controls are GONE again.
        assertEquals(View.GONE, item(recycler, GREENGROCER, "Panier de légumes").findViewById(R.id.edit_layout).getVisibility());
    }

    @Test
    public void cancellingAnEditRestoresQuantities() throws Exception {
        MainActivity main = signInConsumer();
        addToCart("d5", 1);
        addToCart("d6", 2);
        RecyclerView recycler = openOrders(main);
        click(footer(recycler, GREENGROCER), R.id.cart_edit_button);
        click(item(recycler, GREENGROCER, "Panier de légumes"), R.id.add_button);
        click(footer(recycler, GREENGROCER), R.id.cart_validate_button); // save: 2 vegetables, 2 strawberries
        waitUntil("the save", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Clearing the recorded dialogs lets the null check below see only dialogs shown from here
        // on.
        ShadowDialog.reset();

        click(footer(recycler, GREENGROCER), R.id.cart_edit_button);
        click(item(recycler, GREENGROCER, "Panier de légumes"), R.id.add_button);
        click(item(recycler, GREENGROCER, "Fraises 500 g"), R.id.minus_button);
        click(item(recycler, GREENGROCER, "Fraises 500 g"), R.id.delete_button);
        click(footer(recycler, GREENGROCER), R.id.cart_edit_button); // cancel
        // Four rows: the header, the two restored items and the footer.
        assertEquals(4, section(recycler, GREENGROCER).size());
        assertEquals("2", text(item(recycler, GREENGROCER, "Panier de légumes"), R.id.quantity_cart));
        assertEquals("2", text(item(recycler, GREENGROCER, "Fraises 500 g"), R.id.quantity_cart));
        // The cancel sends nothing, so no dialog was shown after the reset.
        assertNull(ShadowDialog.getLatestDialog());
        SectionModel kept = cartOf(cart(), GREENGROCER);
        // The server still holds both orders from the save made before this edit.
        assertEquals(2, kept.orders.size());
    }

    @Test
    public void confirmAsksHowToPayThenConfirmsWithoutAskingAgain() throws Exception {
        MainActivity main = signInConsumer();
        addToCart("d9", 1); // caterer: pays online or on site
        addToCart("d5", 1); // greengrocer: on site only
        RecyclerView recycler = openOrders(main);

        click(footer(recycler, CATERER), R.id.cart_confirm_button);
        Dialog howToPay = ShadowDialog.getLatestDialog();
        // The caterer takes payment online or on site, so confirming first asks how to pay; the
        // negative button picks on site.
        assertTrue(((androidx.appcompat.app.AlertDialog) howToPay).getButton(Dialog.BUTTON_NEGATIVE).performClick()); // on site
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog confirmation = ShadowDialog.getLatestDialog();
        // The confirmation is a new dialog, not the payment one.
        assertTrue(confirmation != howToPay);
        ((android.widget.CheckBox) confirmation.findViewById(R.id.confirmation_cb)).setChecked(true); // stop asking
        // With its box checked, the confirmation dialog is not shown again, which the greengrocer
        // confirm below relies on.
        click(confirmation.getWindow().getDecorView(), R.id.ok_button);
        // Confirmation completes later; the header's confirmed label turning VISIBLE is the sign
        // of it.
        waitUntil("the caterer cart confirmed", () -> {
            List<View> rows = section(recycler, CATERER);
            return !rows.isEmpty() && rows.get(0).findViewById(R.id.confirmed_status_tv).getVisibility() == View.VISIBLE;
        });
        assertEquals("CONFIRMED", cartOf(cart(), CATERER).cart.status.current);
        // A confirmed cart offers a cancel button in its footer.
        assertEquals(View.VISIBLE, footer(recycler, CATERER).findViewById(R.id.cart_cancel_button).getVisibility());

        ShadowDialog.reset();
        click(footer(recycler, GREENGROCER), R.id.cart_confirm_button);
        // After the reset the latest dialog belongs to the greengrocer; being a ProgressDialog
        // shows that neither the payment question nor the confirmation was asked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        waitUntil("the greengrocer cart confirmed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("CONFIRMED", cartOf(cart(), GREENGROCER).cart.status.current);
    }

    @Test
    public void cancellingTheConfirmedCartEmptiesTheCart() throws Exception {
        MainActivity main = signInConsumer();
        RecyclerView recycler = openOrders(main);
        // Nothing was added, so only the seeded confirmed bakery cart with its one croissant box
        // counts.
        assertEquals("1", counter(main));
        click(footer(recycler, BAKERY), R.id.cart_cancel_button);
        // The positive button of the cancel question goes ahead with the cancel.
        assertTrue(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick());
        waitUntil("the cancel", () -> main.findViewById(R.id.empty_cart_view).getVisibility() == View.VISIBLE);
        // An empty cart hides the list and shows the empty view in its place.
        assertEquals(View.GONE, recycler.getVisibility());
        assertEquals(0, cart().sections.size());
        cartPage(main).onRefresh(); // pull to refresh
        // After the reload the badge no longer shows 1 and is hidden.
        waitUntil("the refresh", () -> "hidden".equals(counter(main)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_cart_view).getVisibility());
    }

    @Test
    public void refusedSaveShowsTheServerError() throws Exception {
        MainActivity main = signInConsumer();
        addToCart("d5", 1);
        RecyclerView recycler = openOrders(main);
        // confirmed meanwhile from another device: the cart can't be changed any more
        assertTrue(Application.getRestClient().getCartService().confirmCart(cartOf(cart(), GREENGROCER).cart.id).execute().isSuccessful());
        // The page was loaded before that confirm and still offers edit, so the edit and save go
        // through the UI against a cart the server no longer lets change.
        click(footer(recycler, GREENGROCER), R.id.cart_edit_button);
        click(item(recycler, GREENGROCER, "Panier de légumes"), R.id.add_button);
        click(footer(recycler, GREENGROCER), R.id.cart_validate_button);
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.error_cart_001), ShadowToast.getTextOfLatestToast());
        // The server keeps quantity 1; the add made in the UI is not applied.
        assertEquals(1, cartOf(cart(), GREENGROCER).orders.get(0).quantity.intValue());
    }

    @Test
    public void historyListsNewestFirstAndOpensTheBill() throws Exception {
        MainActivity main = signInConsumer();
        // Validating c2 moves it into the history beside the seeded c1, making the two entries
        // waited for below.
        validateAtStore("c2", 1234);
        openOrders(main);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.pager_store_fragment);
        pager.setCurrentItem(1);
        RecyclerView history = main.findViewById(R.id.recyclerview_cart_history);
        waitUntil("the history", () -> history.getAdapter().getItemCount() == 2);
        layout(history);
        assertEquals(main.getString(R.string.cart_history_total_price, 2.2f), text(history.getChildAt(0), R.id.total_tv)); // c2, validated now
        assertEquals(main.getString(R.string.cart_history_total_price, 5.1f), text(history.getChildAt(1), R.id.total_tv)); // c1, yesterday

        assertTrue(history.getChildAt(0).findViewById(R.id.main_layout_ll).performClick());
        // getNextStartedActivity returns the intent the click started without running that
        // activity, so its extras can be read.
        android.content.Intent bill = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        // M3X8B1 is c2's cart key, the same one the validation screen shows.
        assertEquals("M3X8B1", bill.getStringExtra(BillActivity.INTENT_CART_KEY));
        assertEquals("VALIDATED", bill.getStringExtra(BillActivity.INTENT_CART_STATUS));
    }
}
