/*
 * Covers the screens around sign-in: the intro slides reached from the launcher, and the user
 * tutorial that MainActivity starts for a result. The tutorial tests run the tutorial as its own
 * activity and then hand its result back to main with receiveResult. This checks main's handling
 * of the user's choice without a real return between screens. shown, which reads the fragment in
 * main's container, is also used by other tests.
 */
package com.dordaren.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.tutorials.UserTutorialActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.deal.SwipeViewDealsFragment;
import com.dordaren.fragments.consumer.sponsor.SponsorFragment;
import com.dordaren.model.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The intro slides and the user tutorial that MainActivity shows on its first start. */
public class SlidesTest extends AppRobolectric {

    @Test
    public void slidesTurnByThemselvesAndWrapAround() {
        Activity slides = follow(launch().get()).get();
        ViewPager pager = slides.findViewById(R.id.viewpager);
        // There are three slides. The pager starts at the first, moves on by itself, and goes from
        // the last back to the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        waitUntil("the second slide", () -> pager.getCurrentItem() == 1);
        // false jumps to the last slide without the scroll animation.
        pager.setCurrentItem(2, false);
        waitUntil("the first slide again", () -> pager.getCurrentItem() == 0);
    }

    @Test
    public void firstStartShowsTheTutorialWhoseSponsoringChoiceOpensSponsoring() {
        // With a stored session and the tutorial not yet seen, main marks it as seen and starts
        // the tutorial for a result with its own request code.
        DispatchTest.storeMailSession(CONSUMER_MAIL, CONSUMER_PASSWORD);
        MainActivity main = (MainActivity) follow(launch().get()).get();
        assertTrue(Session.getHasSeenTutorial());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserTutorialActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(UserTutorialActivity.USER_TUTORIAL_REQUEST, request.requestCode);

        UserTutorialActivity tutorial = (UserTutorialActivity) start(request.intent).get();
        ViewPager pager = tutorial.findViewById(R.id.user_tutorial_view_pager);
        // Index 3 is the last of the four pages, where the sponsoring button is shown.
        pager.setCurrentItem(3);
        waitUntil("the last page", () -> pager.getCurrentItem() == 3);
        tutorial.findViewById(R.id.user_tutorial_bt).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());

        // Passing the tutorial's own result intent to main makes main open sponsoring.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(tutorial).getResultIntent());
        waitUntil("sponsoring", () -> shown(main) instanceof SponsorFragment);
    }

    @Test
    public void tutorialChoicesComeOnTheLastPageOnlyAndDealsLeadToTheDeals() {
        // The tutorial is marked as seen, so main does not start it. Main first shows deals, so
        // opening profile first makes the final wait on deals prove that the tutorial's choice
        // changed the screen.
        Session.setHasSeenTutorial();
        DispatchTest.storeMailSession(CONSUMER_MAIL, CONSUMER_PASSWORD);
        MainActivity main = (MainActivity) follow(launch().get()).get();
        MainScreenTest.pick(main, R.id.navigation_profile);
        MainScreenTest.pick(main, R.id.navigation_user_tutorial);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        UserTutorialActivity tutorial = (UserTutorialActivity) start(request.intent).get();
        ViewPager pager = tutorial.findViewById(R.id.user_tutorial_view_pager);
        View sponsoring = tutorial.findViewById(R.id.user_tutorial_bt);
        View deals = tutorial.findViewById(R.id.user_tutorial_tv);
        assertEquals(4, pager.getAdapter().getCount());

        tutorial.onBackPressed(); // the first page keeps the user
        assertFalse(tutorial.isFinishing());
        // Sponsoring shows only on the last page. Back from there goes to page 2, where the deals
        // choice is hidden.
        assertEquals(View.GONE, sponsoring.getVisibility());
        pager.setCurrentItem(3);
        waitUntil("the last page", () -> pager.getCurrentItem() == 3);
        assertEquals(View.VISIBLE, sponsoring.getVisibility());
        tutorial.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, deals.getVisibility());
        pager.setCurrentItem(3);

        deals.performClick();
        Intent result = shadowOf(tutorial).getResultIntent();
        // The default given here is true, so the test fails if the deals choice leaves the extra
        // out.
        assertFalse(result.getBooleanExtra("shouldLaunchSponsoring", true));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        waitUntil("the deals", () -> shown(main) instanceof SwipeViewDealsFragment);
    }

    /**
     * The fragment currently in main's container, or null when it is empty.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }
}
