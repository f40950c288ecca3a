/*
 * Connects RegisterActivity's fields to views found by id in its layout. Clicks on the terms text
 * and the register button are routed to onClickCgu and onClickRegister. The one-argument
 * constructor searches the window's decor view, and unbind reverses every assignment and detaches
 * both listeners.
 */
package com.dordaren.activities.consumer.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Both click-bound views are kept so unbind can remove their listeners: one holds the terms
   * text, the other the register button.
   */
  private View view7f0902b9;

  private View view7f090030;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException, naming the quoted field, when the id is missing or
    // the view has the wrong type. A layout edit that drops a view therefore fails at bind time.
    target.m_mailText = Utils.findRequiredViewAsType(source, R.id.email_register, "field 'm_mailText'", EditText.class);
    target.m_passwordText = Utils.findRequiredViewAsType(source, R.id.password_register, "field 'm_passwordText'", EditText.class);
    target.m_rePasswordText = Utils.findRequiredViewAsType(source, R.id.password_confirm_register, "field 'm_rePasswordText'", EditText.class);
    target.mSponsoreCodeTextView = Utils.findRequiredViewAsType(source, R.id.sponsor_code, "field 'mSponsoreCodeTextView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_cgu_text, "field 'm_cguText' and method 'onClickCgu'");
    target.m_cguText = Utils.castView(view, R.id.register_cgu_text, "field 'm_cguText'", TextView.class);
    view7f0902b9 = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a rapid double tap
    // runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCgu();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_button_register, "field 'm_registerButton' and method 'onClickRegister'");
    target.m_registerButton = Utils.castView(view, R.id.action_button_register, "field 'm_registerButton'", Button.class);
    view7f090030 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegister();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_mailText = null;
    target.m_passwordText = null;
    target.m_rePasswordText = null;
    target.mSponsoreCodeTextView = null;
    target.m_cguText = null;
    target.m_registerButton = null;

    view7f0902b9.setOnClickListener(null);
    view7f0902b9 = null;
    view7f090030.setOnClickListener(null);
    view7f090030 = null;
  }
}
