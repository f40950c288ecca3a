/*
 * Wires CartSectionHeaderViewHolder to its layout: the constructor resolves each id in source into
 * the holder's field, throwing if a view is missing or of another class, and unbind clears the
 * fields.
 */
package com.dordaren.holder.cartviewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class CartSectionHeaderViewHolder_ViewBinding implements Unbinder {
  private CartSectionHeaderViewHolder target;

  public CartSectionHeaderViewHolder_ViewBinding(CartSectionHeaderViewHolder target,
      View source) {
    this.target = target;

    target.mBaseLayout = Utils.findRequiredView(source, R.id.cart_section_header_base_layout, "field 'mBaseLayout'");
    target.mStoreNameTextView = Utils.findRequiredViewAsType(source, R.id.cart_header_store_name, "field 'mStoreNameTextView'", TextView.class);
    target.mConfirmedStatusTextView = Utils.findRequiredViewAsType(source, R.id.confirmed_status_tv, "field 'mConfirmedStatusTextView'", TextView.class);
    target.mPaidStatusTextView = Utils.findRequiredViewAsType(source, R.id.paid_status_tv, "field 'mPaidStatusTextView'", TextView.class);
    target.mHelpImageView = Utils.findRequiredViewAsType(source, R.id.help_iv, "field 'mHelpImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CartSectionHeaderViewHolder target = this.target;
    // Calling unbind a second time throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The listeners set in the holder's constructor stay on the views; only the holder's own
    // references are cleared.
    target.mBaseLayout = null;
    target.mStoreNameTextView = null;
    target.mConfirmedStatusTextView = null;
    target.mPaidStatusTextView = null;
    target.mHelpImageView = null;
  }

}
