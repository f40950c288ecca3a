/*
 * Binds CreateProductPricesFragment's price, discount, final price and error views and routes the
 * validate button's click to onClickValidate. unbind reverses this, nulling the fields and
 * removing the click listener; calling it twice throws.
 */
package com.dordaren.fragments.business.products;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.views.CustomTextInputLayout;

public class CreateProductPricesFragment_ViewBinding implements Unbinder {
  private CreateProductPricesFragment target;

  private View view7f0900df;

  public CreateProductPricesFragment_ViewBinding(CreateProductPricesFragment target,
      View source) {
    this.target = target;

    View view;
    target.mPriceLayout = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'mPriceLayout'", CustomTextInputLayout.class);
    target.mDiscountLayout = Utils.findRequiredViewAsType(source, R.id.discount, "field 'mDiscountLayout'", CustomTextInputLayout.class);
    target.mFinalePriceLayout = Utils.findRequiredViewAsType(source, R.id.product_final_price, "field 'mFinalePriceLayout'", CustomTextInputLayout.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_create_product, "field 'mErrorTextView'", TextView.class);
    // The validate button is kept in a field only so unbind can detach its listener; the
    // debouncing listener ignores rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.create_product_validate_button, "method 'onClickValidate'");
    view7f0900df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickValidate();
      }
    });
  }

  @Override
  public void unbind() {
    CreateProductPricesFragment target = this.target;
    // target is cleared first, so a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPriceLayout = null;
    target.mDiscountLayout = null;
    target.mFinalePriceLayout = null;
    target.mErrorTextView = null;

    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
  }
}
