/*
 * Connects a CartValidationActivity's views to its fields and click handlers, and later undoes
 * that connection. The constructor finds each view by id under a root view, casts it where the
 * field needs a specific type, and stores it on the activity. The code button, the ticket button
 * and the address row also get a listener that forwards clicks to typeCodeButtonClick,
 * onClickViewTicketButton and onTouchAdressView. Their views are kept here so unbind can remove
 * those listeners after nulling the activity's fields. unbind works only once after construction;
 * a second call throws.
 */
package com.dordaren.activities.consumer.cart;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class CartValidationActivity_ViewBinding implements Unbinder {
  private CartValidationActivity target;

  private View typeCodeButtonView;
  private View viewTicketButtonView;
  private View addressView;

  public CartValidationActivity_ViewBinding(CartValidationActivity target) {
    // Uses the window's decor view as the search root, so the content view must be set first or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public CartValidationActivity_ViewBinding(final CartValidationActivity target, View source) {
    this.target = target;

    View view;
    target.mStoreImage = Utils.findRequiredViewAsType(source, R.id.store_image, "field 'mStoreImage'", ImageView.class);
    target.mCartKeyTextView = Utils.findRequiredViewAsType(source, R.id.cart_key_tv, "field 'mCartKeyTextView'", TextView.class);
    target.mQuantityTextView = Utils.findRequiredViewAsType(source, R.id.quantity_cart, "field 'mQuantityTextView'", TextView.class);
    // Kept as a plain View with no cast, so the layout may use any view class for this id.
    target.mDateView = Utils.findRequiredView(source, R.id.time_layout, "field 'mDateView'");
    target.mTotalPriceTextView = Utils.findRequiredViewAsType(source, R.id.price_total, "field 'mTotalPriceTextView'", TextView.class);
    target.mStoreAddress = Utils.findRequiredViewAsType(source, R.id.cart_validation_store_adress, "field 'mStoreAddress'", TextView.class);
    target.mAskCartKeyTextView = Utils.findRequiredViewAsType(source, R.id.ask_cart_key_tv, "field 'mAskCartKeyTextView'", TextView.class);
    target.mStepThreeLinearLayout = Utils.findRequiredViewAsType(source, R.id.step3_ll, "field 'mStepThreeLinearLayout'", LinearLayout.class);
    // Found once and reused, so the field and the click listener refer to the same view instance.
    view = Utils.findRequiredView(source, R.id.button_type_validation_code, "field 'mTypeValidationButton' and method 'typeCodeButtonClick'");
    target.mTypeValidationButton = Utils.castView(view, R.id.button_type_validation_code, "field 'mTypeValidationButton'", Button.class);
    typeCodeButtonView = view;
    // Debouncing suppresses repeated clicks in quick succession, so a double tap cannot open two
    // code dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.typeCodeButtonClick();
      }
    });
    target.mValidationExplanationTextView = Utils.findRequiredViewAsType(source, R.id.cart_validatiob_explain_tv, "field 'mValidationExplanationTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_view_ticket, "field 'mViewTicketButton' and method 'onClickViewTicketButton'");
    target.mViewTicketButton = Utils.castView(view, R.id.button_view_ticket, "field 'mViewTicketButton'", Button.class);
    viewTicketButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewTicketButton();
      }
    });
    target.mThirdStepTextView = Utils.findRequiredViewAsType(source, R.id.third_step_tv, "field 'mThirdStepTextView'", TextView.class);
    target.mHowToTextView = Utils.findRequiredViewAsType(source, R.id.cart_validation_how_to_tv, "field 'mHowToTextView'", TextView.class);
    // The address row only has a handler, so no field is set and no cast is made.
    view = Utils.findRequiredView(source, R.id.cart_calidation_adress_view, "method 'onTouchAdressView'");
    addressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTouchAdressView();
      }
    });
  }

  @Override
  public void unbind() {
    CartValidationActivity target = this.target;
    // A null target means bindings were already cleared, and a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreImage = null;
    target.mCartKeyTextView = null;
    target.mQuantityTextView = null;
    target.mDateView = null;
    target.mTotalPriceTextView = null;
    target.mStoreAddress = null;
    target.mAskCartKeyTextView = null;
    target.mStepThreeLinearLayout = null;
    target.mTypeValidationButton = null;
    target.mValidationExplanationTextView = null;
    target.mViewTicketButton = null;
    target.mThirdStepTextView = null;
    target.mHowToTextView = null;

    // Detaching each listener drops the anonymous class that captures the activity.
    typeCodeButtonView.setOnClickListener(null);
    typeCodeButtonView = null;
    viewTicketButtonView.setOnClickListener(null);
    viewTicketButtonView = null;
    addressView.setOnClickListener(null);
    addressView = null;
  }
}
