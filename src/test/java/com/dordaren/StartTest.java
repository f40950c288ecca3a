package com.dordaren;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.others.ShowSlidesActivity;
import com.dordaren.model.Session;
import com.dordaren.util.PreferencesUser;

import org.junit.Test;

public class StartTest extends AppRobolectric {

    @Test
    public void noStoredSessionOpensTheSlides() {
        Activity dispatch = launch().get();
        assertEquals(ShowSlidesActivity.class, follow(dispatch).get().getClass());
    }

    @Test
    public void storedMailSessionReachesMain() {
        PreferencesUser.SetBooleanFromSharedPreferences(Session.SHARED_PREFERENCES_IS_CONNECTED, true);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_MAIL, CONSUMER_MAIL);
        PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_PASSWORD, CONSUMER_PASSWORD);
        Activity dispatch = launch().get();
        assertEquals(MainActivity.class, follow(dispatch).get().getClass());
    }
}
