/*
 * Connects each view field of CartSectionItemsViewHolder to the view with the matching id inside a
 * row, and clears those fields again. The constructor looks every view up in the source view and
 * keeps the holder as its target. unbind then sets all twelve fields to null and drops the target,
 * so it can succeed only once.
 */
package com.dordaren.holder.cartviewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.util.CircleImageView;

public class CartSectionItemsViewHolder_ViewBinding implements Unbinder {
  private CartSectionItemsViewHolder target;

  /**
   * findRequiredView and findRequiredViewAsType throw, naming the field from the quoted text, when
   * source lacks the id, so a layout missing any of these views fails here instead of when the
   * field is first used; the AsType form also casts to the given class.
   */
  public CartSectionItemsViewHolder_ViewBinding(CartSectionItemsViewHolder target, View source) {
    this.target = target;

    target.mMainLayout = Utils.findRequiredView(source, R.id.main_layout_cart_item, "field 'mMainLayout'");
    target.mInfosLinearLayout = Utils.findRequiredViewAsType(source, R.id.infos_layout, "field 'mInfosLinearLayout'", LinearLayout.class);
    target.mEditLinearLayout = Utils.findRequiredViewAsType(source, R.id.edit_layout, "field 'mEditLinearLayout'", PercentRelativeLayout.class);
    target.mProductImageView = Utils.findRequiredViewAsType(source, R.id.image_deal_cart_item, "field 'mProductImageView'", CircleImageView.class);
    target.mQuantityIlmageView = Utils.findRequiredViewAsType(source, R.id.quantity_cart, "field 'mQuantityIlmageView'", TextView.class);
    target.mNameImageView = Utils.findRequiredViewAsType(source, R.id.name_deal_cart_item, "field 'mNameImageView'", TextView.class);
    target.mPriceImageView = Utils.findRequiredViewAsType(source, R.id.price_total_cart_item, "field 'mPriceImageView'", TextView.class);
    target.mRemainingTimeImageView = Utils.findRequiredViewAsType(source, R.id.remaining_time_cart_item, "field 'mRemainingTimeImageView'", TextView.class);
    target.mDeleteDealImageButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'mDeleteDealImageButton'", ImageButton.class);
    target.mRemoveImageButton = Utils.findRequiredViewAsType(source, R.id.minus_button, "field 'mRemoveImageButton'", ImageButton.class);
    target.mAddImageButton = Utils.findRequiredViewAsType(source, R.id.add_button, "field 'mAddImageButton'", ImageButton.class);
    target.mPickUpInfoTextView = Utils.findRequiredViewAsType(source, R.id.pick_up_information_tv, "field 'mPickUpInfoTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CartSectionItemsViewHolder target = this.target;
    // Because target is cleared just below, a second unbind reaches this check and throws instead
    // of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainLayout = null;
    target.mInfosLinearLayout = null;
    target.mEditLinearLayout = null;
    target.mProductImageView = null;
    target.mQuantityIlmageView = null;
    target.mNameImageView = null;
    target.mPriceImageView = null;
    target.mRemainingTimeImageView = null;
    target.mDeleteDealImageButton = null;
    target.mRemoveImageButton = null;
    target.mAddImageButton = null;
    target.mPickUpInfoTextView = null;
  }
}
