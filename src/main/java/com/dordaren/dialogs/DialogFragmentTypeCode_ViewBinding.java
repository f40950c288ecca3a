/*
 * Wires DialogFragmentTypeCode's bound text field and its two click handlers to views in the
 * inflated layout. The constructor fills the field and attaches debouncing listeners that call
 * onClickCancel and onClickValidate. It keeps each clicked view in a field so unbind can remove
 * its listener and drop the reference. The fragment calls unbind from onDestroyView.
 */
package com.dordaren.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class DialogFragmentTypeCode_ViewBinding implements Unbinder {
  private DialogFragmentTypeCode target;

  private View view7f0903ab;

  private View view7f0903ac;

  public DialogFragmentTypeCode_ViewBinding(final DialogFragmentTypeCode target, View source) {
    this.target = target;

    View view;
    target.mValidationCodeTextView = Utils.findRequiredViewAsType(source, R.id.validation_code, "field 'mValidationCodeTextView'", EditText.class);
    // The lookup fails, naming the quoted method, if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.validate_code_cancel_button, "method 'onClickCancel'");
    view7f0903ab = view;
    // DebouncingOnClickListener filters rapid repeated taps, so a quick double tap does not run
    // the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.validate_code_validation_button, "method 'onClickValidate'");
    view7f0903ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickValidate();
      }
    });
  }

  @Override
  public void unbind() {
    DialogFragmentTypeCode target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mValidationCodeTextView = null;

    // Removing the listeners drops the anonymous classes' references to the fragment.
    view7f0903ab.setOnClickListener(null);
    view7f0903ab = null;
    view7f0903ac.setOnClickListener(null);
    view7f0903ac = null;
  }
}
