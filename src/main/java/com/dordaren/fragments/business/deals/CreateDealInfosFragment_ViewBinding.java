/*
 * Fills the deal-info form fields of a CreateDealInfosFragment with views looked up by id in a
 * given root view, and routes clicks on the pickup checkbox and the next button to fragment
 * methods. The constructor does every lookup and attaches both listeners at once. unbind then
 * clears the fields and detaches the listeners, and it may run only once per binding.
 */
package com.dordaren.fragments.business.deals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;
import com.dordaren.views.CustomTextInputLayout;

public class CreateDealInfosFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields get filled; it is set to null by unbind, and that null is what makes
   * a second unbind fail.
   */
  private CreateDealInfosFragment target;

  /**
   * Keeps the pickup checkbox view so unbind can remove the click listener attached to it.
   */
  private View view7f090259;

  /**
   * Keeps the next button view so unbind can remove its click listener; the button is not stored
   * in any fragment field.
   */
  private View view7f0900db;

  /**
   * Each required lookup throws if the id is missing from source or the view has the wrong type;
   * the quoted description names the member in that error message.
   */
  public CreateDealInfosFragment_ViewBinding(final CreateDealInfosFragment target, View source) {
    this.target = target;

    View view;
    target.mQuantityLayout = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'mQuantityLayout'", CustomTextInputLayout.class);
    target.mPriceLayout = Utils.findRequiredViewAsType(source, R.id.deal_price, "field 'mPriceLayout'", CustomTextInputLayout.class);
    target.mDiscountLayout = Utils.findRequiredViewAsType(source, R.id.discount, "field 'mDiscountLayout'", CustomTextInputLayout.class);
    target.mFinalePriceLayout = Utils.findRequiredViewAsType(source, R.id.deal_final_price, "field 'mFinalePriceLayout'", CustomTextInputLayout.class);
    target.mDatePicker = Utils.findRequiredViewAsType(source, R.id.create_deal_date, "field 'mDatePicker'", DatePicker.class);
    target.mHourFromSpinner = Utils.findRequiredViewAsType(source, R.id.start_at_spinner, "field 'mHourFromSpinner'", Spinner.class);
    target.mHourToSpinner = Utils.findRequiredViewAsType(source, R.id.end_at_spinner, "field 'mHourToSpinner'", Spinner.class);
    target.mReccurences = Utils.findRequiredViewAsType(source, R.id.recurrence_spiner, "field 'mReccurences'", Spinner.class);
    target.mHoursErrorTextView = Utils.findRequiredViewAsType(source, R.id.hours_error_message, "field 'mHoursErrorTextView'", TextView.class);
    // mEanLayout is bound as a plain View with no cast, so any view type with this id is accepted.
    target.mEanLayout = Utils.findRequiredView(source, R.id.ean_layout, "field 'mEanLayout'");
    target.mEanSpinner = Utils.findRequiredViewAsType(source, R.id.ean_spinner, "field 'mEanSpinner'", Spinner.class);
    target.mEanTextView = Utils.findRequiredViewAsType(source, R.id.ean_label, "field 'mEanTextView'", TextView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_create_product, "field 'mErrorTextView'", TextView.class);
    target.mPickupTextView = Utils.findRequiredViewAsType(source, R.id.pickup_tv, "field 'mPickupTextView'", TextView.class);
    target.mPickupSpinnersLinearLayout = Utils.findRequiredViewAsType(source, R.id.pickup_spinners_ll, "field 'mPickupSpinnersLinearLayout'", LinearLayout.class);
    // The view is looked up once and then used both as the typed field and as the click target, so
    // the description names the field and the method.
    view = Utils.findRequiredView(source, R.id.pickup_cb, "field 'mPickupCheckBox' and method 'onClickPickupCheckBox'");
    target.mPickupCheckBox = Utils.castView(view, R.id.pickup_cb, "field 'mPickupCheckBox'", CheckBox.class);
    view7f090259 = view;
    // ButterKnife's debouncing listener collapses rapid repeated clicks, so onClickPickupCheckBox
    // is not run twice for one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPickupCheckBox();
      }
    });
    target.mPickupHourFromSpinner = Utils.findRequiredViewAsType(source, R.id.pickup_start_at_spinner, "field 'mPickupHourFromSpinner'", Spinner.class);
    target.mPickupHourToSpinner = Utils.findRequiredViewAsType(source, R.id.pickup_end_at_spinner, "field 'mPickupHourToSpinner'", Spinner.class);
    target.mPickupHoursErrorTextView = Utils.findRequiredViewAsType(source, R.id.pickup_hours_error_tv, "field 'mPickupHoursErrorTextView'", TextView.class);
    // The next button is found only to carry the onValidate listener; the fragment never receives
    // a reference to it.
    view = Utils.findRequiredView(source, R.id.create_deal_infos_next_button, "method 'onValidate'");
    view7f0900db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onValidate();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDealInfosFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the fragment from holding views after its layout is gone.
    target.mQuantityLayout = null;
    target.mPriceLayout = null;
    target.mDiscountLayout = null;
    target.mFinalePriceLayout = null;
    target.mDatePicker = null;
    target.mHourFromSpinner = null;
    target.mHourToSpinner = null;
    target.mReccurences = null;
    target.mHoursErrorTextView = null;
    target.mEanLayout = null;
    target.mEanSpinner = null;
    target.mEanTextView = null;
    target.mErrorTextView = null;
    target.mPickupTextView = null;
    target.mPickupSpinnersLinearLayout = null;
    target.mPickupCheckBox = null;
    target.mPickupHourFromSpinner = null;
    target.mPickupHourToSpinner = null;
    target.mPickupHoursErrorTextView = null;

    // Listeners are detached before the references are dropped, so a later click on a view that is
    // still alive cannot reach the fragment.
    view7f090259.setOnClickListener(null);
    view7f090259 = null;
    view7f0900db.setOnClickListener(null);
    view7f0900db = null;
  }
}
