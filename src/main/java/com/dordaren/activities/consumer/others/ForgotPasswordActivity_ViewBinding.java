/*
 * Finds ForgotPasswordActivity's mail field and request button in a view tree, assigns them to the
 * activity's fields, and sends clicks on that button to the activity's submit method. unbind later
 * undoes all three assignments.
 */
package com.dordaren.activities.consumer.others;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class ForgotPasswordActivity_ViewBinding implements Unbinder {
  private ForgotPasswordActivity target;

  /**
   * Keeps the button view so unbind can still remove its click listener after the target's fields
   * have been cleared.
   */
  private View view7f09007b;

  @UiThread
  public ForgotPasswordActivity_ViewBinding(ForgotPasswordActivity target) {
    // Lookups start from the window's decor view, so this constructor only finds views once the
    // activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field, and the method where there is one, in the error raised when
    // the id is absent or has the wrong type.
    target.m_mailView = Utils.findRequiredViewAsType(source, R.id.mail_lost_password_activity, "field 'm_mailView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_lost_password_activity, "field 'm_requestNewPasswordView' and method 'submit'");
    target.m_requestNewPasswordView = Utils.castView(view, R.id.button_lost_password_activity, "field 'm_requestNewPasswordView'", Button.class);
    view7f09007b = view;
    // The debouncing listener keeps rapid repeated taps from each calling submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_mailView = null;
    target.m_requestNewPasswordView = null;

    // Detaching the listener releases the anonymous class, which still refers to the activity
    // through target.
    view7f09007b.setOnClickListener(null);
    view7f09007b = null;
  }
}
