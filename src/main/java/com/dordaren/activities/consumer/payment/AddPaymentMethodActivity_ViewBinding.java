/*
 * Connects AddPaymentMethodActivity's view fields and click handlers to a view tree, and
 * disconnects them in unbind. Each field is looked up by id as a required view of the expected
 * type. The validate and scan-card views get debouncing click listeners that call the activity's
 * handlers. unbind works once; a second call throws IllegalStateException.
 */
package com.dordaren.activities.consumer.payment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.lamudi.phonefield.PhoneEditText;
import com.dordaren.consumer.R;

public class AddPaymentMethodActivity_ViewBinding implements Unbinder {
  private AddPaymentMethodActivity target;

  private View view2131297193;

  private View view2131296982;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set.
   */
  public AddPaymentMethodActivity_ViewBinding(AddPaymentMethodActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddPaymentMethodActivity_ViewBinding(final AddPaymentMethodActivity target, View source) {
    this.target = target;

    View view;
    target.mCreditCardForm = Utils.findRequiredViewAsType(source, R.id.credit_card_form, "field 'mCreditCardForm'", CreditCardForm.class);
    target.mPhoneEditText = Utils.findRequiredViewAsType(source, R.id.phone_pet, "field 'mPhoneEditText'", PhoneEditText.class);
    target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name_et, "field 'mFirstNameEditText'", EditText.class);
    target.mLastNameEditText = Utils.findRequiredViewAsType(source, R.id.last_name_et, "field 'mLastNameEditText'", EditText.class);
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'mEmailEditText'", EditText.class);
    // Each clickable view is kept in a field so that unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.validate_btn, "method 'onClickValidateButton'");
    view2131297193 = view;
    // The debouncing listener filters rapid repeat clicks, so quick double taps do not start two
    // validations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickValidateButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_card_tv, "method 'onClickScanCardTextView'");
    view2131296982 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickScanCardTextView();
      }
    });
  }

  /**
   * Clears target first so that a repeated call hits the guard, then nulls each field and removes
   * both listeners, so the views no longer reach the activity.
   */
  @Override
  public void unbind() {
    AddPaymentMethodActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreditCardForm = null;
    target.mPhoneEditText = null;
    target.mFirstNameEditText = null;
    target.mLastNameEditText = null;
    target.mEmailEditText = null;

    view2131297193.setOnClickListener(null);
    view2131297193 = null;
    view2131296982.setOnClickListener(null);
    view2131296982 = null;
  }
}
