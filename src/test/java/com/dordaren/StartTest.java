/*
 * Checks where a launch from the icon ends up: ShowSlidesActivity when no session is stored, and
 * MainActivity with the consumer account's stored mail session.
 */
package com.dordaren;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.others.ShowSlidesActivity;

import org.junit.Test;

public class StartTest extends AppRobolectric {

    @Test
    public void noStoredSessionOpensTheSlides() {
        Activity dispatch = launch().get();
        assertEquals(ShowSlidesActivity.class, follow(dispatch).get().getClass());
    }

    @Test
    public void storedMailSessionReachesMain() {
        assertEquals(MainActivity.class, signInFromLauncher(CONSUMER_MAIL, CONSUMER_PASSWORD).get().getClass());
    }
}
