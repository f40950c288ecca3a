/*
 * Ties BillRecapFragment's nine view fields to views in an inflated layout and later clears them.
 * ButterKnife.bind in onCreateView creates this object, and the fragment keeps it as its Unbinder.
 * The constructor looks up each view by ID and casts it to the field's type, failing with a
 * message naming the field when a view is absent. unbind nulls the target first and then every
 * field, so a second unbind throws.
 */
package com.dordaren.fragments.consumer.bill;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class BillRecapFragment_ViewBinding implements Unbinder {
  private BillRecapFragment target;

  public BillRecapFragment_ViewBinding(BillRecapFragment target, View source) {
    this.target = target;

    // The same set of fields is cleared in unbind, so a new bound field needs both a lookup here
    // and a null assignment there.
    target.mOrdersLayout = Utils.findRequiredViewAsType(source, R.id.orders_layout, "field 'mOrdersLayout'", LinearLayout.class);
    target.mStoreName = Utils.findRequiredViewAsType(source, R.id.store_name, "field 'mStoreName'", TextView.class);
    target.mValidationTime = Utils.findRequiredViewAsType(source, R.id.validation_time, "field 'mValidationTime'", TextView.class);
    target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.bill_recap_total_amount, "field 'mTotalAmount'", TextView.class);
    target.mCartKeyTextView = Utils.findRequiredViewAsType(source, R.id.cart_key_tv, "field 'mCartKeyTextView'", TextView.class);
    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'mStatusTextView'", TextView.class);
    target.mStatusExplanationTextView = Utils.findRequiredViewAsType(source, R.id.status_explanation_tv, "field 'mStatusExplanationTextView'", TextView.class);
    target.mPromoCodeTextView = Utils.findRequiredViewAsType(source, R.id.promo_code_tv, "field 'mPromoCodeTextView'", TextView.class);
    target.mPromoCodeAmountTextView = Utils.findRequiredViewAsType(source, R.id.promo_code_amount_tv, "field 'mPromoCodeAmountTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BillRecapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOrdersLayout = null;
    target.mStoreName = null;
    target.mValidationTime = null;
    target.mTotalAmount = null;
    target.mCartKeyTextView = null;
    target.mStatusTextView = null;
    target.mStatusExplanationTextView = null;
    target.mPromoCodeTextView = null;
    target.mPromoCodeAmountTextView = null;
  }
}
