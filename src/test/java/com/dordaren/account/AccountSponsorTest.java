/*
 * Tests of the sponsorship screen. The signed-in user's code is read from the server, and new
 * accounts are registered with it through the REST client. The tests then check the code, the
 * offered-meal count, the sponsored users' pictures (at most five slots) and the share dialog with
 * its Facebook link and system chooser. Pictures load through a clock-driven loader, so their
 * waits also advance the looper.
 */
package com.dordaren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaren.AppRobolectric;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.sponsor.SponsorFragment;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import org.junit.Test;
import org.robolectric.Shadows;

/** Sponsoring and the share dialog. */
public class AccountSponsorTest extends AppRobolectric {

    /** New accounts signing up with the signed-in user's code, as RegisterActivity sends them. */
    static String signUpWithCode(int first, int count) throws Exception {
        // The code comes from the server for the user who is signed in.
        String code = Application.getRestClient().getSponsorshipService().getMySponsorData().execute().body().sponsorCode;
        // Creates the accounts friend{first} up to friend{first+count-1}; calls within one test
        // use separate ranges, so (0,4) then (4,2) make friend0 to friend5.
        for (int i = first; i < first + count; i++) {
            assertTrue(Application.getRestClient().getAuthService()
                    .registerNewUser("friend" + i + "@example.com", "friend123", code).execute().isSuccessful());
        }
        return code;
    }

    /**
     * Counts how many of the five picture slots hold a drawable, so the result runs from 0 to 5.
     */
    static int pictures(SponsorFragment sponsor) {
        int[] ids = {R.id.sponsored_1, R.id.sponsored_2, R.id.sponsored_3, R.id.sponsored_4, R.id.sponsored_5};
        int shown = 0;
        for (int id : ids) if (((ImageView) sponsor.getView().findViewById(id)).getDrawable() != null) shown++;
        return shown;
    }

    @Test
    public void sponsorCodeAndShareDialog() throws Exception {
        MainActivity main = AccountProfileTest.signIn();
        // Both sign-ups happen before the screen opens, so its first load already includes them.
        String aliceCode = signUpWithCode(0, 2);
        SponsorFragment sponsor = AccountProfileTest.open(main, R.id.navigation_sponsor);
        TextView code = sponsor.getView().findViewById(R.id.sponsor_code);
        waitUntil("the sponsor code", () -> code.getText().length() > 0);
        assertEquals(aliceCode, code.getText().toString());
        // Two sponsored users do not yet earn a meal.
        assertEquals("0", ((TextView) sponsor.getView().findViewById(R.id.sponsored_meals)).getText().toString());
        waitUntil("one picture per sponsored user", () -> AccountProfileTest.clockTick() && pictures(sponsor) == 2);

        AccountProfileTest.tap(sponsor.getView().findViewById(R.id.sponsor_share_my_code_button));
        // The share dialog is a platform DialogFragment, so it is found through
        // getFragmentManager, not the support manager.
        DialogFragment share = (DialogFragment) main.getFragmentManager().findFragmentByTag("share_dialog");
        assertNotNull(share);
        ShareLinkContent content = (ShareLinkContent) ((ShareButton) share.getView().findViewById(R.id.sponsore_dialog_fb_share_button)).getShareContent();
        // The Facebook share content links to the app's store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.dordaren.consumer", content.getContentUrl().toString());
        share.getView().findViewById(R.id.sponsore_dialog_other_share_button).performClick();
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is the sponsor message with the code, a
        // space and the download link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.sponsor_share_message, aliceCode) + " " + main.getString(R.string.download_link),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Five sponsored users offer a meal; the pictures stop at five. */
    @Test
    public void offeredMealFromFiveSponsored() throws Exception {
        MainActivity main = AccountProfileTest.signIn();
        // Four sponsored users fill four picture slots and still give no meal.
        signUpWithCode(0, 4);
        SponsorFragment sponsor = AccountProfileTest.open(main, R.id.navigation_sponsor);
        waitUntil("the sponsor data", () -> AccountProfileTest.clockTick() && pictures(sponsor) == 4);
        assertEquals("0", ((TextView) sponsor.getView().findViewById(R.id.sponsored_meals)).getText().toString());

        // Two more bring the total to six; the screen then shows one meal and five pictures, so
        // the slots stop at five.
        signUpWithCode(4, 2);
        sponsor.onResume(); // the data loads again on every return to the screen
        TextView meals = sponsor.getView().findViewById(R.id.sponsored_meals);
        waitUntil("the offered meal", () -> "1".equals(meals.getText().toString()));
        waitUntil("five pictures", () -> AccountProfileTest.clockTick() && pictures(sponsor) == 5);
    }

    @Test
    public void sharingBeforeTheCodeArrivesIsRefused() {
        MainActivity main = AccountProfileTest.signIn();
        // The backend is stopped after sign-in, so the sponsor data request fails and the code
        // never arrives; tapping share then must open no dialog.
        backend.stop();
        SponsorFragment sponsor = AccountProfileTest.open(main, R.id.navigation_sponsor);
        AccountProfileTest.tap(sponsor.getView().findViewById(R.id.sponsor_share_my_code_button));
        assertNull(main.getFragmentManager().findFragmentByTag("share_dialog"));
    }
}
