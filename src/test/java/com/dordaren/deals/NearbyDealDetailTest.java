/*
 * Drives the deal detail screen end to end: each test signs in, opens the lasagne deal from the
 * nearby grid, then taps its buttons and checks the labels, toasts and returned results. openDeal,
 * tap and text are shared with the other tests in this package. They lean on the helpers of
 * NearbyDealsTest for the grid, the backend tables and the pause after each test. Results of
 * finished activities are handed back by hand with receiveResult, so the test sees whatever main
 * does with them.
 */
package com.dordaren.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dordaren.Application;
import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.deal.DealDetailActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.store.StoreDetailActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.cart.SwipeViewOrderFragment;
import com.dordaren.rest.models.StoreModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The deal detail: quantity, add to cart, favourite store, open the store, cart icon. */
public class NearbyDealDetailTest extends AppRobolectric {

    /**
     * The tests below expect these values: 3.95 per unit gives the totals, and 4 remaining caps
     * the quantity.
     */
    private static final String LASAGNE = "Lasagnes 1 kg"; // 3.95 after discount, 4 left, store s3

    @After
    public void settle() {
        // Lets backend answers still in flight arrive before the next test starts.
        NearbyDealsTest.settle();
    }

    /** Taps the deal's picture in the list and opens the detail it starts, once it shows the deal. */
    static DealDetailActivity openDeal(MainActivity main, String name) {
        // The position comes from the loaded adapter, and setSelection scrolls it into view. The
        // GridView keeps only visible rows as children, so the child index is that position minus
        // the first visible one. For position 7 with row 5 on top, child 2 is clicked.
        int index = NearbyDealsTest.loadedDeals(main).indexOf(name);
        GridView grid = NearbyDealsTest.grid(main);
        grid.setSelection(index);
        waitUntil("row shown", () -> grid.getChildAt(index - grid.getFirstVisiblePosition()) != null);
        grid.getChildAt(index - grid.getFirstVisiblePosition()).findViewById(R.id.background_deal_item).performClick();
        DealDetailActivity detail = (DealDetailActivity) follow(main).get();
        // The detail fills its labels from an answer that arrives later, so the name is polled
        // instead of read at once.
        waitUntil("deal shown", () -> name.contentEquals(text(detail, R.id.name_deal_deal_detail)));
        // The cart button lives in the options menu, which is built after the activity starts; the
        // later tests click it.
        waitUntil("menu", () -> detail.findViewById(R.id.go_cart_button) != null);
        return detail;
    }

    /** A tap; the bound views take the next one once the main looper has run. */
    static void tap(Activity activity, int id) {
        // Searches from the decor view so ids in the action bar are found as well as those in the
        // content.
        tap(activity.getWindow().getDecorView(), id);
    }

    /**
     * Overload for views outside an activity's content, such as a fragment's root view.
     */
    static void tap(android.view.View root, int id) {
        tap(root.findViewById(id));
    }

    static String text(Activity activity, int id) {
        // Casts to TextView, so an id of any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void quantityAddedToTheCartThenTheCartIconOpensTheOrders() {
        // One unit is preselected. Two taps of the plus button make x3, and 3 × 3.95 = 11.85€.
        MainActivity main = signInConsumer();
        DealDetailActivity detail = openDeal(main, LASAGNE);
        assertEquals("4", text(detail, R.id.quantity_remaining_deal_detail));
        assertEquals("-50%", text(detail, R.id.discount_deal_detail));
        assertEquals("Supermarché Bastille", text(detail, R.id.name_store_deal_detail));

        tap(detail, R.id.bouton_pos_deal_detail);
        tap(detail, R.id.bouton_pos_deal_detail);
        assertEquals("x3", text(detail, R.id.quantity_selected_deal_detail));
        assertEquals("11.85€", text(detail, R.id.total_deal_detail));

        tap(detail, R.id.button_i_want_it_deal_item);
        // alice already had 1 item in a cart
        waitUntil("cart count", () -> "4".equals(text(detail, R.id.actionbar_notifcation_textview)));
        assertEquals(detail.getString(R.string.added_to_cart), ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.go_cart_button).performClick();
        ShadowActivity shadow = Shadows.shadowOf(detail);
        assertTrue(detail.isFinishing());
        // Robolectric does not deliver results between activities itself, so the detail's result
        // code and intent are passed to main by hand. Main then switches to the orders screen.
        Shadows.shadowOf(main).receiveResult(detail.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        waitUntil("orders", () -> NearbyDealsTest.shown(main, SwipeViewOrderFragment.class) != null);
    }

    @Test
    public void quantityStaysBetweenOneAndTheRemainingCount() {
        MainActivity main = signInConsumer();
        DealDetailActivity detail = openDeal(main, LASAGNE);
        // Five taps from 1 would reach 6, but the count stops at the 4 remaining, and the refused
        // taps raise the error toast.
        for (int i = 0; i < 5; i++) {
            tap(detail, R.id.bouton_pos_deal_detail);
        }
        assertEquals("x4", text(detail, R.id.quantity_selected_deal_detail));
        assertEquals(detail.getString(R.string.error_selection_number_deal), ShadowToast.getTextOfLatestToast());
        // Five minus taps from 4 stop at 1, never 0, so the total is one unit, 3.95€.
        for (int i = 0; i < 5; i++) {
            tap(detail, R.id.bouton_neg_deal_detail);
        }
        assertEquals("x1", text(detail, R.id.quantity_selected_deal_detail));
        assertEquals("3.95€", text(detail, R.id.total_deal_detail));
    }

    @Test
    public void moreThanWhatIsLeftIsRefusedAndTheCountStays() throws Exception {
        MainActivity main = signInConsumer();
        DealDetailActivity detail = openDeal(main, LASAGNE);
        // This makes the quantity 2. The backend row is then lowered to 1 so the add is refused by
        // the server rather than by the screen's own cap.
        tap(detail, R.id.bouton_pos_deal_detail);
        // Someone else took three meanwhile
        NearbyDealsTest.table(backend, "deals").get("d8").addProperty("remaining", 1);
        tap(detail, R.id.button_i_want_it_deal_item);
        // DEAL003 is turned into text by the app's error helper, and the toast must match that
        // text exactly.
        String refused = Application.getErrorHelper().getStringFromError("DEAL003");
        waitUntil("refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the badge still shows only the item that was already in the cart.
        assertEquals("1", text(detail, R.id.actionbar_notifcation_textview));
    }

    @Test
    public void favouriteStoreIsToggledAndReportedOnBack() {
        MainActivity main = signInConsumer();
        DealDetailActivity detail = openDeal(main, LASAGNE);
        detail.findViewById(R.id.favourite_iv).performClick();
        waitUntil("favourite", () -> detail.getString(R.string.store_added_to_favourite).equals(ShadowToast.getTextOfLatestToast()));

        // Going back after a favourite change ends with RESULT_OK. Main receives it below and
        // flags its lists for a reload.
        detail.onBackPressed();
        ShadowActivity shadow = Shadows.shadowOf(detail);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Shadows.shadowOf(main).receiveResult(detail.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // The lists show the favourite marks, so they load again
        assertTrue(main.getForceRefresh());
    }

    @Test
    public void theStoreOpensFromTheDeal() {
        MainActivity main = signInConsumer();
        DealDetailActivity detail = openDeal(main, LASAGNE);
        tap(detail, R.id.store_layout);
        // The store screen is only recorded as the next started intent and is not launched. The
        // test reads the StoreModel parcelled under "intent_store" and checks its id.
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
        StoreModel store = next.getParcelableExtra("intent_store");
        assertEquals("s3", store.id);
    }
}
