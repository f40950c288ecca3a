/*
 * Connects the views of the ticket layout to the fields of a TicketFragment, and later disconnects
 * them. The constructor finds each view by id under the given root and stores it in the matching
 * fragment field. A missing id or a wrong view type makes construction fail. unbind nulls the same
 * fields so the fragment stops holding the views, and it can run only once per instance.
 */
package com.dordaren.fragments.consumer.bill;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.util.CircleImageView;

public class TicketFragment_ViewBinding implements Unbinder {
  /**
   * Set only from construction until the first unbind; a null value means the bindings are already
   * cleared.
   */
  private TicketFragment target;

  public TicketFragment_ViewBinding(TicketFragment target, View source) {
    this.target = target;

    target.mPositionTextView = Utils.findRequiredViewAsType(source, R.id.ticket_postion, "field 'mPositionTextView'", TextView.class);
    target.mDealImageView = Utils.findRequiredViewAsType(source, R.id.ticket_image, "field 'mDealImageView'", CircleImageView.class);
    target.mDealDiscount = Utils.findRequiredViewAsType(source, R.id.percent_discount, "field 'mDealDiscount'", TextView.class);
    target.mDealQuantity = Utils.findRequiredViewAsType(source, R.id.quantity_text_view, "field 'mDealQuantity'", TextView.class);
    target.mDealName = Utils.findRequiredViewAsType(source, R.id.deal_name, "field 'mDealName'", TextView.class);
    target.mDealNormalPrice = Utils.findRequiredViewAsType(source, R.id.deal_normal_price, "field 'mDealNormalPrice'", TextView.class);
    target.mDealFinalPrice = Utils.findRequiredViewAsType(source, R.id.deal_final_price, "field 'mDealFinalPrice'", TextView.class);
    target.mBarcodeImage = Utils.findRequiredViewAsType(source, R.id.code128_barcode, "field 'mBarcodeImage'", ImageView.class);
    // Bound without a type check, so any View subclass with this id is accepted.
    target.mBarcodeView = Utils.findRequiredView(source, R.id.barcode_layout, "field 'mBarcodeView'");
  }

  @Override
  public void unbind() {
    TicketFragment target = this.target;
    // A second call throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPositionTextView = null;
    target.mDealImageView = null;
    target.mDealDiscount = null;
    target.mDealQuantity = null;
    target.mDealName = null;
    target.mDealNormalPrice = null;
    target.mDealFinalPrice = null;
    target.mBarcodeImage = null;
    target.mBarcodeView = null;
  }
}
