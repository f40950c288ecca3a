/*
 * Fills LoginActivity's five @BindView fields from its view tree and clears them again on unbind.
 * ButterKnife.bind(this) in the activity's onCreate resolves to this class, so the fields are set
 * before any listener code reads them.
 */
package com.dordaren.activities.consumer.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // The single-argument form roots the lookups at the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // Each lookup fails at bind time if the id is absent or the view has another type, and the
        // quoted text names the field in that failure.
        target._mailText = Utils.findRequiredViewAsType(source, R.id.username, "field '_mailText'", EditText.class);
        target._passwordText = Utils.findRequiredViewAsType(source, R.id.password, "field '_passwordText'", EditText.class);
        target.m_registerView = Utils.findRequiredViewAsType(source, R.id.register_link, "field 'm_registerView'", TextView.class);
        target._connexionButton = Utils.findRequiredViewAsType(source, R.id.action_button, "field '_connexionButton'", Button.class);
        target.m_lostPasswordView = Utils.findRequiredViewAsType(source, R.id.lostpassword, "field 'm_lostPasswordView'", TextView.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind fails here because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only fields are cleared; no listeners are attached by this binding, so nothing else
        // needs undoing.
        target._mailText = null;
        target._passwordText = null;
        target.m_registerView = null;
        target._connexionButton = null;
        target.m_lostPasswordView = null;
    }
}
