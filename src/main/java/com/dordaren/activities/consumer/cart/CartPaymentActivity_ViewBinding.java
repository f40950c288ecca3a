/*
 * Connects a CartPaymentActivity's views to its fields and click handlers, and later undoes that
 * connection. The constructor looks up each view by id under a root view, casts it to the expected
 * type and stores it on the activity. For three clickable views it also keeps its own reference
 * and attaches a listener that forwards clicks to the activity's handler methods. unbind clears
 * the activity's fields and those three listeners. It works only once after construction, since a
 * second call throws.
 */
package com.dordaren.activities.consumer.cart;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class CartPaymentActivity_ViewBinding implements Unbinder {
  private CartPaymentActivity target;

  private View addPromoCodeView;
  private View deliveryCheckBoxView;
  private View payButtonView;

  /**
   * Searches from the activity window's decor view, so the activity's content view must already be
   * set or the required lookups fail.
   */
  public CartPaymentActivity_ViewBinding(CartPaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CartPaymentActivity_ViewBinding(final CartPaymentActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails if the id is missing from the layout or the view is not of the
    // requested class; the quoted text names the field in that error.
    target.mStoreNameTextView = Utils.findRequiredViewAsType(source, R.id.store_name_tv, "field 'mStoreNameTextView'", TextView.class);
    target.mCartKeyTextView = Utils.findRequiredViewAsType(source, R.id.cart_key_tv, "field 'mCartKeyTextView'", TextView.class);
    target.mSubTotalTextView = Utils.findRequiredViewAsType(source, R.id.sub_total_tv, "field 'mSubTotalTextView'", TextView.class);
    target.mTotalTextView = Utils.findRequiredViewAsType(source, R.id.total_tv, "field 'mTotalTextView'", TextView.class);
    target.mCreditCardTextView = Utils.findRequiredViewAsType(source, R.id.credit_card_tv, "field 'mCreditCardTextView'", TextView.class);
    target.mPromoCodeSperatorTextView = Utils.findRequiredViewAsType(source, R.id.promo_code_separator_tv, "field 'mPromoCodeSperatorTextView'", TextView.class);
    target.mPromoCodeRelativeLayout = Utils.findRequiredViewAsType(source, R.id.promo_code_rl, "field 'mPromoCodeRelativeLayout'", RelativeLayout.class);
    target.mPromoCodeNameTextView = Utils.findRequiredViewAsType(source, R.id.promo_code_name_tv, "field 'mPromoCodeNameTextView'", TextView.class);
    target.mPromoCodeValueTextView = Utils.findRequiredViewAsType(source, R.id.promo_code_value_tv, "field 'mPromoCodeValueTextView'", TextView.class);
    // A view that backs both a field and a click handler is found once as a plain View, then cast
    // for the field, so the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.add_promo_code_ll, "field 'mAddPromoCodeLinearLayout' and method 'onClickAddLayout'");
    target.mAddPromoCodeLinearLayout = Utils.castView(view, R.id.add_promo_code_ll, "field 'mAddPromoCodeLinearLayout'", LinearLayout.class);
    // Held here so unbind can still reach the view to detach its listener after the activity's
    // field has been nulled.
    addPromoCodeView = view;
    // DebouncingOnClickListener suppresses clicks that follow one another in quick succession, so
    // a double tap does not call the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddLayout();
      }
    });
    target.mTotalTitleTextView = Utils.findRequiredViewAsType(source, R.id.total_title_tv, "field 'mTotalTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.delivery_cb, "field 'mDeliveryCheckBox' and method 'onClickDeliveryCheckBox'");
    target.mDeliveryCheckBox = Utils.castView(view, R.id.delivery_cb, "field 'mDeliveryCheckBox'", CheckBox.class);
    deliveryCheckBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeliveryCheckBox();
      }
    });
    // The pay button has a handler but no field, so it is never cast; only this reference is kept,
    // for unbind.
    view = Utils.findRequiredView(source, R.id.pay_btn, "method 'onClickPayButton'");
    payButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPayButton();
      }
    });
  }

  @Override
  public void unbind() {
    CartPaymentActivity target = this.target;
    // A null target means unbind already ran, so a repeated call throws instead of touching views
    // a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreNameTextView = null;
    target.mCartKeyTextView = null;
    target.mSubTotalTextView = null;
    target.mTotalTextView = null;
    target.mCreditCardTextView = null;
    target.mPromoCodeSperatorTextView = null;
    target.mPromoCodeRelativeLayout = null;
    target.mPromoCodeNameTextView = null;
    target.mPromoCodeValueTextView = null;
    target.mAddPromoCodeLinearLayout = null;
    target.mTotalTitleTextView = null;
    target.mDeliveryCheckBox = null;

    // Removing each listener drops the anonymous class attached to the view, which captures the
    // target activity.
    addPromoCodeView.setOnClickListener(null);
    addPromoCodeView = null;
    deliveryCheckBoxView.setOnClickListener(null);
    deliveryCheckBoxView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
