/*
 * Generated view binding for the checkbox confirmation dialog. The constructor finds the message,
 * title, checkbox and both buttons in the dialog's view and assigns them to the fragment's fields.
 * Only the cancel button also gets a click handler, a debouncing listener that calls
 * onClickCancelButton. Its view is kept so that unbind can detach that listener after nulling the
 * fields.
 */
package com.dordaren.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class ConfirmationCheckboxDialogFragment_ViewBinding implements Unbinder {
  private ConfirmationCheckboxDialogFragment target;

  private View view7f090087;

  @UiThread
  public ConfirmationCheckboxDialogFragment_ViewBinding(final ConfirmationCheckboxDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mMessageTextView = Utils.findRequiredViewAsType(source, R.id.message_tv, "field 'mMessageTextView'", TextView.class);
    target.mConfirmationCheckBox = Utils.findRequiredViewAsType(source, R.id.confirmation_cb, "field 'mConfirmationCheckBox'", CheckBox.class);
    target.mOkButton = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'mOkButton'", Button.class);
    // The cancel view is found once and then cast, because it serves both as a field and as a
    // click target.
    view = Utils.findRequiredView(source, com.facebook.R.id.cancel_button, "field 'mCancelButton' and method 'onClickCancelButton'");
    target.mCancelButton = Utils.castView(view, com.facebook.R.id.cancel_button, "field 'mCancelButton'", Button.class);
    view7f090087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelButton();
      }
    });
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmationCheckboxDialogFragment target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessageTextView = null;
    target.mConfirmationCheckBox = null;
    target.mOkButton = null;
    target.mCancelButton = null;
    target.mTitleTextView = null;

    view7f090087.setOnClickListener(null);
    view7f090087 = null;
  }
}
