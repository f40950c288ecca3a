/*
 * Binds the views of a PromoAdapter.DealViewHolder to its fields and connects its button clicks,
 * then undoes all of it in unbind. The constructor looks up every view in source. Views declared
 * required must exist in the inflated layout, while optional ones are left null when absent, which
 * is why PromoAdapter null-checks them. Clicks on first_button and, if the layout has it,
 * second_button are routed to the holder's handlers. unbind may run only once per instance; it
 * nulls the fields and detaches both listeners.
 */
package com.dordaren.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class PromoAdapter$DealViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, and a null value marks the bindings as already
   * cleared.
   */
  private PromoAdapter.DealViewHolder target;

  /**
   * Kept so unbind can remove the click listener it installed on first_button.
   */
  private View view2131296606;

  /**
   * Stays null when the layout has no second_button, so unbind checks it before use.
   */
  private View view2131297009;

  @UiThread
  public PromoAdapter$DealViewHolder_ViewBinding(final PromoAdapter.DealViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Optional lookup: a layout without product_cardview leaves cardView null instead of failing.
    target.cardView = Utils.findOptionalViewAsType(source, R.id.product_cardview, "field 'cardView'", CardView.class);
    // Required lookup: binding fails when the view is missing, and the description string names
    // the field in the error.
    target.imageDeal = Utils.findRequiredViewAsType(source, R.id.image_deal, "field 'imageDeal'", ImageView.class);
    target.nameDeal = Utils.findRequiredViewAsType(source, R.id.name_deal, "field 'nameDeal'", TextView.class);
    target.priceDeal = Utils.findRequiredViewAsType(source, R.id.price_deal, "field 'priceDeal'", TextView.class);
    target.discountedPriceDeal = Utils.findRequiredViewAsType(source, R.id.dicounted_price_deal, "field 'discountedPriceDeal'", TextView.class);
    target.percent = Utils.findRequiredViewAsType(source, R.id.percent, "field 'percent'", TextView.class);
    target.quantityDeal = Utils.findRequiredViewAsType(source, R.id.quantity_deal, "field 'quantityDeal'", TextView.class);
    target.timeDeal = Utils.findOptionalViewAsType(source, R.id.time_deal, "field 'timeDeal'", TextView.class);
    target.timeRecurence = Utils.findOptionalViewAsType(source, R.id.time_recurence_deal, "field 'timeRecurence'", TextView.class);
    target.recurence = Utils.findOptionalViewAsType(source, R.id.number_recurence, "field 'recurence'", TextView.class);
    target.dealVisibleImageView = Utils.findOptionalViewAsType(source, R.id.deal_visible_iv, "field 'dealVisibleImageView'", ImageView.class);
    target.dealInvisibleImageView = Utils.findOptionalViewAsType(source, R.id.deal_invisible_iv, "field 'dealInvisibleImageView'", ImageView.class);
    target.dealVisibleTextView = Utils.findOptionalViewAsType(source, R.id.deal_visible_tv, "field 'dealVisibleTextView'", TextView.class);
    // first_button is required. Its debouncing listener suppresses rapid repeated clicks before
    // calling the holder.
    view = Utils.findRequiredView(source, R.id.first_button, "method 'onClickFirstButton'");
    view2131296606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFirstButton();
      }
    });
    // A plain findViewById is used here so that layouts without second_button still bind.
    view = source.findViewById(R.id.second_button);
    if (view != null) {
      view2131297009 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClickSecondButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    PromoAdapter.DealViewHolder target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.imageDeal = null;
    target.nameDeal = null;
    target.priceDeal = null;
    target.discountedPriceDeal = null;
    target.percent = null;
    target.quantityDeal = null;
    target.timeDeal = null;
    target.timeRecurence = null;
    target.recurence = null;
    target.dealVisibleImageView = null;
    target.dealInvisibleImageView = null;
    target.dealVisibleTextView = null;

    // No null check is needed because the constructor always assigns this view or fails.
    view2131296606.setOnClickListener(null);
    view2131296606 = null;
    if (view2131297009 != null) {
      view2131297009.setOnClickListener(null);
      view2131297009 = null;
    }
  }
}
