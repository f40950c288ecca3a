/*
 * Checks that the app's resources resolve through com.dordaren.consumer.R under Robolectric. It
 * extends no base class, so it runs without starting a backend.
 */
package com.dordaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;


import com.dordaren.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesLoadThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        // The app theme is set first so that the layout's theme attributes resolve when it is
        // inflated.
        context.setTheme(R.style.AppTheme);
        // The URL's port is the one AppRobolectric's backend listens on.
        assertEquals("http://localhost:8089/", context.getString(R.string.api_dordaren_url));
        View login = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
        // the views that LoginActivity_ViewBinding looks up
        for (int id : new int[] {R.id.username, R.id.password, R.id.register_link, R.id.action_button, R.id.lostpassword}) {
            assertNotNull(login.findViewById(id));
        }
    }
}
