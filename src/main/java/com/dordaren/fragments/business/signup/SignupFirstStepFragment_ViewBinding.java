/*
 * Looks up the first signup step's five views in the inflated layout and assigns them to the
 * fragment's package-visible fields. It clears them again on unbind. Each lookup fails when the id
 * is missing or the view has another type.
 */
package com.dordaren.fragments.business.signup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SignupFirstStepFragment_ViewBinding implements Unbinder
{
    /**
     * Stays set until unbind; null afterwards marks the binding as released.
     */
    private SignupFirstStepFragment target;

    public SignupFirstStepFragment_ViewBinding(SignupFirstStepFragment target, View source)
    {
        this.target = target;

        target.mEmail = Utils.findRequiredViewAsType(source, R.id.email_edit_text, "field 'mEmail'", EditText.class);
        target.mLastName = Utils.findRequiredViewAsType(source, R.id.last_name_edit_text, "field 'mLastName'", EditText.class);
        target.mFirstName = Utils.findRequiredViewAsType(source, R.id.first_name_edit_text, "field 'mFirstName'", EditText.class);
        target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number_edit_text, "field 'mPhoneNumber'", EditText.class);
        target.mNextButton = Utils.findRequiredViewAsType(source, R.id.next_button, "field 'mNextButton'", Button.class);
    }

    @Override
    public void unbind()
    {
        SignupFirstStepFragment target = this.target;
        if (target == null)
        {
            // A second unbind fails instead of silently doing nothing. The fragment calls unbind
            // once per onDestroyView.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mEmail = null;
        target.mLastName = null;
        target.mFirstName = null;
        target.mPhoneNumber = null;
        target.mNextButton = null;
    }
}
