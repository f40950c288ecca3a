package com.dordaren.deals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class J8ScratchShotsTest extends AppRobolectric {

    static void shot(Activity a, String name) {
        for (int i = 0; i < 30; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(); try { Thread.sleep(50);} catch (Exception e) {} }
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/j8/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) { throw new AssertionError(e); }
    }

    @Test
    public void shots() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = NearbyDealsTest.signInController();
        MainActivity main = NearbyStoresTest.openStores(c);
        NearbyStoresTest.loadedStores(main);
        shot(main, "stores");
        android.widget.ListView list = main.findViewById(R.id.list_view_fragment_store);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity store = follow(main).get();
        shot(store, "storedetail");
        android.widget.ListView deals = store.findViewById(R.id.store_detail_list);
        System.out.println("LIST h=" + deals.getHeight() + " children=" + deals.getChildCount() + " count=" + deals.getAdapter().getCount() + " first=" + deals.getFirstVisiblePosition());
        ((ViewPager) main.findViewById(R.id.pager_store_fragment)).setCurrentItem(1);
        shot(main, "mapstores");
    }
}
