/*
 * Shows one deal: the deal passed in the "Deal" extra supplies only its id, and the full deal is
 * fetched over REST before any view is filled. onGetDealSuccess stores the result in mDeal and
 * then builds the texts, icons, store name and OptiBox state, and animates the info panel open.
 * Until that callback runs mDeal is null, so the click handlers check it and do nothing. The
 * options menu may be built before or after the deal arrives, which is why both setFavouriteIcon
 * and createFavouriteMenu draw the favourite icon. A successful favourite toggle sets a flag that
 * onBackPressed returns to the caller, and the cart icon finishes with its own result code.
 */
package com.dordaren.activities.consumer.deal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dordaren.Application;
import com.dordaren.activities.consumer.store.StoreDetailActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.GeoLoc;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.FavouriteModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.CartHelper;
import com.dordaren.util.CartManager;
import com.dordaren.util.DateHelper;
import com.dordaren.util.DealHelper;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.SearchDeals;
import com.dordaren.util.WSResponseHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Silences the lint warning for the String.format calls that pass no Locale, such as the prices,
 * the total and the distance, so their decimal separator follows the device locale.
 */
@SuppressLint("DefaultLocale")
public class DealDetailActivity extends AppCompatActivity implements View.OnClickListener {

    // Request code
    public static final int DEAL_DETAIL_REQUEST = 99;

    /**
     * Mixpanel event names. The deal event is sent when onCreate receives a deal id; the
     * add-to-cart event is sent on every tap of the validation button, even when no deal is
     * loaded.
     */
    private static final String TRACK_DEAL = "D - Deal";
    private static final String TRACK_ACTION_MORE_INFOS = "A - More info";
    private static final String TRACK_ACTION_ADD_TO_CART = "A - Add to cart";
    /**
     * Extra key under which the store model is passed to StoreDetailActivity by both the store
     * icon and the direction button.
     */
    private static final String INTENT_STORE = "intent_store";

    /**
     * Units the user has picked, starting at 1. The plus and minus handlers keep it between 1 and
     * mDeal.remaining. It drives the "xN" label, the total price, the Facebook event count and the
     * quantity sent to the cart.
     */
    private Integer m_quantitySelected         = 1;
    /**
     * Read by openInfosWindow and closeInfosWindow; while it is true neither method starts an
     * animation.
     */
    private boolean animate                    = false;
    /**
     * The options menu kept from onCreateOptionsMenu. It is null until then, and while it is null
     * updateFavouriteMenu does nothing.
     */
    private Menu mMenu;
    /**
     * Set by every successful favourite request, whichever way the favourite state went, so that
     * onBackPressed can report RESULT_OK with the "favouriteUpdated" extra.
     */
    private boolean mFavouriteUpdated          = false;
    /**
     * Starts true because onGetDealSuccess opens the info panel; onClickInfoIcon flips it on each
     * tap to choose between opening and closing.
     */
    private boolean mIsInfoOpened              = true;

    // Request / Deal
    private DealModel mDeal;


    // Tracking / Progress Dialog
    private AppEventsLogger mAppEventsLogger;
    /**
     * Shown only while the favourite request runs, and dismissed in both its success and failure
     * callbacks.
     */
    private ProgressDialog mProgressDialog;

    // Cart
    TextView mCartCounterTextView;

    /**
     * These fields are injected by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.description_deal_deal_detail)
    TextView m_descriptionDealView;
    @BindView(R.id.background_deal_detail)
    ImageView m_pictureDealView;
    @BindView(R.id.name_deal_deal_detail)
    TextView m_nameDealView;
    @BindView(R.id.name_store_deal_detail)
    TextView m_nameStoreView;
    /**
     * Block shown or hidden by setOptiBoxIcon, in step with the OptiBox pickup explanation text.
     */
    @BindView(R.id.normal_ll)
    LinearLayout mNormalLinearLayout;
    @BindView(R.id.distance_deal_detail)
    TextView m_distanceView;
    @BindView(R.id.discount_deal_detail)
    TextView m_discountView;
    @BindView(R.id.quantity_remaining_deal_detail)
    TextView m_quantityRemainingView;
    @BindView(R.id.quantity_selected_deal_detail)
    TextView m_quantitySelectedView;
    @BindView(R.id.price_with_discount_deal_detail)
    TextView m_priceWithDiscount;
    @BindView(R.id.total_deal_detail)
    TextView m_totalPriceView;
    @BindView(R.id.credit_card_iv)
    ImageView mCreditCardImageView;
    @BindView(R.id.money_iv)
    ImageView mMoneyImageView;
    @BindView(R.id.delivery_iv)
    ImageView mDeliveryImageView;
    /**
     * This layout and the black background below it are resized together by openInfosWindow and
     * closeInfosWindow.
     */
    @BindView(R.id.description_layout)
    RelativeLayout mDescriptionLayout;
    @BindView(R.id.description_layout_black_background)
    RelativeLayout mDescriptionLayoutBlackBackground;
    @BindView(R.id.description_deal_optibox)
    TextView mOptiBoxExplanationTextView;
    @BindView(R.id.time_deal_detail)
    TextView m_timeRemainingView;
    /**
     * setEditTexts gives this label a strike-through so the undiscounted price shows as crossed
     * out.
     */
    @BindView(R.id.price_without_discount_deal_detail)
    TextView m_priceWithoutDiscountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_deal);
        // The bind must come before the setText calls below, because the view fields stay null
        // until it runs.
        ButterKnife.bind(this);

        // Clears the layout's placeholder texts so the screen shows nothing until the fetched deal
        // fills it.
        m_nameDealView.setText("");
        m_descriptionDealView.setText("");
        m_discountView.setText("");
        m_priceWithDiscount.setText("");
        m_priceWithoutDiscountView.setText("");
        m_quantityRemainingView.setText("");
        m_quantitySelectedView.setText("");
        m_timeRemainingView.setText("");
        m_totalPriceView.setText("");
        m_nameStoreView.setText("");
        m_distanceView.setText("");

        // Only the id of the passed deal is used. If the extra or its id is missing, nothing is
        // fetched, mDeal stays null, and the fields stay empty while the buttons do nothing.
        DealModel dealModel = getIntent().getParcelableExtra("Deal");
        if (dealModel != null && dealModel.id != null) {
            // Fetch the full deal to set up the interface
            Mixpanel.sendTracking(TRACK_DEAL, null);
            getDeal(dealModel.id);
        }

        // The logger is created after the fetch is queued; this is fine because the response
        // callback can only run on the main thread after onCreate returns.
        mAppEventsLogger =  AppEventsLogger.newLogger(getApplicationContext());

        // The action bar is absent with some themes. The up arrow enabled here is handled in
        // onOptionsItemSelected as a back press.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onClickIWantIt checks for a null logger, so Facebook events are skipped once the
        // activity is destroyed.
        mAppEventsLogger = null;
    }

    @Override
    public void onBackPressed() {
        // The result must be set before finishing, otherwise it is not delivered
        Intent args = new Intent();
        // RESULT_OK with the "favouriteUpdated" extra is set only after a favourite toggle;
        // otherwise the caller receives RESULT_CANCELED with an empty intent.
        if (mFavouriteUpdated) {
            args.putExtra("favouriteUpdated", true);
            setResult(Activity.RESULT_OK, args);
        } else {
            setResult(Activity.RESULT_CANCELED, args);
        }

        super.onBackPressed();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Init View functions
    ///////////////////////////////////////////////////////////////////////////

    private void initViewWithDeal() {
        // Every setter here reads mDeal, so this may only run after onGetDealSuccess has assigned
        // it. setFavouriteIcon has a visible effect only if the menu already exists.
        setPicture();
        setEditTexts();
        setOptiBoxIcon();
        setLocation();
        setFavouriteIcon();
        setPaymentIcon();
        setDeliveryIcon();
        setListenersToIcons();
    }

    /**
     * Picks the payment icons from the store's method: "ONSITE" shows money, "ONLINE" shows the
     * card, "BOTH" shows both, and any other string hides both. A switch on a null string throws,
     * which is why setPaymentIcon checks for null first.
     */
    private void checkPaymentMethod(String paymentMethod) {
        switch (paymentMethod) {
        case "ONSITE":
            mMoneyImageView.setVisibility(View.VISIBLE);
            mCreditCardImageView.setVisibility(View.GONE);
            break;
        case "ONLINE":
            mMoneyImageView.setVisibility(View.GONE);
            mCreditCardImageView.setVisibility(View.VISIBLE);
            break;
        case "BOTH":
            mMoneyImageView.setVisibility(View.VISIBLE);
            mCreditCardImageView.setVisibility(View.VISIBLE);
            break;
        default:
            mMoneyImageView.setVisibility(View.GONE);
            mCreditCardImageView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty picture URL leaves the image view as the layout defines it. Otherwise
     * Picasso loads the picture into the view with no fade-in.
     */
    private void setPicture() {
        if (!TextUtils.isEmpty(mDeal.picture)) {
            Picasso.with(DealDetailActivity.this).load(mDeal.picture).noFade().into(m_pictureDealView);
        }
    }

    /**
     * Requires non-null mDeal.price and mDeal.discount, because floatValue is called on them. The
     * unit price and the total use two decimals. The unit price takes the devise string as its
     * suffix, while the total takes "€".
     */
    private void setEditTexts() {
        m_nameDealView.setText(mDeal.name);
        m_descriptionDealView.setText(mDeal.description);
        m_discountView.setText("-"+DealHelper.getDiscountPercent(mDeal.discount.floatValue()) + "%");
        m_priceWithDiscount.setText(String.format("%.2f",DealHelper.getFinalPrice(mDeal.price.floatValue(), mDeal.discount.floatValue()))+getString(R.string.devise));
        m_priceWithoutDiscountView.setText(String.format("%.2f",mDeal.price)+getString(R.string.devise));
        m_priceWithoutDiscountView.getPaint().setStrikeThruText(true);//strike trough the non discounted priced
        // Locale.US with "%.0f" prints remaining without decimals or a locale separator; for
        // example, 3.0 becomes "3".
        m_quantityRemainingView.setText(String.format(Locale.US, "%.0f", mDeal.remaining));
        m_timeRemainingView.setText(DealHelper.getRemainingTime(getBaseContext(),mDeal));
        m_quantitySelectedView.setText("x"+ m_quantitySelected);
        // The total is the unit final price times the selected quantity. For example, a final
        // price of 4.5 with 3 selected gives "13.50€" in a locale that uses a dot.
        m_totalPriceView.setText(String.format("%.2f", DealHelper.getFinalPrice(mDeal.price.floatValue(),mDeal.discount.floatValue())
                                                                        * m_quantitySelected)+"€");
    }

    private void setLocation() {
        // The session location gives the first distance, and saved search coordinates replace it
        // when SearchDeals has them, so the distance is measured from the searched place.
        double distFromCurrentLocation = Session.GetLocation().distFrom(mDeal.location);
        SearchDeals.SearchDealsModel coordinates = SearchDeals.loadCoordinates();

        if (coordinates != null) {
            GeoLoc geoLoc = new GeoLoc(Double.valueOf(coordinates.getLatitude()), Double.valueOf(coordinates.getLongitude()));
            distFromCurrentLocation = geoLoc.distFrom(mDeal.location);
        }

        // Values above 1000 are divided by 1000 and shown with two decimals, so 2345 becomes "2.35
        // km". Otherwise the value is rounded to a whole number, so 640.4 becomes "640 m", and
        // exactly 1000 becomes "1000 m".
        if (distFromCurrentLocation > 1000) {//More than one KM
            distFromCurrentLocation = distFromCurrentLocation/1000.0;
            m_distanceView.setText(String.format("%.2f km", distFromCurrentLocation));
        } else {//less than 1KM
            m_distanceView.setText(String.format("%d m", Math.round(distFromCurrentLocation)));
        }
    }

    /**
     * Builds the OptiBox pickup text and chooses which of the explanation text and the normal
     * block are visible.
     */
    private void setOptiBoxIcon() {
        String startPickUpTime = null;
        String endPickUpTime = null;

        // Get the pickup times of the deal
        if (mDeal.pickUpStart != null && mDeal.pickUpEnd != null &&
            !mDeal.pickUpStart.equals("null") && !mDeal.pickUpEnd.equals("null")) {
            // The literal string "null" counts as a missing time, just like a real null. Times are
            // printed with a literal h, so 18:30 becomes "18h30". The text is underlined through
            // HTML <u> tags.
            startPickUpTime = new DateTime(mDeal.pickUpStart).toString(DateTimeFormat.forPattern("HH'h'mm"));
            endPickUpTime = new DateTime(mDeal.pickUpEnd).toString(DateTimeFormat.forPattern("HH'h'mm"));

            // Check the deal's pickup text depending on whether it has delivery
            if (mDeal.store.delivery == null || !mDeal.store.delivery.hasDelivery) {
                mOptiBoxExplanationTextView.setText(Html.fromHtml(
                    "<u>" +
                        getString(R.string.deal_detail_pick_up_explanation, startPickUpTime, endPickUpTime) +
                    "</u>"));
            } else {
                mOptiBoxExplanationTextView.setText(Html.fromHtml(
                    "<u>" +
                        getString(R.string.deal_detail_pickup_with_delivery_explanation, startPickUpTime, endPickUpTime) +
                    "</u>"));
            }
        }

        // Visibility cases: if a start date parses but no pickup texts were built (for example,
        // the end is missing), only the normal block shows. If the start is in the future, only
        // the explanation shows. If the start has passed, both show. With no start date, only the
        // normal block shows.
        DateTime startPickupDateTime = DateHelper.getDateTime(mDeal.pickUpStart);
        if (startPickupDateTime != null && (startPickUpTime == null || endPickUpTime == null)) {
            // Wrong deal info
            mOptiBoxExplanationTextView.setVisibility(View.GONE);
            mNormalLinearLayout.setVisibility(View.VISIBLE);
        } else if (startPickupDateTime != null) {
            if (startPickupDateTime.isAfterNow()) {
                mOptiBoxExplanationTextView.setVisibility(View.VISIBLE);
                mNormalLinearLayout.setVisibility(View.GONE);
            } else {
                mOptiBoxExplanationTextView.setVisibility(View.VISIBLE);
                mNormalLinearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Normal deal
            mOptiBoxExplanationTextView.setVisibility(View.GONE);
            mNormalLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setDeliveryIcon() {
        // Dereferences mDeal.store without a check, so it relies on the fetched deal having a
        // store. The icon shows only when the store's delivery settings exist and hasDelivery is
        // true.
        if (mDeal.store.delivery != null && mDeal.store.delivery.hasDelivery) {
            mDeliveryImageView.setVisibility(View.VISIBLE);
        } else {
            mDeliveryImageView.setVisibility(View.GONE);
        }
    }

    private void setFavouriteIcon() {
        // If the menu is not built yet, updateFavouriteMenu does nothing and createFavouriteMenu
        // draws the state later.
        if (mDeal.store != null) {
            updateFavouriteMenu(mDeal.store.favourite);
        }
    }

    private void setPaymentIcon() {
        if (mDeal.store != null && mDeal.store.paymentMethod != null) {
            checkPaymentMethod(mDeal.store.paymentMethod);
        }
    }

    /**
     * Each icon opens a one-button AlertDialog. The delivery message is built at click time, so
     * its times follow the clock when the icon is tapped, not when the deal loaded.
     */
    private void setListenersToIcons() {
        mCreditCardImageView.setOnClickListener(view -> {
            new AlertDialog.Builder(DealDetailActivity.this)
                .setMessage(R.string.deal_detail_online_payment_explanation)
                .setPositiveButton(R.string.ok, null)
                .create().show();
        });

        mMoneyImageView.setOnClickListener(view -> {
            new AlertDialog.Builder(DealDetailActivity.this)
                .setMessage(R.string.deal_detail_onsite_payment_explanation)
                .setPositiveButton(R.string.ok, null)
                .create().show();
        });

        mDeliveryImageView.setOnClickListener(view -> {
            new AlertDialog.Builder(DealDetailActivity.this)
                .setMessage(getDeliveryExplanation())
                .setPositiveButton(R.string.ok, null)
                .create().show();
        });
    }

    private void initViewWithStore(StoreModel store) {
        // The UnderlineSpan covers the whole name, from 0 to its length. store must be non-null
        // because store.name is read directly.
        SpannableString spanString = new SpannableString(store.name);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        m_nameStoreView.setText(spanString);
    }

    /**
     * Shared listener for the cart and favourite icons that live in the menu action views.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.go_cart_button) {
            // Result code 1 equals Activity.RESULT_FIRST_USER. It differs from RESULT_OK (-1) and
            // RESULT_CANCELED (0), so the caller can tell "open the cart" apart from a back press.
            setResult(1);
            finish();
        } else if (view.getId() == R.id.favourite_iv) {
            favouriteStore();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Init menu
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater mMenuInflater = getMenuInflater();
        mMenuInflater.inflate(R.menu.menu_deal_detail, menu);
        // Keeping the menu lets updateFavouriteMenu reach the favourite item after a deal fetch or
        // a favourite request completes.
        mMenu = menu;

        createCartMenu(menu);
        createFavouriteMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Replaces the cart item with a custom action view. Its icon gets this activity as click
     * listener, and its counter TextView is kept so onAddToCartSuccess can refresh the count.
     */
    private void createCartMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_open_cart);
        MenuItemCompat.setActionView(menuItem, R.layout.icon_cart_layout);

        RelativeLayout cartCounter = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        ImageView cartIcon = (ImageView) cartCounter.findViewById(R.id.go_cart_button);

        if (cartIcon != null) {
            cartIcon.setOnClickListener(this);
        }

        // Load counter for order list notifications
        mCartCounterTextView = (TextView) cartCounter.findViewById(R.id.actionbar_notifcation_textview);

        CartHelper.updateCartCounterView(mCartCounterTextView);
    }

    private void createFavouriteMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_favourite);
        MenuItemCompat.setActionView(menuItem, R.layout.icon_favourite_layout);

        RelativeLayout favouriteWrapper = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        ImageView favouriteIcon = (ImageView) favouriteWrapper.findViewById(R.id.favourite_iv);

        // Covers the case where the deal arrived before the menu was built; otherwise the icon
        // keeps the layout's default drawable until setFavouriteIcon runs.
        if (mDeal != null && mDeal.store != null) {
            updateFavouriteMenu(mDeal.store.favourite);
        }

        if (favouriteIcon != null) {
            favouriteIcon.setOnClickListener(this);
        }
    }

    /**
     * Inflates a fresh action view on every call, which drops the previous view and its listener,
     * so the click listener is attached again at the end.
     */
    private void updateFavouriteMenu(boolean isFavourite) {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(R.id.menu_favourite);
            MenuItemCompat.setActionView(menuItem, R.layout.icon_favourite_layout);

            RelativeLayout favouriteWrapper = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
            ImageView favouriteIcon = (ImageView) favouriteWrapper.findViewById(R.id.favourite_iv);

            if (favouriteIcon != null) {
                // A favourite store is drawn with R.drawable.unfavourite_icon; a store that is not
                // a favourite is drawn with R.drawable.favourite_icon.
                if (isFavourite) {
                    favouriteIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.unfavourite_icon));
                } else {
                    favouriteIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.favourite_icon));
                }
                favouriteIcon.setOnClickListener(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow goes through onBackPressed, so it sets the same favourite result as the
        // hardware back key.
        case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Button OnClick functions
    ///////////////////////////////////////////////////////////////////////////

    @OnClick(R.id.button_plus)
    void onClickPositiveButton() {
        if (mDeal != null) {
            // Blocks going past the stock. For example, with remaining 3 and 3 selected, 4 > 3
            // shows a toast and the quantity stays 3. The label and total are rewritten either
            // way.
            if (m_quantitySelected + 1 > mDeal.remaining) {
                Application.makeToast(R.string.error_selection_number_deal);
            } else {
                m_quantitySelected += 1;
            }
            m_quantitySelectedView.setText("x" + m_quantitySelected);
            m_totalPriceView.setText(String.format("%.2f", DealHelper.getFinalPrice(mDeal.price.floatValue(), mDeal.discount.floatValue())
                    * m_quantitySelected) + "€");
        }
    }

    @OnClick(R.id.button_moins)
    void onClickNegativeButton() {
        if (mDeal != null) {
            // The floor is 1: at 1, the test 0 < 1 keeps the value at 1; at 4, it becomes 3.
            m_quantitySelected = m_quantitySelected - 1 < 1 ? m_quantitySelected : m_quantitySelected - 1;
            m_quantitySelectedView.setText("x" + m_quantitySelected);
            m_totalPriceView.setText(String.format("%.2f",DealHelper.getFinalPrice(mDeal.price.floatValue(),mDeal.discount.floatValue())
                    * m_quantitySelected) + "€");
        }
    }

    /**
     * Opens the store detail screen, passing the store model under INTENT_STORE; does nothing
     * before the deal has loaded.
     */
    @OnClick(R.id.icon_store)
    void onClickIconStore() {
        if (mDeal != null && mDeal.store != null) {
            Intent intent = new Intent(getBaseContext(), StoreDetailActivity.class);
            intent.putExtra(INTENT_STORE, mDeal.store);
            startActivity(intent);
        }
    }

    /**
     * Does the same as onClickIconStore: it opens the store detail screen with the same extra.
     */
    @OnClick(R.id.imageButton)
    void onClickDirection() {
        if (mDeal != null && mDeal.store != null) {
            Intent intent = new Intent(getBaseContext(), StoreDetailActivity.class);
            intent.putExtra(INTENT_STORE, mDeal.store);
            startActivity(intent);
        }
    }

    @OnClick(R.id.info_icon)
    void onClickInfoIcon() {
        // The flag flips before the animation starts; the panel opens with no delay, unlike the
        // 1000 ms delay used after loading.
        mIsInfoOpened = !mIsInfoOpened;
        if (mIsInfoOpened) {
            openInfosWindow(0);
        } else {
            closeInfosWindow();
        }
    }

    @OnClick(R.id.validation_button)
    void onClickIWantIt() {
        // Sent before the null check, so a tap with no deal loaded is still tracked.
        Mixpanel.sendTracking(TRACK_ACTION_ADD_TO_CART, null);
        if (mDeal != null) {
            // fb tracking
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Deal");
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, mDeal.name);
            params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "EUR");
            if (mAppEventsLogger != null) {
                // Logs one added-to-cart event per selected unit, each valued at the unit final
                // price. For example, 3 units give three events, not a single event with the
                // tripled total.
                for (int temp = 0; temp < m_quantitySelected; temp++) {
                    mAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                            DealHelper.getFinalPrice(mDeal.price.floatValue(), mDeal.discount.floatValue()), params);
                }
            }
            // The quantity is not reset after adding, so the next tap sends the same count again.
            addToCart(mDeal.id, m_quantitySelected);
        } else {
            Crashlytics.log("I want it on null deal");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Rest API
    ///////////////////////////////////////////////////////////////////////////

    private void favouriteStore() {
        // Without a deal there is no store id. The store id is read from mDeal.store, which must
        // be non-null.
        if (mDeal == null) {
            return;
        }
        // Indeterminate spinner shown until one of the two callbacks dismisses it.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.store_detail_loading_message), true);

        Application.getRestClient().getUserStoreService().favouriteStore(mDeal.store.id).enqueue(new Callback<FavouriteModel>() {
            @Override
            public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response) {
                // The checks avoid dismissing a dialog that is missing or already closed.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onFavouriteStoreSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onFavouriteStoreFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<FavouriteModel> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // An IOException means the request could not reach the server and gets the network
                // toast; any other throwable gets the generic toast.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }

        });
    }

    /**
     * The icon follows the favourite value the server returns rather than flipping the local
     * state. The updated flag is set on every success, so adding and then removing still reports a
     * change.
     */
    private void onFavouriteStoreSuccess(FavouriteModel response) {
        mFavouriteUpdated = true;
        if (response.favourite) {
            updateFavouriteMenu(true);
            Application.makeToast(R.string.store_added_to_favourite);

            Mixpanel.sendTracking("A - Add favourite from Deal", null);
        } else {
            updateFavouriteMenu(false);
            Application.makeToast(R.string.store_removed_from_favourite);

            Mixpanel.sendTracking("A - Remove favourite from Deal", null);
        }
    }

    private void onFavouriteStoreFailure(ErrorModel errorModel) {
        // A non-empty error code is mapped to a message by the error helper. A null model, a null
        // code or an empty code falls back to the generic toast.
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    private Animation buildSizeChangeAnimation(final RelativeLayout view, final int from, final int to, int duration,
                                               Animation.AnimationListener animationListener, int startOffset) {

        // Height grows linearly from "from" to "to". For example, from 100 to 300 at time 0.5
        // gives 200, and at 0.333 gives 166 because the cast truncates. The last frame uses
        // endHeight exactly, so truncation cannot leave the view a pixel short.
        final int distance = to - from;
        final int endHeight = to;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                final int newHeight;
                if (interpolatedTime == 1) {
                    newHeight = endHeight;
                } else {
                    newHeight = (int) (from + distance * interpolatedTime);
                }

                // Writing the layout params and requesting layout changes the real height, so the
                // final size stays after the animation ends.
                view.getLayoutParams().height = newHeight;

                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // startOffset delays the start by that many milliseconds; openInfosWindow passes 1000
        // after the deal loads.
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        return animation;
    }

    private void closeInfosWindow() {
        if (!animate) {
            // Panel heights come from dimension resources. Closing animates both layouts from the
            // opened size to the closed size over 250 ms.
            int heightWindowOpened = getResources().getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height_opened);

            int heightWindowClosed = getResources().getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height);
            int heightBlackBackgroundWindowOpened = getResources()
                .getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height_dark_background_opened);
            int heightBlackBackgroundWindowClosed = getResources()
                .getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height_dark_background);

            int durationAnimation = 250;

            mDescriptionLayout.startAnimation(buildSizeChangeAnimation(mDescriptionLayout, heightWindowOpened, heightWindowClosed, durationAnimation, null, 0));
            mDescriptionLayoutBlackBackground.startAnimation(buildSizeChangeAnimation(mDescriptionLayoutBlackBackground, heightBlackBackgroundWindowOpened,
                heightBlackBackgroundWindowClosed, durationAnimation, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The description is hidden only once the shrink finishes, so it stays
                        // visible while the panel closes.
                        m_descriptionDealView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                }, 0));
        }
    }

    /**
     * Opening animates both layouts from the closed size to the opened size over 250 ms, delayed
     * by offset milliseconds.
     */
    private void openInfosWindow(int offset) {
        if (!animate) {
            int heightWindowOpened = getResources().getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height_opened);
            int heightWindowClosed = getResources().getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height);

            int heightBlackBackgroundWindowOpened = getResources()
                .getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height_dark_background_opened);
            int heightBlackBackgroundWindowClosed = getResources()
                .getDimensionPixelSize(R.dimen.deal_details_infos_relative_layout_height_dark_background);

            int durationAnimation = 250;

            mDescriptionLayout.startAnimation(buildSizeChangeAnimation(mDescriptionLayout, heightWindowClosed, heightWindowOpened, durationAnimation, null, offset));
            mDescriptionLayoutBlackBackground.startAnimation(buildSizeChangeAnimation(mDescriptionLayoutBlackBackground,
                    heightBlackBackgroundWindowClosed, heightBlackBackgroundWindowOpened, durationAnimation, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The description is shown when the animation starts, so it appears
                            // after the offset delay and not at the call.
                            m_descriptionDealView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    }, offset));
        }
    }

    private void getDeal(String idDeal) {
        // Retrofit delivers these callbacks on the Android main thread, so they can update views
        // directly. On any failure mDeal stays null and the screen stays empty.
        Application.getRestClient().getUserDealService().getDeal(idDeal).enqueue(new Callback<DealModel>() {
            @Override
            public void onResponse(Call<DealModel> call, Response<DealModel> response) {
                if (response.isSuccessful()) {
                    onGetDealSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onGetDealFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<DealModel> call, Throwable t) {
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }

        });
    }

    private void onGetDealSuccess(DealModel response) {
        // mDeal must be assigned first because every init step reads it. initViewWithStore needs a
        // non-null store. The info panel opens 1000 ms later.
        mDeal = response;
        initViewWithDeal();
        initViewWithStore(mDeal.store);
        isFirstTimeSeeingOptiBox();
        openInfosWindow(1000);
    }

    private void onGetDealFailure(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    private void addToCart(String dealId, Integer quantity) {
        // Sends the deal id and quantity; a 401 logs the user out the same way as the other
        // requests.
        Application.getRestClient().getCartService().addToCart(dealId, quantity).enqueue(new Callback<OrderModel>() {

            @Override
            public void onResponse(Call<OrderModel> call, Response<OrderModel> response) {
                if (response.isSuccessful()) {
                    onAddToCartSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onAddToCartFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<OrderModel> call, Throwable t) {
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }

        });
    }

    private void onAddToCartSuccess(OrderModel response) {
        // The shared cart count is updated only once the menu counter view exists. The "added"
        // toast is shown even when the response body is null.
        if (response != null && mCartCounterTextView != null) {
            CartManager.getInstance().setCartCount(response.cartCount);
            CartHelper.updateCartCounterView(mCartCounterTextView);
        }

        Application.makeToast(R.string.added_to_cart);
    }

    private void onAddToCartFailure(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    private void isFirstTimeSeeingOptiBox() {
        // mDeal.type must be non-null for equals to run. The isFinishing check avoids showing a
        // dialog on a closing activity.
        if (!PreferencesUser.GetBooleanFromSharedPreferences("has_seen_optibox_popup") && mDeal.type.equals("OPTIBOX") &&
            !isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DealDetailActivity.this)
                .setMessage(R.string.deal_detail_first_time_optibox)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The flag is saved only when OK is pressed, so dismissing the popup any other
                    // way shows it again on the next OptiBox deal.
                    PreferencesUser.SetBooleanFromSharedPreferences("has_seen_optibox_popup", true);
                });

            alertDialog.show();
        }
    }

    public String getDeliveryExplanation() {
        // The first line divides an integer resource by 1000f, so 5000 becomes 5.0. With no pickup
        // times, or a start already past, the second line gives a deadline one hour from now, so
        // at 14:20 it reads "15:20".
        DateTime now = DateTime.now();

        if (mDeal.pickUpStart == null || mDeal.pickUpEnd == null ||
            mDeal.pickUpStart.equals("null") || mDeal.pickUpEnd.equals("null")) {
            return String.format(Locale.US, "%s\n%s",
                    getString(R.string.deal_detail_delivery_explanation, getResources().getInteger(R.integer.max_delivery_distance) / 1000f),
                    getString(R.string.deal_detail_delivery_before, now.plusHours(1).toString(DateTimeFormat.forPattern("HH:mm"))));

        } else {
            DateTime pickupStart = new DateTime(mDeal.pickUpStart);
            if (pickupStart.isBeforeNow()) {
                return String.format(Locale.US, "%s\n%s",
                        getString(R.string.deal_detail_delivery_explanation, getResources().getInteger(R.integer.max_delivery_distance) / 1000f),
                        getString(R.string.deal_detail_delivery_before, now.plusHours(1).toString(DateTimeFormat.forPattern("HH:mm"))));
            } else {
                // For a future start the second line gives a window from the start to one hour
                // later, for example "18:00-19:00". The times use "HH:mm" here, unlike the
                // "HH'h'mm" pattern in setOptiBoxIcon.
                return String.format(Locale.US, "%s\n%s",
                        getString(R.string.deal_detail_delivery_explanation, getResources().getInteger(R.integer.max_delivery_distance) / 1000f),
                        getString(R.string.deal_detail_delivery_between,
                                String.format(Locale.US, "%s-%s",
                                        pickupStart.toString(DateTimeFormat.forPattern("HH:mm")),
                                        pickupStart.plusHours(1).toString(DateTimeFormat.forPattern("HH:mm")))));
            }
        }
    }
}
