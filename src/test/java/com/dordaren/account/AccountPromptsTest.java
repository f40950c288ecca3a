/*
 * Tests of prompts the app raises without being asked: the notification-activation dialog at
 * start, the review dialog from the deals list and after purchases, and the cart confirmation
 * dialog. Each test first seeds SharedPreferences through PreferencesUser with saved days, launch
 * or purchase counts and cancelled flags, then signs in. It finds the dialog fragment by tag
 * through a recursive walk of fragment managers, taps its buttons and checks what was written
 * back. day formats dates as yyyy-MM-dd, the form the stored dates are compared against, so TODAY
 * and day(n) can be asserted against them directly.
 */
package com.dordaren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.settings.SettingsFragment;
import com.dordaren.util.PreferencesUser;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Prompts: notification activation (MainActivity), review (deals list, cart), confirmation checkbox. */
public class AccountPromptsTest extends AppRobolectric {

    /**
     * Computed once, when the class loads, in the default time zone.
     */
    static final String TODAY = day(0);

    static String day(int daysAgo) {
        // Subtracts n spans of 24 hours from now and formats the result; day(15) is the date
        // fifteen days back and day(0) is today.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
    }

    /** The dialog fragment with this tag, shown by the activity or any of its fragments. */
    static DialogFragment dialog(FragmentManager manager, String tag) {
        // The manager's own fragments come first; then each added fragment's child manager is
        // searched depth-first. The first match wins, and null means the tag is nowhere in the
        // tree.
        Fragment found = manager.findFragmentByTag(tag);
        // A fragment with this tag that is not a DialogFragment would throw ClassCastException
        // here.
        if (found != null) return (DialogFragment) found;
        for (Fragment fragment : manager.getFragments()) {
            // A child manager is only searched for attached fragments, since asking a detached
            // fragment for one throws IllegalStateException.
            if (fragment.isAdded()) {
                DialogFragment inner = dialog(fragment.getChildFragmentManager(), tag);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    static void waitForDeals(MainActivity main) {
        waitUntil("the deals", () -> {
            GridView grid = main.findViewById(R.id.gridView);
            // The grid may not be inflated yet or may have no adapter; a count above zero means
            // the deals have arrived.
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
        });
    }

    @Test
    public void notificationPromptYesOpensTheSettings() {
        MainActivity main = AccountProfileTest.signIn();
        // On fresh preferences the prompt is already up when signIn returns, so no wait is needed.
        DialogFragment prompt = dialog(main.getSupportFragmentManager(), "notification_activation_dialog");
        assertNotNull(prompt);
        // Showing the prompt stores today's date, which is what limits it to once a day.
        assertEquals(TODAY, PreferencesUser.getKeyFromSharedPreferences("notification_activation_saved_time"));
        AccountProfileTest.tap(prompt.getDialog().findViewById(R.id.yes_button));
        // Yes also sets the cancelled flag, so the prompt is never shown again, and switches the
        // container to the settings.
        assertTrue(PreferencesUser.GetBooleanFromSharedPreferences("notification_activation_canceled"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof SettingsFragment);
        assertNull(dialog(main.getSupportFragmentManager(), "notification_activation_dialog"));
    }

    /** Once a day at most, never after Yes or No, and never with the tutorial of the first start. */
    @Test
    public void notificationPromptGating() {
        // A last-shown date of yesterday makes today's start eligible.
        PreferencesUser.setKeyToSharedPreferences("notification_activation_saved_time", day(1));
        MainActivity main = AccountProfileTest.signIn();
        DialogFragment prompt = dialog(main.getSupportFragmentManager(), "notification_activation_dialog");
        // Not now stores today again but leaves the cancelled flag false.
        AccountProfileTest.tap(prompt.getDialog().findViewById(R.id.not_now_button));
        assertEquals(TODAY, PreferencesUser.getKeyFromSharedPreferences("notification_activation_saved_time"));
        assertFalse(PreferencesUser.GetBooleanFromSharedPreferences("notification_activation_canceled"));

        // The stored date is now today, so this second start must not show the prompt.
        main = AccountProfileTest.signIn();
        assertNull("not twice a day", dialog(main.getSupportFragmentManager(), "notification_activation_dialog"));

        // Set back to yesterday so that only the No answer can block the next start.
        PreferencesUser.setKeyToSharedPreferences("notification_activation_saved_time", day(1));
        main = AccountProfileTest.signIn();
        prompt = dialog(main.getSupportFragmentManager(), "notification_activation_dialog");
        AccountProfileTest.tap(prompt.getDialog().findViewById(R.id.no_button));
        assertTrue(PreferencesUser.GetBooleanFromSharedPreferences("notification_activation_canceled"));
        // No sets the cancelled flag like Yes, but does not open the settings.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof SettingsFragment);

        // Yesterday's date would allow the prompt, so only the cancelled flag keeps it away.
        PreferencesUser.setKeyToSharedPreferences("notification_activation_saved_time", day(1));
        main = AccountProfileTest.signIn();
        assertNull("not after No", dialog(main.getSupportFragmentManager(), "notification_activation_dialog"));
    }

    @Test
    public void reviewPromptFromTheDealsList() {
        // Fifteen days since the last ask, with one start short of the needed three.
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", day(15));
        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 2); // this start makes 3
        // Marks the notification prompt as answered, so only the review prompt can appear on this
        // start.
        PreferencesUser.SetBooleanFromSharedPreferences("notification_activation_canceled", true);
        MainActivity main = AccountProfileTest.signIn();
        waitUntil("the review prompt", () -> dialog(main.getSupportFragmentManager(), "review_dialog") != null);
        // Showing the review prompt resets the launch count to 0.
        assertEquals(0f, PreferencesUser.getFloatFromSharedPreferences("review_launch_count"), 0f);
        DialogFragment review = dialog(main.getSupportFragmentManager(), "review_dialog");
        AccountProfileTest.tap(review.getDialog().findViewById(R.id.not_now_button));
        // Not now moves the last-asked date to today without setting review_cancelled.
        assertEquals(TODAY, PreferencesUser.getKeyFromSharedPreferences("review_last_time_asked"));
        assertFalse(PreferencesUser.GetBooleanFromSharedPreferences("review_cancelled"));
        assertNull(dialog(main.getSupportFragmentManager(), "review_dialog"));

        // The date and count are seeded again because Not now has just set the date to today and
        // the count to 0.
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", day(15));
        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 2);
        MainActivity again = AccountProfileTest.signIn();
        waitUntil("the review prompt", () -> dialog(again.getSupportFragmentManager(), "review_dialog") != null);
        AccountProfileTest.tap(dialog(again.getSupportFragmentManager(), "review_dialog").getDialog().findViewById(R.id.yes_button));
        // Yes sets review_cancelled and opens the store page for this package through a market:
        // URI.
        assertTrue(PreferencesUser.GetBooleanFromSharedPreferences("review_cancelled"));
        Intent market = Shadows.shadowOf(again).getNextStartedActivity();
        assertEquals("market://details?id=" + again.getPackageName(), market.getDataString());
    }

    /** The deals list asks after two weeks and three starts, and never once answered. */
    @Test
    public void reviewPromptGating() {
        // Without this, the notification prompt would open on this start.
        PreferencesUser.SetBooleanFromSharedPreferences("notification_activation_canceled", true);
        MainActivity main = AccountProfileTest.signIn();
        waitForDeals(main);
        // With no stored date, the first start only records today and asks nothing.
        assertEquals("the first time only records the day", TODAY, PreferencesUser.getKeyFromSharedPreferences("review_last_time_asked"));
        assertNull(dialog(main.getSupportFragmentManager(), "review_dialog"));

        // Fourteen days with five starts must still be refused, so the gap must exceed 14 days; 15
        // passes in reviewPromptFromTheDealsList.
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", day(14));
        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 5);
        MainActivity twoWeeks = AccountProfileTest.signIn();
        waitForDeals(twoWeeks);
        assertNull("14 days are not enough", dialog(twoWeeks.getSupportFragmentManager(), "review_dialog"));

        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", day(15));
        // A count of 1 becomes 2 with this start, one short of the three required.
        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 1);
        MainActivity twoStarts = AccountProfileTest.signIn();
        waitForDeals(twoStarts);
        assertNull("2 starts are not enough", dialog(twoStarts.getSupportFragmentManager(), "review_dialog"));

        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 5);
        // The count is high enough here, so review_cancelled is what keeps the prompt away.
        PreferencesUser.SetBooleanFromSharedPreferences("review_cancelled", true);
        MainActivity answered = AccountProfileTest.signIn();
        waitForDeals(answered);
        assertNull("answered", dialog(answered.getSupportFragmentManager(), "review_dialog"));
    }

    /** The visible confirm button of the cart page (the pending cart's footer). */
    static View confirmButton(MainActivity main) {
        // The whole window is measured and laid out at its current size, so the RecyclerView
        // creates its item views; otherwise it may have no children to search.
        RecyclerView recycler = main.findViewById(R.id.recycler);
        View root = recycler.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // Returns the first child whose confirm button is visible, or null when no laid-out item
        // shows one.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View button = recycler.getChildAt(i).findViewById(R.id.cart_confirm_button);
            if (button != null && button.getVisibility() == View.VISIBLE) return button;
        }
        return null;
    }

    /** Cancel in the confirmation dialog sends nothing; the confirmed purchase may bring the review. */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void cartConfirmationDialogAndReview() throws Exception {
        // The tall screen set by @Config keeps the cart footer within the laid-out items. On this
        // path an eight-day-old date is enough, and two earlier purchases leave the confirmed one
        // as the third.
        PreferencesUser.SetBooleanFromSharedPreferences("notification_activation_canceled", true);
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", day(8));
        PreferencesUser.setFloatToSharedPreferences("review_purchase_count", 2);
        MainActivity main = AccountProfileTest.signIn();
        // Filling the cart through the REST client beforehand means the order section opens onto a
        // pending cart.
        assertTrue(Application.getRestClient().getCartService().addToCart("d5", 1).execute().isSuccessful()); // greengrocer, pays on site
        main.showFragmentById(R.id.navigation_section_order_consumer, false);
        // Both checks are needed: the recycler must exist before confirmButton can search it.
        waitUntil("the pending cart", () -> main.findViewById(R.id.recycler) != null && confirmButton(main) != null);

        AccountProfileTest.tap(confirmButton(main));
        DialogFragment confirmation = dialog(main.getSupportFragmentManager(), "dialog_fragment");
        ((CheckBox) confirmation.getDialog().findViewById(R.id.confirmation_cb)).setChecked(true);
        // The cancel button's id comes from the Facebook library's R class.
        AccountProfileTest.tap(confirmation.getDialog().findViewById(com.facebook.R.id.cancel_button));
        // Cancelling with the box ticked stores no stop-asking flag and counts no purchase.
        assertNull(dialog(main.getSupportFragmentManager(), "dialog_fragment"));
        assertFalse(PreferencesUser.GetBooleanFromSharedPreferences("stop_asking_cart_confirmation"));
        assertEquals(2f, PreferencesUser.getFloatFromSharedPreferences("review_purchase_count"), 0f);

        AccountProfileTest.tap(confirmButton(main));
        confirmation = dialog(main.getSupportFragmentManager(), "dialog_fragment");
        // Ok with the box left unticked keeps the dialog for next time. The purchase raises the
        // count from 2 to 3, which brings the review prompt and resets the count to 0.
        AccountProfileTest.tap(confirmation.getDialog().findViewById(R.id.ok_button));
        assertFalse(PreferencesUser.GetBooleanFromSharedPreferences("stop_asking_cart_confirmation"));
        waitUntil("the review prompt after the third purchase", () -> dialog(main.getSupportFragmentManager(), "review_dialog") != null);
        assertEquals(0f, PreferencesUser.getFloatFromSharedPreferences("review_purchase_count"), 0f);
    }
}
