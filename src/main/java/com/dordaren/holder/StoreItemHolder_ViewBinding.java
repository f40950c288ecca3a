/*
 * Wires StoreItemHolder to its layout: the constructor looks up each annotated id in source and
 * stores the view in the holder's matching field, and unbind clears those fields again.
 * ButterKnife.bind reaches this constructor, and because it writes the fields directly they cannot
 * be private in the holder.
 */
package com.dordaren.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class StoreItemHolder_ViewBinding implements Unbinder {
  private StoreItemHolder target;

  public StoreItemHolder_ViewBinding(StoreItemHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is not of the
    // given class; the quoted field name goes into that error message.
    target.mPictureStoreView = Utils.findRequiredViewAsType(source, R.id.background_store_item, "field 'mPictureStoreView'", ImageView.class);
    target.mNameStoreView = Utils.findRequiredViewAsType(source, R.id.name_store_store_item, "field 'mNameStoreView'", TextView.class);
    target.mDistanceView = Utils.findRequiredViewAsType(source, R.id.distance_store_item, "field 'mDistanceView'", TextView.class);
    target.mInformationTextView = Utils.findRequiredViewAsType(source, R.id.information_tv, "field 'mInformationTextView'", TextView.class);
    target.mDeliveryImageView = Utils.findRequiredViewAsType(source, R.id.delivery_iv, "field 'mDeliveryImageView'", ImageView.class);
    target.mOutOfStockView = Utils.findRequiredView(source, R.id.out_of_stock_view, "field 'mOutOfStockView'");
    target.mOutOfStockTextView = Utils.findRequiredViewAsType(source, R.id.out_of_stock_tv, "field 'mOutOfStockTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreItemHolder target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPictureStoreView = null;
    target.mNameStoreView = null;
    target.mDistanceView = null;
    target.mInformationTextView = null;
    target.mDeliveryImageView = null;
    target.mOutOfStockView = null;
    target.mOutOfStockTextView = null;
  }

}
