/*
 * Wires CartSectionFooterViewHolder to its layout: the constructor resolves each id in source and
 * assigns the view to the holder's field, and unbind drops those references. The holder's
 * constructor calls ButterKnife.bind, which reaches this constructor, so all fields are set before
 * the click listeners are attached there.
 */
package com.dordaren.holder.cartviewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class CartSectionFooterViewHolder_ViewBinding implements Unbinder {
  private CartSectionFooterViewHolder target;

  public CartSectionFooterViewHolder_ViewBinding(CartSectionFooterViewHolder target,
      View source) {
    this.target = target;

    // mBaseLayout is kept as a plain View, so findRequiredView does no type check; the other
    // lookups also throw when the view's class differs from the one requested.
    target.mBaseLayout = Utils.findRequiredView(source, R.id.cart_section_footer_base_layout, "field 'mBaseLayout'");
    target.mTotalPriceTextView = Utils.findRequiredViewAsType(source, R.id.cart_section_footer_price, "field 'mTotalPriceTextView'", TextView.class);
    target.mEditButton = Utils.findRequiredViewAsType(source, R.id.cart_edit_button, "field 'mEditButton'", Button.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.cart_cancel_button, "field 'mCancelButton'", Button.class);
    target.mValidateButton = Utils.findRequiredViewAsType(source, R.id.cart_validate_button, "field 'mValidateButton'", Button.class);
    target.mConfirmButton = Utils.findRequiredViewAsType(source, R.id.cart_confirm_button, "field 'mConfirmButton'", Button.class);
    target.mPayButton = Utils.findRequiredViewAsType(source, R.id.cart_pay_button, "field 'mPayButton'", Button.class);
    target.mViewButton = Utils.findRequiredViewAsType(source, R.id.cart_view_button, "field 'mViewButton'", Button.class);
    target.mPromoCodePercentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.promo_code_prl, "field 'mPromoCodePercentRelativeLayout'", PercentRelativeLayout.class);
    target.mPromoCodeTextView = Utils.findRequiredViewAsType(source, R.id.cart_section_footer_promo_code, "field 'mPromoCodeTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CartSectionFooterViewHolder target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the holder keeps no view references, so the layout can be released while the
    // holder object lives on.
    target.mBaseLayout = null;
    target.mTotalPriceTextView = null;
    target.mEditButton = null;
    target.mCancelButton = null;
    target.mValidateButton = null;
    target.mConfirmButton = null;
    target.mPayButton = null;
    target.mViewButton = null;
    target.mPromoCodePercentRelativeLayout = null;
    target.mPromoCodeTextView = null;
  }

}
