package com.dordaren;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordaren.model.Session;
import com.dordaren.util.PreferencesUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host here (not part of the test suite): Robolectric boots the manifest's
 * Application and launcher activity against the running backend stand-in, follows the screens the
 * app opens by itself, prints the one it reaches and writes target/app-start.png.
 * -Dsession=mail:password stores a mail session first, as an earlier sign-in would have.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        String session = System.getProperty("session", "");
        if (session.contains(":")) {
            PreferencesUser.SetBooleanFromSharedPreferences(Session.SHARED_PREFERENCES_IS_CONNECTED, true);
            PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_MAIL, session.substring(0, session.indexOf(':')));
            PreferencesUser.setKeyToSharedPreferences(Session.SHARED_PREFERENCES_PASSWORD, session.substring(session.indexOf(':') + 1));
        }
        AppRobolectric.placeDevice();
        Activity screen = AppRobolectric.launch().get();
        StringBuilder path = new StringBuilder(screen.getClass().getSimpleName());
        while (true) {
            try {
                screen = AppRobolectric.follow(screen).get();
                path.append(" -> ").append(screen.getClass().getSimpleName());
            } catch (AssertionError noOtherScreen) {
                break;
            }
        }
        View root = screen.getWindow().getDecorView();
        // frames follow the clock, which a paused looper only moves when asked
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("Screens: " + path);
        System.out.println("Screen reached: " + screen.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
