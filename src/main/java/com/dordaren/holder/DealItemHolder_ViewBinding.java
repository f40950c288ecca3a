/*
 * Attaches a DealItemHolder to its row layout. The constructor looks up fourteen views by id,
 * assigns them to the holder's fields and wires the background image to the holder's click method.
 * It keeps the clicked view so that unbind can detach the listener after nulling the fields.
 * unbind then drops its references and refuses to run a second time.
 */
package com.dordaren.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class DealItemHolder_ViewBinding implements Unbinder {
  private DealItemHolder target;

  /**
   * Kept only so that unbind can remove the click listener installed on it.
   */
  private View backgroundDealItemView;

  public DealItemHolder_ViewBinding(final DealItemHolder target, View source) {
    this.target = target;

    View view;
    // The background view is looked up once and serves two bindings, the image field and the click
    // handler, so the lookup message names both.
    view = Utils.findRequiredView(source, R.id.background_deal_item, "field 'mBackgroundView' and method 'onBackgroundClick'");
    // castView fails with the field name when the view found is not an ImageView.
    target.mBackgroundView = Utils.castView(view, R.id.background_deal_item, "field 'mBackgroundView'", ImageView.class);
    backgroundDealItemView = view;
    // A debounced listener, so rapid repeated taps do not each reach onBackgroundClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackgroundClick();
      }
    });
    // The remaining views only fill fields; a missing id or a wrong type throws with the quoted
    // field name.
    target.mNameStoreView = Utils.findRequiredViewAsType(source, R.id.name_store_deal_item, "field 'mNameStoreView'", TextView.class);
    target.mCompassImage = Utils.findRequiredViewAsType(source, R.id.icon_compass, "field 'mCompassImage'", ImageView.class);
    target.mDistanceView = Utils.findRequiredViewAsType(source, R.id.distance_deal_item, "field 'mDistanceView'", TextView.class);
    target.mNameDealView = Utils.findRequiredViewAsType(source, R.id.name_deal_deal_item, "field 'mNameDealView'", TextView.class);
    target.mReductionView = Utils.findRequiredViewAsType(source, R.id.reduction_deal_item, "field 'mReductionView'", TextView.class);
    target.mWithReductionView = Utils.findRequiredViewAsType(source, R.id.description_with_reduction_deal_item, "field 'mWithReductionView'", TextView.class);
    target.mWithoutReductionView = Utils.findRequiredViewAsType(source, R.id.description_without_reduction_deal_item, "field 'mWithoutReductionView'", TextView.class);
    target.mTimeRemainingView = Utils.findRequiredViewAsType(source, R.id.time_remaining_deal_item, "field 'mTimeRemainingView'", TextView.class);
    target.mOptiBoxTimeRemainingTextView = Utils.findRequiredViewAsType(source, R.id.time_remaining_optibox_item, "field 'mOptiBoxTimeRemainingTextView'", TextView.class);
    target.mFavouriteImageView = Utils.findRequiredViewAsType(source, R.id.favourite_image_view, "field 'mFavouriteImageView'", ImageView.class);
    target.mDealTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.layout_time_deal_item, "field 'mDealTimeLinearLayout'", LinearLayout.class);
    target.mOptiBoxTimeLinearLayout = Utils.findRequiredViewAsType(source, R.id.layout_time_optibox_item, "field 'mOptiBoxTimeLinearLayout'", LinearLayout.class);
    target.mDeliveryImageView = Utils.findRequiredViewAsType(source, R.id.delivery_iv, "field 'mDeliveryImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    DealItemHolder target = this.target;
    // A second unbind throws, because the target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundView = null;
    target.mNameStoreView = null;
    target.mCompassImage = null;
    target.mDistanceView = null;
    target.mNameDealView = null;
    target.mReductionView = null;
    target.mWithReductionView = null;
    target.mWithoutReductionView = null;
    target.mTimeRemainingView = null;
    target.mOptiBoxTimeRemainingTextView = null;
    target.mFavouriteImageView = null;
    target.mDealTimeLinearLayout = null;
    target.mOptiBoxTimeLinearLayout = null;
    target.mDeliveryImageView = null;

    // Removing the listener stops the view from calling into the holder after the holder is
    // released.
    backgroundDealItemView.setOnClickListener(null);
    backgroundDealItemView = null;
  }
}
