/*
 * Drives MainActivity's navigation drawer for a signed-in consumer and a signed-in trader, checks
 * the screen that the drawer items open, then logs out and follows the screens that come after.
 * Each test starts from signedIn, which goes through the launcher with a stored session. pick
 * checks that an item is visible before choosing it and runs waitForNetwork afterwards, so
 * showsEach reads the fragment in the container only after that step. Items that open an activity
 * instead of a fragment are checked through the next intent that main started.
 */
package com.dordaren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.DispatchActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.others.ShowSlidesActivity;
import com.dordaren.activities.consumer.register.TraderSignupActivity;
import com.dordaren.activities.consumer.tutorials.TraderTutorialActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.deals.DealsWrapperFragment;
import com.dordaren.fragments.business.products.ProductsFragment;
import com.dordaren.fragments.business.reservations.SwipeViewReservationsFragment;
import com.dordaren.fragments.business.sales.SalesFragment;
import com.dordaren.fragments.business.store.MyStoreFragment;
import com.dordaren.fragments.consumer.cart.SwipeViewOrderFragment;
import com.dordaren.fragments.consumer.deal.SwipeViewDealsFragment;
import com.dordaren.fragments.consumer.payment.PaymentMethodsFragment;
import com.dordaren.fragments.consumer.profile.ProfileFragment;
import com.dordaren.fragments.consumer.settings.SettingsFragment;
import com.dordaren.fragments.consumer.sponsor.SponsorFragment;
import com.dordaren.fragments.consumer.store.SwipeViewStoreFragment;
import com.dordaren.model.Session;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

/** MainActivity's drawer for a consumer and a trader, and log out. */
public class MainScreenTest extends AppRobolectric {

    @Test
    public void consumerDrawerItemsShowTheirScreens() {
        // Main opens on the deals screen. The drawer header's name is filled in later, so the test
        // waits for it instead of reading it at once.
        MainActivity main = signedIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        assertTrue(SlidesTest.shown(main) instanceof SwipeViewDealsFragment);
        TextView name = drawer(main).getHeaderView(0).findViewById(R.id.nav_header_name);
        waitUntil("the profile in the drawer", () -> name.getText().toString().equals("Alice Martin"));
        Menu menu = drawer(main).getMenu();
        // Trader-only items stay in a consumer's menu but hidden, and pick would fail on them
        // because it asserts visibility.
        assertFalse(menu.findItem(R.id.navigation_reservations_trader).isVisible());
        assertFalse(menu.findItem(R.id.navigation_trader_tutorial).isVisible());

        // The two arrays are read in pairs: item i must open screens[i]. The list ends on the
        // deals item, so returning to the first screen after the others is checked too.
        int[] items = {R.id.navigation_stores_consumer, R.id.navigation_section_order_consumer,
                R.id.navigation_payment_method, R.id.navigation_profile, R.id.navigation_sponsor,
                R.id.navigation_settings, R.id.navigation_deals_consumer};
        Class<?>[] screens = {SwipeViewStoreFragment.class, SwipeViewOrderFragment.class,
                PaymentMethodsFragment.class, ProfileFragment.class, SponsorFragment.class,
                SettingsFragment.class, SwipeViewDealsFragment.class};
        showsEach(main, items, screens);

        // Trader sign-up opens an activity rather than a fragment, so it is checked through the
        // intent that main started next.
        pick(main, R.id.navigation_trader_signup);
        assertEquals(TraderSignupActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void traderDrawerItemsShowTheirScreens() {
        MainActivity main = signedIn(TRADER_MAIL, TRADER_PASSWORD);
        Menu menu = drawer(main).getMenu();
        // For a trader, the sign-up item is the one that is hidden.
        assertFalse(menu.findItem(R.id.navigation_trader_signup).isVisible());

        int[] items = {R.id.navigation_deals_trader, R.id.navigation_products_trader,
                R.id.navigation_sales_trader, R.id.navigation_my_store_trader,
                R.id.navigation_reservations_trader, R.id.navigation_deals_consumer};
        Class<?>[] screens = {DealsWrapperFragment.class, ProductsFragment.class, SalesFragment.class,
                MyStoreFragment.class, SwipeViewReservationsFragment.class, SwipeViewDealsFragment.class};
        showsEach(main, items, screens);

        pick(main, R.id.navigation_trader_tutorial);
        assertEquals(TraderTutorialActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToTheSlides() {
        MainActivity main = signedIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        // Logging out finishes main and closes the session, leaving an empty token. The dispatch
        // screen then starts and sends the user on to the slides.
        pick(main, R.id.navigation_logout);
        assertTrue(main.isFinishing());
        assertFalse(Session.IsSessionOpened());
        assertEquals("", Session.GetCurrentToken());
        Activity dispatch = follow(main).get();
        assertEquals(DispatchActivity.class, dispatch.getClass());
        assertEquals(ShowSlidesActivity.class, follow(dispatch).get().getClass());
    }

    /**
     * Picks each item in turn and checks that the container holds exactly the paired class,
     * resumed and with its view created; the simple name labels a failure. A screens array shorter
     * than items throws ArrayIndexOutOfBoundsException.
     */
    private static void showsEach(MainActivity main, int[] items, Class<?>[] screens) {
        for (int i = 0; i < items.length; i++) {
            pick(main, items[i]);
            Fragment shown = SlidesTest.shown(main);
            assertEquals(screens[i], shown.getClass());
            assertTrue(screens[i].getSimpleName(), shown.isResumed() && shown.getView() != null);
        }
    }

    /** A stored mail session re-opened by the launcher, the tutorial already seen. */
    static MainActivity signedIn(String mail, String password) {
        return signInFromLauncher(mail, password).get();
    }

    /** Chooses a drawer item as a tap on it does. */
    static void pick(MainActivity main, int item) {
        // Fails at once on a hidden item instead of choosing something the user could not tap.
        assertTrue(drawer(main).getMenu().findItem(item).isVisible());
        drawer(main, item);
        // Runs before any caller inspects the screen that the choice opened.
        waitForNetwork();
    }

    static NavigationView drawer(MainActivity main) {
        // Looked up on every call, so it is always the drawer of the activity passed in.
        return main.findViewById(R.id.navigation_view);
    }
}
