package com.dordaren.trader.deals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.google.android.material.tabs.TabLayout;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class J12ScratchTest extends AppRobolectric {
    @After public void idle() { DealsListTest.idle(); }

    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 5; i++) { Thread.sleep(200); waitUntil("idle", () -> true); Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/j12/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void signupErrors() throws Exception {
        MainActivity main = DealsListTest.signIn(CONSUMER_MAIL, CONSUMER_PASSWORD);
        DealsListTest.drawer(main, R.id.navigation_trader_signup);
        Activity s = follow(main).get();
        ((EditText) s.findViewById(R.id.email_edit_text)).setText("alice@");
        ((EditText) s.findViewById(R.id.phone_number_edit_text)).setText("0812");
        s.findViewById(R.id.next_button).performClick();
        shot(s, "signup_errors");
    }

    @Test
    public void tabsAndCreate() throws Exception {
        MainActivity main = DealsListTest.openDeals(DealsListTest.RECURRENT);
        shot(main, "tabs_recurrent");
        DealsListTest.tapRow(main, 0, R.id.first_button);
        shot(main, "recurrent_prompt");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        com.dordaren.adapter.PromoAdapter before = DealsListTest.adapter(main);
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(DealsListTest.PREVIOUS).select();
        DealsListTest.loaded(main, before);
        shot(main, "tabs_previous");
        DealsListTest.tapRow(main, 0, R.id.first_button);
        Activity c = follow(main).get();
        shot(c, "relaunch0");
        DealsCreateTest.next(c);
        shot(c, "relaunch1");
    }

    @Test
    public void scan() throws Exception {
        MainActivity main = DealsListTest.openDeals(DealsListTest.CURRENT);
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.fab_add).performClick();
        Activity c = follow(main).get();
        DealsCreateTest.scan(c, "3017620422003");
        waitUntil("ref", () -> DealsCreateTest.text(c, R.id.deal_name).length() > 0);
        shot(c, "scan0");
        DealsCreateTest.next(c);
        c.findViewById(R.id.create_deal_infos_next_button).performClick();
        shot(c, "scan1_errors");
    }

    @Test
    public void eans() throws Exception {
        DealsListTest.signIn(TRADER_MAIL, TRADER_PASSWORD);
        com.dordaren.rest.models.EANGroupModel g = new com.google.gson.Gson().fromJson("{'auto_match': false, 'mandatory': false, 'eans': [{'code': '3000000000017', 'price': 7.0, 'description': 'Pain 7'}, {'code': '3000000000024', 'price': 8.5, 'description': 'Pain 8.5'}]}", com.dordaren.rest.models.EANGroupModel.class);
        Activity c = start(com.dordaren.activities.business.CreateDealActivity.newStartIntent(com.dordaren.Application.getContext(), null, false, false, g)).get();
        c.findViewById(R.id.create_deal_base_next_button).performClick();
        shot(c, "create0_errors");
        new DealsCreateTest().deviceWithCameraAndPictures();
        DealsCreateTest.firstPage(c, "Pain");
        DealsCreateTest.type(c, R.id.deal_price, "10");
        DealsCreateTest.type(c, R.id.discount, "30");
        ((android.widget.ScrollView) ((View) c.findViewById(R.id.quantity).getParent()).getParent()).scrollTo(0, 700);
        shot(c, "create1_eans");
    }
}
