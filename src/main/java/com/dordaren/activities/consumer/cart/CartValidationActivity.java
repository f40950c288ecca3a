/*
 * Shows a cart ordered from a store and lets the user finish its validation, with all data read
 * from Intent extras packed by newStartIntent. onCreate fills in the cart key, total, item count,
 * store address and picture. It then switches the third step between a code-entry button and a
 * view-ticket button depending on whether the cart status is PAID. Typing the code opens
 * DialogFragmentTypeCode with the order ids and cart id; when it reports success through
 * onCodeValidated, purchase and first-consumption events are logged and BillActivity replaces this
 * screen. The extras are the only state these methods share, and each handler rereads them rather
 * than caching them.
 */
package com.dordaren.activities.consumer.cart;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OneSignal;
import com.dordaren.Application;
import com.dordaren.activities.consumer.bill.BillActivity;
import com.dordaren.activities.consumer.report.ReportActivity;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.DialogFragmentTypeCode;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.envelops.ValidateOrdersResponseEnvelop;
import com.dordaren.rest.models.AddressModel;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.util.CartHelper;
import com.dordaren.util.DealHelper;
import com.dordaren.util.PreferencesUser;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import org.joda.time.DateTime;

/**
 * Acts as the listener of the code dialog and of the report icon in the action bar, so
 * onCodeValidated and onClick arrive as callbacks.
 */
public class CartValidationActivity extends AppCompatActivity
        implements DialogFragmentTypeCode.DialogFragmentTypeCodeListener, View.OnClickListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.store_image)
    ImageView mStoreImage;
    @BindView(R.id.cart_key_tv)
    TextView mCartKeyTextView;
    @BindView(R.id.quantity_cart)
    TextView mQuantityTextView;
    @BindView(R.id.time_layout)
    View mDateView;
    @BindView(R.id.price_total)
    TextView mTotalPriceTextView;
    @BindView(R.id.cart_validation_store_adress)
    TextView mStoreAddress;
    @BindView(R.id.ask_cart_key_tv)
    TextView mAskCartKeyTextView;
    @BindView(R.id.step3_ll)
    LinearLayout mStepThreeLinearLayout;
    @BindView(R.id.button_type_validation_code)
    Button mTypeValidationButton;
    @BindView(R.id.cart_validatiob_explain_tv)
    TextView mValidationExplanationTextView;
    @BindView(R.id.button_view_ticket)
    Button mViewTicketButton;
    @BindView(R.id.third_step_tv)
    TextView mThirdStepTextView;
    @BindView(R.id.cart_validation_how_to_tv)
    TextView mHowToTextView;

    /**
     * Extra keys shared by newStartIntent and every reader below; if a writer and a reader
     * disagree, the reader gets null, or 0 for the doubles.
     */
    public static final String INTENT_STORE_NAME = "store_name";
    public static final String INTENT_ORDER_PARCELABLE = "orders_parcelable";
    public static final String INTENT_STORE_ADRESS = "store_address";
    public static final String INTENT_STORE_PICTURE_URL = "store_picture_url";
    public static final String INTENT_CART_ID="cart_id";
    public static final String INTENT_CART_STATUS="cart_status";
    public static final String INTENT_CART_KEY="cart_key";
    public static final String INTENT_CODE_PROMO="code_promo";
    public static final String INTENT_FINAL_PRICE="final_price";
    public static final String INTENT_AMOUNT="amount";
    public static final String INTENT_DELIVERY_STATUS="delivery_status";
    public static final String INTENT_DELIVERY_TIME="delivery_time";
    public static final String INTENT_PAYMENT_TIME="payment_time";
    public static final String INTENT_STORE_LOC = "store_loc";


    /**
     * Event name sent to Mixpanel on each onCreate.
     */
    private static final String TRACK_DISPLAY_CART_VALIDATION_ACTIVITY = "D - Validate cart";

    /**
     * Created in onCreate and cleared in onDestroy; logCartValidated checks it for null, so a
     * callback after destroy skips the purchase event.
     */
    private AppEventsLogger mAppEventsLogger;


    /**
     * Packs every argument into extras under the keys above; the cast makes putExtra take its
     * Parcelable overload for the address.
     */
    public static Intent newStartIntent(Context context, String storeName, ArrayList<OrderModel>
            orders, String pictureUrl, AddressModel addressModel, float[] data, String cartId,
                                        String cartStatus,String cartKey,CodePromoModel codePromo, double finalPrice, double amount,
                                        String deliveryStatus, String deliveryTime, String paymentTime) {
        Intent intent = new Intent(context, CartValidationActivity.class);
        intent.putExtra(INTENT_STORE_NAME, storeName);
        intent.putParcelableArrayListExtra(INTENT_ORDER_PARCELABLE, orders);
        intent.putExtra(INTENT_STORE_PICTURE_URL, pictureUrl);
        intent.putExtra(INTENT_STORE_ADRESS, (Parcelable) addressModel);
        intent.putExtra(INTENT_STORE_LOC, data);
        intent.putExtra(INTENT_CART_ID,cartId);
        intent.putExtra(INTENT_CART_STATUS,cartStatus);
        intent.putExtra(INTENT_CART_KEY,cartKey);
        intent.putExtra(INTENT_CODE_PROMO,codePromo);
        intent.putExtra(INTENT_FINAL_PRICE,finalPrice);
        intent.putExtra(INTENT_AMOUNT,amount);
        intent.putExtra(INTENT_DELIVERY_STATUS,deliveryStatus);
        intent.putExtra(INTENT_DELIVERY_TIME,deliveryTime);
        intent.putExtra(INTENT_PAYMENT_TIME,paymentTime);
        return intent;

    }

    @OnClick(R.id.cart_calidation_adress_view)
    void onTouchAdressView() {
        // Reads the store location passed as a two-number array.
        float[] location = getIntent().getFloatArrayExtra(INTENT_STORE_LOC);
        // A missing array, or one of any other length, makes the tap do nothing.
        if (location != null && location.length == 2) {
            // Writes the second element before the first, for example {2.5, 48.8} becomes
            // "48.8,2.5", which is then used as the destination of a maps directions query.
            String format = location[1] + "," + location[0];
            final Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&dirflg=d&daddr=" + format));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @OnClick(R.id.button_type_validation_code)
    void typeCodeButtonClick() {

        // Order ids are collected in list order; a missing or empty list opens no dialog.
        ArrayList<OrderModel> orderModels = getIntent().getParcelableArrayListExtra(INTENT_ORDER_PARCELABLE);
        String cartId=getIntent().getStringExtra(INTENT_CART_ID);
        if (orderModels != null) {
            int size = orderModels.size();
            if (size > 0) {
                String[] ids = new String[size];
                for (int i = 0; i < size; i++) {
                    OrderModel orderModel = orderModels.get(i);
                    ids[i] = orderModel.id;
                }
                DialogFragmentTypeCode dialogFragmentTypeCode = DialogFragmentTypeCode.newInstance(ids,cartId);
                // Back presses and taps outside the dialog do not dismiss it.
                dialogFragmentTypeCode.setCancelable(false);
                // A successful code entry is reported back through onCodeValidated.
                dialogFragmentTypeCode.setDialogFragmentTypeCodeListener(this);
                // Shown through the platform FragmentManager rather than the support one.
                dialogFragmentTypeCode.show(getFragmentManager(), "validate_dialog");
            }
        }
    }

    @OnClick(R.id.button_view_ticket)
    public void onClickViewTicketButton(){

        // Sends the same cart data to BillActivity as onCodeValidated does, but without any
        // logging; missing price extras default to 0 and the current time is passed as the bill
        // date.
        ArrayList<OrderModel> orderModels=getIntent().getParcelableArrayListExtra(INTENT_ORDER_PARCELABLE);
        CodePromoModel codePromo=getIntent().getParcelableExtra(INTENT_CODE_PROMO);
        double finalPrice=getIntent().getDoubleExtra(INTENT_FINAL_PRICE,0);
        double amount=getIntent().getDoubleExtra(INTENT_AMOUNT,0);

        Intent intent =BillActivity.newStartIntent(this,orderModels,
                getIntent().getStringExtra(INTENT_STORE_NAME),new DateTime(),getIntent().getStringExtra(INTENT_CART_ID),getIntent().getStringExtra(INTENT_CART_STATUS),getIntent().getStringExtra(INTENT_CART_KEY)
                , codePromo, finalPrice,amount,getIntent().getStringExtra(INTENT_DELIVERY_STATUS),getIntent().getStringExtra(INTENT_DELIVERY_TIME),getIntent().getStringExtra(INTENT_PAYMENT_TIME));
        startActivity(intent);
        // Finishing removes this screen, so going back from the bill skips it.
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_validation);
        // Must run before any bound field is used below.
        ButterKnife.bind(this);
        mAppEventsLogger = AppEventsLogger.newLogger(getApplicationContext());
        // The time row is hidden in every case.
        mDateView.setVisibility(View.GONE);

        ArrayList<OrderModel> orders = getIntent().getParcelableArrayListExtra(INTENT_ORDER_PARCELABLE);

        // Without the orders extra no view is filled and the layout defaults stay, while tracking
        // and the action bar setup still run.
        if (orders != null) {
            double totalprice = CartHelper.getTotalPrice(orders);
            String storeName = getIntent().getStringExtra(INTENT_STORE_NAME);
            String cartKey = getIntent().getStringExtra(INTENT_CART_KEY);
            String pictureUrl = getIntent().getStringExtra(INTENT_STORE_PICTURE_URL);
            AddressModel storeAddress=getIntent().getParcelableExtra(INTENT_STORE_ADRESS);
            String cart_status=getIntent().getStringExtra(INTENT_CART_STATUS);

            mCartKeyTextView.setText(getString(R.string.cart_validation_cart_key, cartKey));
            // Rounds to two decimals in the default locale and appends a currency sign, so 12.5
            // becomes "12.50" followed by the sign, and the separator may be a comma.
            mTotalPriceTextView.setText(String.format("%.2f" + "\u20ac", totalprice));

            if (storeAddress != null) {

                // Puts the store name on the first line and "street, zipcode city" on the second.
                String address = String.format("%s\n%s, %s %s",storeName,storeAddress.street,
                        storeAddress.zipcode, storeAddress.city);
                mStoreAddress.setText(address);
                mStoreAddress.setVisibility(View.VISIBLE);
            }
            else mStoreAddress.setVisibility(View.GONE);

            // An empty or missing picture URL leaves the image view as the layout defines it.
            if (!TextUtils.isEmpty(pictureUrl)) {
                Picasso.with(this).load(pictureUrl).into(mStoreImage);
            }
            // Sums the quantities over all orders, for example orders of 2 and 3 show 5.
            int quantity = 0;

            for (OrderModel order : orders) {
                int q = order.quantity.intValue();
                quantity += q;
            }

            mQuantityTextView.setText(String.valueOf(quantity));
            mAskCartKeyTextView.setText(getString(R.string.cart_validation_ask_cart_key, cartKey));
            // A PAID cart hides code entry and offers the ticket instead; any other status keeps
            // the code button and only changes the how-to text.
            if (cart_status.equals("PAID")){
                mTypeValidationButton.setVisibility(View.GONE);
                mValidationExplanationTextView.setVisibility(View.GONE);
                mViewTicketButton.setVisibility(View.VISIBLE);
                mThirdStepTextView.setText(R.string.cart_validation_email);
            }else{
                mHowToTextView.setText(R.string.cart_validation_how_to_first_serve);
            }
        }
        // Sent whether or not the orders extra was present.
        Mixpanel.sendTracking(TRACK_DISPLAY_CART_VALIDATION_ACTIVITY, null);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.cart_activity_title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppEventsLogger = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the report item with a custom action layout so that a tap on its image reaches
        // onClick.
        getMenuInflater().inflate(R.menu.menu_cart_validation, menu);

        MenuItem item = menu.findItem(R.id.report_menu);
        MenuItemCompat.setActionView(item, R.layout.icon_report_layout);
        // The cast requires the root of icon_report_layout to be a RelativeLayout.
        RelativeLayout notificationCount = (RelativeLayout) MenuItemCompat.getActionView(item);
        ImageView imageView = (ImageView) notificationCount.findViewById(R.id.report_iv);
        if (imageView != null) {
            imageView.setOnClickListener(this);
            // Returning false when the image is missing means the menu is not displayed.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the report image registers this listener, so any click here opens the report screen
        // for the current cart id.
        Intent intent = ReportActivity.newStartIntent(this,getIntent().getStringExtra(INTENT_CART_ID));
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up acts like back and returns to the previous screen rather than a fixed parent.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the purchase amount from each deal's price and discount instead of using the
     * displayed total, for example quantity 2 at a final price of 3.5 plus quantity 1 at 4.0 gives
     * 11.0. Null orders or orders without a deal add nothing.
     */
    private void logCartValidated(ArrayList<OrderModel> orders) {
        float amount = 0f;
        for (OrderModel order : orders) {
            if (order != null && order.deal != null) {
                amount += order.quantity.intValue() * DealHelper.getFinalPrice(order.deal.price, order.deal.discount);
            }
        }

        if (mAppEventsLogger != null)
            mAppEventsLogger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("EUR"));
    }

    private void logFirstTimeIfNeeded() {
        // While the consumed flag is unset, the OneSignal tag is sent and the flag is set, so
        // later validations skip both steps.
        boolean bConsumed = PreferencesUser.GetBooleanFromSharedPreferences("consumed");
        if (!bConsumed) {
            //register tag
            OneSignal.sendTag("consumed", "true");
            //set shared pref
            PreferencesUser.SetBooleanFromSharedPreferences("consumed", true);
        }

    }

    @Override
    public void onCodeValidated(ValidateOrdersResponseEnvelop.UnavailaibleOrder[] notAvailableDeals) {


         ArrayList<OrderModel> orders = getIntent().getParcelableArrayListExtra(INTENT_ORDER_PARCELABLE);
         CodePromoModel codePromo=getIntent().getParcelableExtra(INTENT_CODE_PROMO);
         double finalPrice=getIntent().getDoubleExtra(INTENT_FINAL_PRICE,0);
         double amount=getIntent().getDoubleExtra(INTENT_AMOUNT,0);

        if (orders != null && orders.size()>0) {
            // Logging happens before BillActivity starts and this activity finishes.
            logFirstTimeIfNeeded();
            logCartValidated(orders);


            Intent intent =BillActivity.newStartIntent(this,orders,
                    getIntent().getStringExtra(INTENT_STORE_NAME),new DateTime(),getIntent().getStringExtra(INTENT_CART_ID),getIntent().getStringExtra(INTENT_CART_STATUS),getIntent().getStringExtra(INTENT_CART_KEY)
                    , codePromo, finalPrice,amount,getIntent().getStringExtra(INTENT_DELIVERY_STATUS),getIntent().getStringExtra(INTENT_DELIVERY_TIME),getIntent().getStringExtra(INTENT_PAYMENT_TIME));
            startActivity(intent);
            finish();

        } else {
            Application.makeToast(R.string.cart_validation_deals_not_available);
            onBackPressed();
        }
    }

}
