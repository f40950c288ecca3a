/*
 * Shows a bill as swipeable pages: page 0 is a recap of the whole cart, and each later page is a
 * ticket for one order passed in the launching intent. newStartIntent packs every value into
 * extras. onCreate counts the orders to size the pager, and the adapter rereads the intent each
 * time it builds a page. The recap fragment calls back through onSeedDetailSelected to jump to a
 * ticket page. Back returns to the recap before leaving, and the report icon in the menu opens a
 * report screen for the cart id.
 */
package com.dordaren.activities.consumer.bill;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.activities.consumer.report.ReportActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.consumer.bill.BillRecapFragment;
import com.dordaren.fragments.consumer.bill.TicketFragment;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.OrderModel;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class BillActivity extends DordarenActivity implements BillRecapFragment.BillRecapFragmentInterface, View.OnClickListener {


    /**
     * Extra keys shared by newStartIntent and the reads in onCreate and the adapter; changing a
     * key on only one side makes the read return null or the default value.
     */
    public static final String INTENT_ORDER_PARCELABLE = "orders_parcelable";
    public static final String INTENT_STORE_NAME = "store_name";
    public static final String INTENT_DATE_TIME = "store_date";
    public static final String INTENT_CART_ID = "cart_id";
    public static final String INTENT_CART_STATUS = "cart_status";
    public static final String INTENT_CART_KEY = "cart_key";
    public static final String INTENT_CODE_PROMO = "code_promo";
    public static final String INTENT_FINAL_PRICE = "final_price";
    public static final String INTENT_AMOUNT = "amount";
    public static final String INTENT_DELIVERY_STATUS = "delivery_status";
    public static final String INTENT_DELIVERY_TIME = "delivery_time";
    public static final String INTENT_PAYMENT_TIME = "payment_time";

    /**
     * One page for the recap plus, after onCreate, one per order; for example, three orders give 4
     * pages.
     */
    private int PAGE_COUNT = 1;

    @BindView(R.id.bill_view_pager)
    ViewPager mPager;
    private PagerAdapter mPageAdapter;

    private static final String TRACK_DISPLAY_BILL = "D - Bill";

    /**
     * The date is stored as a Serializable extra and read back with getSerializableExtra, while
     * the order list and promo code travel as Parcelables.
     */
    public static Intent newStartIntent(Context context, ArrayList<OrderModel> orderModels, String storeName, DateTime storeDateTime, String cartID, String cartStatus, String cartKey, CodePromoModel codePromoModel, double finalPrice, double amount, String deliveryStatus, String deliveryTime, String paymentTime) {
        Intent intent = new Intent(context, BillActivity.class);
        intent.putExtra(INTENT_ORDER_PARCELABLE, orderModels);
        intent.putExtra(INTENT_STORE_NAME, storeName);
        intent.putExtra(INTENT_DATE_TIME, storeDateTime);
        intent.putExtra(INTENT_CART_ID, cartID);
        intent.putExtra(INTENT_CART_STATUS, cartStatus);
        intent.putExtra(INTENT_CART_KEY, cartKey);
        intent.putExtra(INTENT_CODE_PROMO, codePromoModel);
        intent.putExtra(INTENT_FINAL_PRICE, finalPrice);
        intent.putExtra(INTENT_AMOUNT, amount);
        intent.putExtra(INTENT_DELIVERY_STATUS, deliveryStatus);
        intent.putExtra(INTENT_DELIVERY_TIME, deliveryTime);
        intent.putExtra(INTENT_PAYMENT_TIME, paymentTime);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        ButterKnife.bind(this);
        mPageAdapter = new BillFragmentAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPageAdapter);
        ArrayList<OrderModel> orderModels = getIntent().getParcelableArrayListExtra(INTENT_ORDER_PARCELABLE);
        // With no order list the count stays at 1, so only the recap page exists.
        if(orderModels != null){
            PAGE_COUNT += orderModels.size();
        }
        // The count changes after setAdapter, so the adapter is notified to make the pager pick up
        // the new page total.
        mPageAdapter.notifyDataSetChanged();

        Mixpanel.sendTracking(TRACK_DISPLAY_BILL, null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ticket, menu);
        MenuItem refund_item = menu.findItem(R.id.report_menu);
        // The item is shown as a custom layout, so taps reach the image's listener (onClick below)
        // rather than onOptionsItemSelected.
        MenuItemCompat.setActionView(refund_item, R.layout.icon_report_layout);

        RelativeLayout refund_item_layout = (RelativeLayout) MenuItemCompat.getActionView(refund_item);

        ImageView refund_image = refund_item_layout.findViewById(R.id.report_iv);



        // Returning false when the icon is not found means the menu is not displayed.
        if (refund_image != null) {
            refund_image.setOnClickListener(this);
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // From any ticket page, Back jumps straight to the recap rather than to the previous page.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, go back to the first step.
            mPager.setCurrentItem(0);
        }
    }

    @Override
    public void onSeedDetailSelected(int page) {
        // Requests are ignored while the pager is unbound or not visible; page is a pager
        // position, so ticket n sits at page n.
        if (mPager != null && mPager.isShown()) {
            mPager.setCurrentItem(page, true);

        }
    }


    @Override
    public void onClick(View v) {
        // Opens the report screen for this bill's cart id, which is null if the launcher did not
        // supply it.
        startActivity(ReportActivity.newStartIntent(this,getIntent().getStringExtra(INTENT_CART_ID)));
    }

    public class BillFragmentAdapter extends FragmentStatePagerAdapter {

        public BillFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Position p above 0 maps to order p - 1; for example, position 2 shows the second
            // order, labelled ticket 2 of the list size.
            if (position > 0) {
                int index = position - 1;
                ArrayList<OrderModel> orderModels = getIntent().getParcelableArrayListExtra(INTENT_ORDER_PARCELABLE);
                if (orderModels != null && orderModels.size() > index) {
                    OrderModel orderModel = orderModels.get(index);
                    fragment = TicketFragment.newInstance(orderModel, index + 1, orderModels.size());
                }
            } else {
                fragment = getDefaultFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /**
         * Builds the recap from every extra, with both prices defaulting to 0 when absent, and
         * registers the activity as its listener so the recap can move the pager.
         */
        private Fragment getDefaultFragment() {
            BillRecapFragment billRecapFragment = BillRecapFragment.newInstance(
                    getIntent().getStringExtra(INTENT_STORE_NAME),
                    getIntent().getParcelableArrayListExtra(INTENT_ORDER_PARCELABLE),
                    (DateTime) getIntent().getSerializableExtra(INTENT_DATE_TIME),
                    getIntent().getStringExtra(INTENT_CART_STATUS),
                    getIntent().getStringExtra(INTENT_CART_KEY),
                    (CodePromoModel) getIntent().getParcelableExtra(INTENT_CODE_PROMO),
                    getIntent().getDoubleExtra(INTENT_FINAL_PRICE, 0),
                    getIntent().getDoubleExtra(INTENT_AMOUNT, 0),
                    getIntent().getStringExtra(INTENT_DELIVERY_STATUS),
                    getIntent().getStringExtra(INTENT_DELIVERY_TIME),
                    getIntent().getStringExtra(INTENT_PAYMENT_TIME));
            billRecapFragment.setListener(BillActivity.this);
            return billRecapFragment;
        }

    }
}
