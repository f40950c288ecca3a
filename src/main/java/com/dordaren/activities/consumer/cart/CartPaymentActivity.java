/*
 * Shows a cart recap, lets the user apply a promo code, opt into delivery and then pay for the
 * cart. onCreate reads the intent extras and calls getRecap, whose result is stored in
 * mCartPayment and drawn by updateView. A promo code comes back through onComplete. Ticking
 * delivery opens a confirmation and then AddDeliveryInformationActivity, whose result returns in
 * onActivityResult. Unticking it re-checks any promo code. The pay button builds a PayCartModel,
 * optionally asks for confirmation, and payCart sends it. When a promo cart is present in
 * mPromoCodeCart, its totals are shown instead of the recap's.
 */
package com.dordaren.activities.consumer.cart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.appevents.AppEventsLogger;
import com.onesignal.OneSignal;
import com.dordaren.Application;
import com.dordaren.activities.consumer.delivery.AddDeliveryInformationActivity;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.ConfirmationCheckboxDialogFragment;
import com.dordaren.dialogs.PromoCodeDialogFragment;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.RestClient;
import com.dordaren.rest.models.CartModel;
import com.dordaren.rest.models.CartPaymentModel;
import com.dordaren.rest.models.CheckPromoCodeModel;
import com.dordaren.rest.models.DeliveryInformationModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.PayCartModel;
import com.dordaren.util.DateHelper;
import com.dordaren.util.DealHelper;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the promo-code dialog listener so that a cart validated by that dialog comes back
 * through onComplete.
 */
public class CartPaymentActivity extends DordarenActivity implements PromoCodeDialogFragment
    .OnCompleteCheckPromoCodeListener {

  // CONSTANTS
  public static final int ADD_DELIVERY_INFO_CODE = 66;
  public static final int CART_PAYMENT_CODE = 56;

  /**
   * Extra keys written by newStartIntent and read back in onCreate.
   */
  private static final String CART_ID_EXTRA = "cart_id_extra";
  private static final String STORE_NAME_EXTRA = "store_name_extra";
  private static final String HAS_OPTIBOX_EXTRA = "has_optibox_extra";

  /**
   * Event names passed to Mixpanel.sendTracking at the matching clicks and screens below.
   */
  private static final String PAY_MIXPANEL = "A - Pay";
  private static final String CART_RECAP_MIXPANEL = "D - Cart Recap";
  private static final String CANCEL_DELIVERY_MIXPANEL = "A - Cancel delivery";
  private static final String CHECK_DELIVERY_MIXPANEL = "A - Check delivery";
  private static final String CONFIRM_DELIVERY_MIXPANEL = "A - Confirm delivery";
  private static final String CONFIRM_DELIVERY_POPUP_MIXPANEL = "D - Confirm delivery popup";

  // UI Elements
  @BindView(R.id.cart_key_tv)
  TextView mCartKeyTextView;

  @BindView(R.id.credit_card_tv)
  TextView mCreditCardTextView;

  @BindView(R.id.promo_code_rl)
  RelativeLayout mPromoCodeRelativeLayout;

  @BindView(R.id.add_promo_code_ll)
  LinearLayout mAddPromoCodeLinearLayout;

  @BindView(R.id.store_name_tv)
  TextView mStoreNameTextView;

  @BindView(R.id.sub_total_tv)
  TextView mSubTotalTextView;

  @BindView(R.id.total_tv)
  TextView mTotalTextView;

  @BindView(R.id.promo_code_name_tv)
  TextView mPromoCodeNameTextView;

  @BindView(R.id.promo_code_value_tv)
  TextView mPromoCodeValueTextView;

  /**
   * Made visible only once a promo code has been applied in onComplete.
   */
  @BindView(R.id.promo_code_separator_tv)
  TextView mPromoCodeSperatorTextView;

  @BindView(R.id.total_title_tv)
  TextView mTotalTitleTextView;

  @BindView(R.id.delivery_cb)
  CheckBox mDeliveryCheckBox;

  // ATTRIBUTES
  private RestClient mRestClient;
  /**
   * Created lazily by showProgressDialog and reused for the recap, payment and promo-check calls.
   */
  private ProgressDialog mProgressDialog;

  /**
   * Holds the Rx promo-check subscriptions and is unsubscribed in onDestroy; the Retrofit Call
   * callbacks are not added here.
   */
  private CompositeSubscription mSubscriptions;
  /**
   * Non-null only after AddDeliveryInformationActivity returns it, and cleared when delivery is
   * unticked. Its presence selects the delivery total and label and attaches delivery to the
   * payment.
   */
  private DeliveryInformationModel mDeliveryInformation;
  /**
   * Cart returned by a promo-code check; when non-null its totals replace the recap's in
   * updateFinalPrice and getDeliveryMessage.
   */
  private CartModel mPromoCodeCart;
  /**
   * Recap set in onGetRecapSuccess; delivery, pricing and purchase logging all dereference it.
   */
  private CartPaymentModel mCartPayment;

  private AppEventsLogger mAppEventsLogger;

  /**
   * Read from the intent, default false; after payment, together with mWantDelivery, it decides
   * whether the extra optibox alert is shown.
   */
  private boolean mHasOptiBox;
  /**
   * Recomputed on each pay click; true only when the box was ticked and delivery information had
   * been returned.
   */
  private boolean mWantDelivery;

  private String mStoreName;
  private String mCartId;
  /**
   * Code of the applied promo; it is sent uppercased with the payment and re-checked when delivery
   * is unticked.
   */
  private String mPromoCode;

  /**
   * The three extras are the only inputs onCreate reads; a missing optibox flag defaults to false.
   */
  public static Intent newStartIntent(Context context, String cartId, String storeName, boolean hasOptibox) {
    Intent intent = new Intent(context, CartPaymentActivity.class);
    intent.putExtra(CART_ID_EXTRA, cartId);
    intent.putExtra(STORE_NAME_EXTRA, storeName);
    intent.putExtra(HAS_OPTIBOX_EXTRA, hasOptibox);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cart_payment);
    Mixpanel.sendTracking(CART_RECAP_MIXPANEL, null);

    mAppEventsLogger = AppEventsLogger.newLogger(getApplicationContext());
    ButterKnife.bind(this);
    // This client serves only the payment call; the recap and promo check go through
    // Application.getRestClient().
    mRestClient = new RestClient(this, 60);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    mCartId = getIntent().getStringExtra(CART_ID_EXTRA);
    mStoreName = getIntent().getStringExtra(STORE_NAME_EXTRA);
    mHasOptiBox = getIntent().getBooleanExtra(HAS_OPTIBOX_EXTRA, false);

    // Must exist before checkPromoCode adds to it and before onDestroy unsubscribes it.
    mSubscriptions = new CompositeSubscription();
    // The dialog is not cancelable and getRecap's callbacks dismiss it, so the user cannot act
    // before the recap arrives.
    showProgressDialog();
    getRecap();
  }

  @Override
  protected void onDestroy() {
    mSubscriptions.unsubscribe();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The action-bar up arrow behaves exactly like the back button.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onComplete(CartModel cart) {
    // Applied only when the cart and every promo field used for display are present; otherwise the
    // screen keeps its previous prices.
    if (cart != null && cart.codePromo != null && cart.codePromo.type != null && cart.codePromo.name != null && cart
        .codePromo.code != null) {
      mPromoCodeCart = cart;
      mSubTotalTextView.setText(String.format(Locale.US, "%.2f€", mPromoCodeCart.subTotal));
      mPromoCodeNameTextView.setText(getString(R.string.cart_payment_promo_code_textview, mPromoCodeCart.codePromo
          .name));
      // Promo amount is divided by 100 while the totals are printed directly, e.g. amount 250
      // shows "-2.50€".
      mPromoCodeValueTextView.setText(String.format(Locale.US, "-%.2f€", mPromoCodeCart.codePromo.amount / 100f));
      mPromoCodeSperatorTextView.setVisibility(View.VISIBLE);
      mPromoCodeRelativeLayout.setVisibility(View.VISIBLE);
      mTotalTextView.setText(String.format(Locale.US, "%.2f€", mPromoCodeCart.total));
      // Storing the code makes payment and later delivery re-checks use it; hiding the add layout
      // stops a second code from being entered.
      mPromoCode = mPromoCodeCart.codePromo.code;
      mAddPromoCodeLinearLayout.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.pay_cart_bt)
  public void onClickPayButton() {
    Mixpanel.sendTracking(PAY_MIXPANEL, null);
    // Reset on every click so that a previous attempt's delivery choice does not carry over into
    // onPayCartSuccess.
    mWantDelivery = false;
    final PayCartModel payCart = new PayCartModel();

    if (mPromoCode != null) {
      payCart.promoCode = mPromoCode.toUpperCase();
    }

    // Both conditions are needed: a ticked box without returned information pays without delivery.
    if (mDeliveryCheckBox.isChecked() && mDeliveryInformation != null) {
      payCart.deliveryInformation = mDeliveryInformation;
      mWantDelivery = true;
    }

    // The confirmation dialog is skipped once the user has asked to stop being asked.
    if (!PreferencesUser.GetBooleanFromSharedPreferences("stop_asking_cart_payment_confirmation")) {

      Bundle args = new Bundle();

      args.putString("confirmation_checkbox_message", getString(R.string
          .confirmation_checkbox_payment_message));

      final ConfirmationCheckboxDialogFragment dialogFragment = new ConfirmationCheckboxDialogFragment();
      dialogFragment.setArguments(args);
      dialogFragment.setOnClickOkButtonListener(new ConfirmationCheckboxDialogFragment.OnClickOkButtonListener() {
        @Override
        public void onClick(View view) {
          dialogFragment.dismiss();
          // The preference is saved only on OK, so cancelling with the box ticked keeps the dialog
          // coming back.
          if (getShouldStopAsking()) {
            PreferencesUser.SetBooleanFromSharedPreferences("stop_asking_cart_payment_confirmation", true);
          }
          // Each payment path shows the progress dialog first because payCart's callbacks dismiss
          // it.
          showProgressDialog();
          payCart(payCart);
        }
      });
      dialogFragment.setOnClickCancelButtonListener(new ConfirmationCheckboxDialogFragment.OnClickCancelButtonListener() {
        @Override
        public void onClick(View view) {
          dialogFragment.dismiss();
        }
      });
      dialogFragment.show(getSupportFragmentManager(), "dialog_fragment");
    } else {
      showProgressDialog();
      payCart(payCart);
    }
  }

  @OnClick(R.id.add_promo_code_ll)
  public void onClickAddLayout() {
    // Passes the current delivery state so the dialog checks the code against the same choice.
    PromoCodeDialogFragment dialogFragment = PromoCodeDialogFragment.newInstance(mCartId, mDeliveryCheckBox
        .isChecked());
    // Not cancelable, so the dialog closes only through its own buttons and listener.
    dialogFragment.setCancelable(false);
    dialogFragment.setOnCompleteCheckPromoCodeListener(this);
    dialogFragment.show(getSupportFragmentManager(), "dialog_fragment");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the delivery-form request is handled here; every request code still reaches super.
    switch (requestCode) {
      case ADD_DELIVERY_INFO_CODE:
        switch (resultCode) {
          case RESULT_OK:
            // The delivery form may return a re-checked promo cart; it is stored before the
            // delivery extra so updateFinalPrice uses it.
            if (data.hasExtra("check_promo_code")) {
              CheckPromoCodeModel checkPromoCode = data.getParcelableExtra("check_promo_code");
              mPromoCodeCart = checkPromoCode.cart;
            }
            if (data.hasExtra("delivery_information")) {
              mDeliveryInformation = data.getParcelableExtra("delivery_information");
              updateFinalPrice();
              updateTotalLabel();
            }
            break;
          // Cancelling the delivery form unticks the box and redraws the price and label to match.
          case RESULT_CANCELED:
            mDeliveryCheckBox.setChecked(false);
            updateFinalPrice();
            updateTotalLabel();
            break;
        }
        break;
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  private void getRecap() {
    // Uses the shared application client rather than mRestClient.
    Call<CartPaymentModel> call = Application.getRestClient().getCartService().getCartRecap(mCartId);
    call.enqueue(new Callback<CartPaymentModel>() {
      @Override
      public void onResponse(Call<CartPaymentModel> call, Response<CartPaymentModel> response) {
        // The dialog is dismissed first, whatever the outcome.
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }

        if (response.isSuccessful()) {
          onGetRecapSuccess(response.body());
        } else {
          // A 401 logs the user out instead of showing an error.
          if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Application.logOut(true);
          } else {
            onGetRecapFailure(WSResponseHelper.getErrorModel(response));
          }
        }
      }

      @Override
      public void onFailure(Call<CartPaymentModel> call, Throwable t) {
        if (mProgressDialog != null) {
          mProgressDialog.dismiss();
        }

        if (t instanceof IOException) {
          Application.makeToast(R.string.error_network_problem);
        } else {
          Application.makeToast(R.string.error_unexpected_behavior);
        }
        // Any transport failure closes the screen, since nothing can be shown without a recap.
        finish();
      }
    });
  }

  private void onGetRecapSuccess(CartPaymentModel cartPayment) {
    mCartPayment = cartPayment;
    updateView();
  }

  private void onGetRecapFailure(ErrorModel error) {
    // A missing or empty error string falls back to a generic message and closes the screen.
    if (error == null || error.getError() == null || error.getError().equals("")) {
      Application.makeToast(R.string.error_unexpected_behavior);
      finish();
    } else {
      // These two prefixes return RESULT_CANCELED with is_cb_missing set, so the launching
      // activity can tell a missing card from other failures.
      if (error.getError().startsWith("CARD004") ||
          error.getError().startsWith("CARD005")) {
        // Should add a credit card
        Application.makeToast(R.string.cart_no_credit_card);
        Intent result = new Intent();
        result.putExtra("is_cb_missing", true);
        setResult(RESULT_CANCELED, result);
        finish();
      } else {
        Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        finish();
      }
    }
  }

  private void payCart(PayCartModel payCartModel) {
    // The payment goes through the activity's own client, with a progress dialog shown by the
    // caller.
    mRestClient.getCartService()
        .payCart(mCartId, payCartModel)
        .enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
              onPayCartSuccess();
            } else {
              if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Application.logOut(true);
              } else {
                onPayCartFailure(WSResponseHelper.getErrorModel(response));
              }
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Unlike the recap, payment failures keep the screen open so the user can try again.
            dismissProgressDialog();
            if (t instanceof IOException) {
              Application.makeToast(R.string.error_network_problem);
            } else {
              Application.makeToast(R.string.error_unexpected_behavior);
            }
          }
        });
  }

  private void onPayCartSuccess() {
    // Both logs run before any dialog or finish, so they happen once per successful payment.
    logFirstTimeIfNeeded();
    logCartValidated(mCartPayment.cart.orders);

    // Optibox carts paid without delivery get an extra alert, and the activity finishes only when
    // its OK is pressed.
    if (mHasOptiBox && !mWantDelivery) {
      new AlertDialog.Builder(this)
          .setMessage(getString(R.string.cart_payment_optibox_confirmation_message))
          .setPositiveButton(R.string.ok, (dialog, which) -> {
            Application.makeToast(R.string.cart_paid_message);

            Intent result = new Intent();
            result.putExtra("should_display_review_popup", true);
            // Success is reported as RESULT_CANCELED with should_display_review_popup set, so the
            // caller must read the extra rather than the code.
            setResult(RESULT_CANCELED, result);
            finish();
          })
          .show();
    } else {
      Application.makeToast(R.string.cart_paid_message);

      Intent result = new Intent();
      result.putExtra("should_display_review_popup", true);
      setResult(RESULT_CANCELED, result);
      finish();
    }
  }

  private void onPayCartFailure(ErrorModel error) {
    if (error == null || error.getError() == null || error.getError().equals("")) {
      Application.makeToast(R.string.error_unexpected_behavior);
    } else {
      Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
    }
  }

  private void logFirstTimeIfNeeded() {
    // The preference makes the "consumed" tag go to OneSignal only on the first successful
    // payment.
    if (!PreferencesUser.GetBooleanFromSharedPreferences("consumed")) {
      OneSignal.sendTag("consumed", "true");
      PreferencesUser.SetBooleanFromSharedPreferences("consumed", true);
    }
  }

  /**
   * Totals quantity times DealHelper's final price over non-null orders with deals, e.g. 2 × 3.50
   * + 1 × 4.00 = 11.00, and logs it in EUR. Promo and delivery amounts are not included.
   */
  private void logCartValidated(ArrayList<OrderModel> orders) {
    float totalPrice = 0;
    // calculate price
    for (OrderModel order : orders) {
      if (order != null && order.deal != null) {
        totalPrice = totalPrice + order.quantity * DealHelper.getFinalPrice(order.deal.price, order.deal.discount);
      }
    }
    if (mAppEventsLogger != null) {
      BigDecimal total = BigDecimal.valueOf(totalPrice);
      Currency currency = Currency.getInstance("EUR");
      mAppEventsLogger.logPurchase(total, currency);
    }
  }

  @OnClick(R.id.delivery_cb)
  public void onClickDeliveryCheckBox() {
    // The new checkbox state is tracked before branching on it.
    sendDeliveryChecked();
    if (mDeliveryCheckBox.isChecked()) {
      Mixpanel.sendTracking(CONFIRM_DELIVERY_POPUP_MIXPANEL, null);

      // Not cancelable, so the user must choose and the checkbox ends up matching that choice.
      new AlertDialog.Builder(this)
          .setMessage(getDeliveryMessage())
          .setPositiveButton(R.string.ok, (dialog, id) -> {
            dialog.dismiss();
            // Opens the delivery form with the cart's user, store, cart id and promo code; its
            // result is handled in onActivityResult.
            CartPaymentActivity.this.startActivityForResult(AddDeliveryInformationActivity.newStartIntent
                    (CartPaymentActivity.this, mCartPayment.cart.userId, mCartPayment.cart.storeId, mCartId, mPromoCode),
                ADD_DELIVERY_INFO_CODE);
            Mixpanel.sendTracking(CONFIRM_DELIVERY_MIXPANEL, null);
          })
          .setNegativeButton(R.string.cancel, (dialog, id) -> {
            dialog.dismiss();
            mDeliveryCheckBox.setChecked(false);
            Mixpanel.sendTracking(CANCEL_DELIVERY_MIXPANEL, null);
          })
          .setCancelable(false)
          .show();
    } else {
      // Unticking drops delivery; with a promo code the server is asked again and its onNext
      // redraws the totals, otherwise they are redrawn at once.
      mDeliveryInformation = null;
      // Check if a promo code has been entered
      if (mPromoCode != null) {
        checkPromoCode();
      } else {
        updateFinalPrice();
        updateTotalLabel();
      }
    }
  }

  private void sendDeliveryChecked() {
    JSONObject object = new JSONObject();
    try {
      // If put throws, the event is still sent, with an empty object.
      object.put("value", mDeliveryCheckBox.isChecked());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Mixpanel.sendTracking(CHECK_DELIVERY_MIXPANEL, object);
  }

  private void showProgressDialog() {
    // The dialog is built once, then reused on every later call.
    if (mProgressDialog == null) {
      mProgressDialog = new ProgressDialog(this);
      mProgressDialog.setMessage(getString(R.string.cart_payment_loading_message));
      mProgressDialog.setCancelable(false);
    }
    mProgressDialog.show();
  }

  private void dismissProgressDialog() {
    // The isShowing check makes repeated dismissals harmless.
    if (mProgressDialog != null && mProgressDialog.isShowing()) {
      mProgressDialog.dismiss();
    }
  }

  private void updateView() {
    mStoreNameTextView.setText(mStoreName);
    mCartKeyTextView.setText(getString(R.string.cart_payment_your_reservation, mCartPayment.cart.cartKey));
    mSubTotalTextView.setText(String.format(Locale.US, "%.2f€", mCartPayment.cart.subTotal));
    // Total starts equal to the subtotal; delivery and promo amounts are applied later by
    // updateFinalPrice and onComplete.
    mTotalTextView.setText(String.format(Locale.US, "%.2f€", mCartPayment.cart.subTotal));

    // Shows the first card's alias; with no cards the text view keeps its layout text.
    if (mCartPayment.cards.size() > 0) {
      mCreditCardTextView.setText(mCartPayment.cards.get(0).alias);
    }

    // Hidden when the store has no delivery settings or hasDelivery is false.
    if (mCartPayment.cart.storeId.delivery == null || !mCartPayment.cart.storeId.delivery.hasDelivery) {
      mDeliveryCheckBox.setVisibility(View.GONE);
    } else {
      mDeliveryCheckBox.setText(getString(R.string.cart_payment_delivery_checkbox,
          getResources().getInteger(R.integer.max_delivery_distance) / 1000f));
      mDeliveryCheckBox.setVisibility(View.VISIBLE);
    }
  }

  private String getDeliveryMessage() {
    String finalPrice;
    DateTime maxPickUpEnd = null;
    DateTime maxPickUpStart = null;

    // Picks the order whose pickUpEnd is latest and keeps that order's pickUpStart; orders without
    // an end are skipped.
    for (OrderModel order : mCartPayment.cart.orders) {
      if (order.deal.pickUpEnd != null) {
        DateTime pickUpStart = DateHelper.getDateTime(order.deal.pickUpStart);
        DateTime pickUpEnd = DateHelper.getDateTime(order.deal.pickUpEnd);

        if (maxPickUpEnd == null || pickUpEnd.isAfter(maxPickUpEnd)) {
          maxPickUpStart = pickUpStart;
          maxPickUpEnd = pickUpEnd;
        }
      }
    }

    // A promo cart's total wins; otherwise the cart total is used with delivery information and
    // the subtotal without. The delivery amount is added in every case, e.g. subtotal 12.00 plus
    // 3.00 gives "15.00€".
    if (mDeliveryInformation != null) {
      if (mPromoCodeCart != null) {
        finalPrice = String.format(Locale.US, "%.2f€", mPromoCodeCart.total + mCartPayment.cart.storeId.delivery
            .amount);
      } else {
        finalPrice = String.format(Locale.US, "%.2f€", mCartPayment.cart.total + mCartPayment.cart.storeId.delivery
            .amount);
      }
    } else {
      if (mPromoCodeCart != null) {
        finalPrice = String.format(Locale.US, "%.2f€", mPromoCodeCart.total + mCartPayment.cart.storeId.delivery
            .amount);
      } else {
        finalPrice = String.format(Locale.US, "%.2f€", mCartPayment.cart.subTotal + mCartPayment.cart.storeId
            .delivery.amount);
      }
    }

    if (mCartPayment.cart.storeId.delivery == null) {
      return "";
    }
    // With no pickup window, or one that has already started, the message offers one hour from
    // now; otherwise it gives the window start and start plus one hour.
    if (maxPickUpEnd == null) {
      return getString(R.string.cart_payment_delivery_confirmation_message_no_pickup, finalPrice,
          DateHelper.getHour(DateTime.now().plusHours(1).toString()));
    } else {
      if (maxPickUpStart.isBeforeNow()) {
        return getString(R.string.cart_payment_delivery_confirmation_message_no_pickup, finalPrice,
            DateHelper.getHour(DateTime.now().plusHours(1).toString()));
      } else {
        return getString(R.string.cart_payment_delivery_confirmation_message_pickup, finalPrice, DateHelper.getHour
            (maxPickUpStart.toString()), DateHelper.getHour(maxPickUpStart.plusHours(1).toString()));
      }
    }
  }

  private void updateFinalPrice() {
    // A promo cart's server totals are shown as they are; otherwise the delivery amount is added
    // only when delivery information is present, e.g. 10.00 + 2.50 = 12.50.
    if (mPromoCodeCart != null) {
      mSubTotalTextView.setText(String.format(Locale.US, "%.2f€", mPromoCodeCart.subTotal));
      mTotalTextView.setText(String.format(Locale.US, "%.2f€", mPromoCodeCart.total));
      mPromoCodeValueTextView.setText(String.format(Locale.US, "-%.2f€", mPromoCodeCart.codePromo.amount / 100f));
    } else {
      mSubTotalTextView.setText(String.format(Locale.US, "%.2f€", mCartPayment.cart.subTotal));

      if (mDeliveryInformation != null) {
        mTotalTextView.setText(String.format(Locale.US, "%.2f€", mCartPayment.cart.subTotal + mCartPayment.cart
            .storeId.delivery.amount));
      } else {
        mTotalTextView.setText(String.format(Locale.US, "%.2f€", mCartPayment.cart.subTotal));
      }
    }
  }

  private void updateTotalLabel() {
    // The label follows whether delivery information is currently held.
    if (mDeliveryInformation != null) {
      mTotalTitleTextView.setText(R.string.cart_payment_total_with_delivery_textview);
    } else {
      mTotalTitleTextView.setText(R.string.cart_payment_total_textview);
    }
  }

  private void checkPromoCode() {
    showProgressDialog();

    // Runs on the io scheduler and delivers on the main thread; here it is called only after
    // delivery was unticked, with false as its third argument.
    Subscription subscription = Application.getRestClient().getCartService().checkPromoCode(mCartId, mPromoCode, false)
        .map(response -> response)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<CheckPromoCodeModel>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // Errors are split as in the Retrofit callbacks: network, 401 logout, then other HTTP
            // errors to onCheckPromoCodeFailure.
            dismissProgressDialog();
            if (e instanceof IOException) {
              Application.makeToast(R.string.error_network_problem);
            } else if (e instanceof HttpException) {
              HttpException exception = (HttpException) e;
              if (exception.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Application.logOut(true);
              } else {
                onCheckPromoCodeFailure(WSResponseHelper.getErrorModel(exception.response()));
              }
            } else {
              Application.makeToast(R.string.error_unexpected_behavior);
            }
          }

          @Override
          public void onNext(CheckPromoCodeModel checkPromoCodeModel) {
            dismissProgressDialog();
            mPromoCodeCart = checkPromoCodeModel.cart;
            updateFinalPrice();
            updateTotalLabel();
            // onCompleted is called by hand and does nothing.
            onCompleted();
          }
        });

    // Added so that onDestroy cancels a check still in flight.
    mSubscriptions.add(subscription);
  }

  private void onCheckPromoCodeFailure(ErrorModel error) {
    // Same fallback as the other failure handlers, but the screen stays open.
    if (error == null || error.getError() == null || error.getError().equals("")) {
      Application.makeToast(R.string.error_unexpected_behavior);
    } else {
      Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
    }
  }
}
