/*
 * Connects the activity's view fields to the inflated layout when ButterKnife.bind(activity) runs,
 * and clears them again on unbind. The constructor looks up each id under a root view and assigns
 * the result directly into the activity's package-visible fields. unbind nulls those same fields
 * and works only once.
 */
package com.dordaren.activities.business;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class ReservationDetailActivity_ViewBinding implements Unbinder {
  private ReservationDetailActivity target;

  /**
   * Uses the window's decor view as the search root, so setContentView must already have run;
   * onCreate calls bind right after it.
   */
  public ReservationDetailActivity_ViewBinding(ReservationDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReservationDetailActivity_ViewBinding(ReservationDetailActivity target, View source) {
    this.target = target;

    // Each required lookup fails at bind time, naming the quoted field, if the id is missing or
    // the view has another type; the three bullets are looked up as plain View with no type check.
    target.mCartKeyTextView = Utils.findRequiredViewAsType(source, R.id.cart_key_tv, "field 'mCartKeyTextView'", TextView.class);
    target.mTotalQuantityTextView = Utils.findRequiredViewAsType(source, R.id.total_quantity_tv, "field 'mTotalQuantityTextView'", TextView.class);
    target.mSumPriceTextView = Utils.findRequiredViewAsType(source, R.id.sum_price_tv, "field 'mSumPriceTextView'", TextView.class);
    target.mReservationListView = Utils.findRequiredViewAsType(source, R.id.reservation_lv, "field 'mReservationListView'", ListView.class);
    target.mRedBulletView = Utils.findRequiredView(source, R.id.legend_red_bullet_view, "field 'mRedBulletView'");
    target.mOrangeBulletView = Utils.findRequiredView(source, R.id.legend_orange_bullet_view, "field 'mOrangeBulletView'");
    target.mGreenBulletView = Utils.findRequiredView(source, R.id.legend_green_bullet_view, "field 'mGreenBulletView'");
    target.mLegendTextView = Utils.findRequiredViewAsType(source, R.id.legend_tv, "field 'mLegendTextView'", TextView.class);
    target.mButtonsLinearLayout = Utils.findRequiredViewAsType(source, R.id.buttons_ll, "field 'mButtonsLinearLayout'", LinearLayout.class);
    target.mCancelReservationButton = Utils.findRequiredViewAsType(source, R.id.cancel_reservation_button, "field 'mCancelReservationButton'", Button.class);
    target.mReservationRetrievedButton = Utils.findRequiredViewAsType(source, R.id.reservation_retrieved_button, "field 'mReservationRetrievedButton'", Button.class);
  }

  @Override
  public void unbind() {
    ReservationDetailActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCartKeyTextView = null;
    target.mTotalQuantityTextView = null;
    target.mSumPriceTextView = null;
    target.mReservationListView = null;
    target.mRedBulletView = null;
    target.mOrangeBulletView = null;
    target.mGreenBulletView = null;
    target.mLegendTextView = null;
    target.mButtonsLinearLayout = null;
    target.mCancelReservationButton = null;
    target.mReservationRetrievedButton = null;
  }
}
