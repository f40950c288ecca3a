package com.dordaren.account;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.util.PreferencesUser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class J11ScratchShotsTest extends AppRobolectric {

    static void shot(View root, String name) throws Exception {
        for (int i = 0; i < 20; i++) AccountProfileTest.clockTick();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/j11/shots/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        PreferencesUser.setKeyToSharedPreferences("review_last_time_asked", AccountPromptsTest.day(15));
        PreferencesUser.setFloatToSharedPreferences("review_launch_count", 2);
        MainActivity main = AccountProfileTest.signIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        AccountSponsorTest.signUpWithCode(0, 2);
        DialogFragment prompt = AccountPromptsTest.dialog(main.getSupportFragmentManager(), "notification_activation_dialog");
        shot(prompt.getDialog().getWindow().getDecorView(), "notification_prompt");
        waitUntil("review", () -> AccountPromptsTest.dialog(main.getSupportFragmentManager(), "review_dialog") != null);
        shot(AccountPromptsTest.dialog(main.getSupportFragmentManager(), "review_dialog").getDialog().getWindow().getDecorView(), "review");
        AccountProfileTest.tap(AccountPromptsTest.dialog(main.getSupportFragmentManager(), "review_dialog").getDialog().findViewById(R.id.not_now_button));
        AccountProfileTest.tap(prompt.getDialog().findViewById(R.id.not_now_button));

        AccountProfileTest.open(main, R.id.navigation_profile);
        shot(main.getWindow().getDecorView(), "profile");
        AccountProfileTest.tap(main.findViewById(R.id.button_change_password));
        shot(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "password");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        AccountProfileTest.open(main, R.id.navigation_settings);
        waitUntil("settings", () -> main.findViewById(R.id.seekbar_settings) != null);
        shot(main.getWindow().getDecorView(), "settings");

        AccountProfileTest.open(main, R.id.navigation_sponsor);
        waitUntil("sponsor", () -> main.findViewById(R.id.sponsor_code) != null && ((android.widget.TextView) main.findViewById(R.id.sponsor_code)).getText().length() > 0);
        shot(main.getWindow().getDecorView(), "sponsor");
        AccountProfileTest.tap(main.findViewById(R.id.sponsor_share_my_code_button));
        android.app.DialogFragment share = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("share_dialog");
        shot(share.getDialog().getWindow().getDecorView(), "share");
    }
}
