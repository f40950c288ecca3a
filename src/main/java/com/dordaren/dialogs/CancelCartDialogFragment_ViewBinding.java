/*
 * Generated view binding for the cancel-cart dialog. The constructor looks up the three radio
 * buttons and the two buttons in the dialog's view, and routes each button's clicks to the
 * matching fragment method through a debouncing listener. The button views are kept in fields so
 * that unbind can detach those listeners and drop every reference, after which the binding cannot
 * be used again.
 */
package com.dordaren.dialogs;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class CancelCartDialogFragment_ViewBinding implements Unbinder {
  private CancelCartDialogFragment target;

  private View view7f090087;

  private View view7f090232;

  @UiThread
  public CancelCartDialogFragment_ViewBinding(final CancelCartDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mUnavailableRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_unavailable, "field 'mUnavailableRadioButton'", RadioButton.class);
    target.mClosedRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_closed, "field 'mClosedRadioButton'", RadioButton.class);
    target.mOtherRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_other, "field 'mOtherRadioButton'", RadioButton.class);
    view = Utils.findRequiredView(source, com.facebook.R.id.cancel_button, "method 'onClickCancelButton'");
    view7f090087 = view;
    // The debouncing listener filters rapid repeated clicks, so a double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onClickOkButton'");
    view7f090232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOkButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CancelCartDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUnavailableRadioButton = null;
    target.mClosedRadioButton = null;
    target.mOtherRadioButton = null;

    // Detaching the click listeners stops the views from calling back into a fragment whose view
    // has been destroyed.
    view7f090087.setOnClickListener(null);
    view7f090087 = null;
    view7f090232.setOnClickListener(null);
    view7f090232 = null;
  }
}
