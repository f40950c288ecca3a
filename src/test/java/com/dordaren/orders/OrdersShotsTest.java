package com.dordaren.orders;

import static com.dordaren.orders.OrdersCartTest.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dordaren.AppRobolectric;
import com.dordaren.activities.consumer.bill.BillActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class OrdersShotsTest extends AppRobolectric {

    static void shot(View root, String name) throws Exception {
        layout(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/j9/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        MainActivity main = signIn();
        addToCart("d5", 2);
        addToCart("d6", 1);
        RecyclerView recycler = openOrders(main);
        shot(main.getWindow().getDecorView(), "1-cart");
        click(footer(recycler, GREENGROCER), R.id.cart_edit_button);
        waitUntil("anim", () -> true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        shot(main.getWindow().getDecorView(), "2-cart-edit");
        click(footer(recycler, GREENGROCER), R.id.cart_edit_button);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        click(footer(recycler, BAKERY), R.id.cart_validate_button);
        Activity validation = follow(main).get();
        shot(validation.getWindow().getDecorView(), "3-validation");
        click(validation.getWindow().getDecorView(), R.id.button_type_validation_code);
        android.app.DialogFragment d = (android.app.DialogFragment) validation.getFragmentManager().findFragmentByTag("validate_dialog");
        ((android.widget.EditText) d.getDialog().findViewById(R.id.validation_code)).setText("1234");
        shot(d.getDialog().getWindow().getDecorView(), "4-code");
        click(d.getDialog().getWindow().getDecorView(), R.id.validate_code_validation_button);
        BillActivity bill = (BillActivity) follow(validation).get();
        shot(bill.getWindow().getDecorView(), "5-bill-recap");
        bill.<ViewPager>findViewById(R.id.bill_view_pager).setCurrentItem(1, false);
        shot(bill.getWindow().getDecorView(), "6-bill-ticket");
        click(bill.getWindow().getDecorView(), R.id.report_iv);
        Activity report = follow(bill).get();
        shot(report.getWindow().getDecorView(), "7-report");

        report.finish();
        bill.finish();
        main.onNavigationItemSelected(main.<com.google.android.material.navigation.NavigationView>findViewById(R.id.navigation_view).getMenu().findItem(R.id.navigation_deals_consumer));
        openOrders(main);
        main.<ViewPager>findViewById(R.id.pager_store_fragment).setCurrentItem(1, false);
        RecyclerView history = main.findViewById(R.id.recyclerview_cart_history);
        waitUntil("history", () -> history.getAdapter().getItemCount() == 2);
        shot(main.getWindow().getDecorView(), "8-history");
    }

    @Test
    public void shots2() throws Exception {
        BillActivity bill = OrdersBillTest.openBillOfPickedUpCart();
        shot(bill.getWindow().getDecorView(), "9-bill-recap2");
        bill.<ViewPager>findViewById(R.id.bill_view_pager).setCurrentItem(1, false);
        shot(bill.getWindow().getDecorView(), "10-bill-ticket-ean");
    }
}
