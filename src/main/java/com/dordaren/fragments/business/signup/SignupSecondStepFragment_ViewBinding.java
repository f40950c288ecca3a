/*
 * Assigns the five views of the second signup step from the inflated layout to the fragment's
 * fields, and nulls them on unbind. Every lookup is required, so the layout must hold each id with
 * the matching widget type. That includes the agreement TextView, which is typed as TextView
 * rather than EditText.
 */
package com.dordaren.fragments.business.signup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordaren.consumer.R;

public class SignupSecondStepFragment_ViewBinding implements Unbinder
{
    /**
     * Non-null between construction and unbind; cleared first in unbind so that a repeated call is
     * detected.
     */
    private SignupSecondStepFragment target;

    public SignupSecondStepFragment_ViewBinding(SignupSecondStepFragment target, View source)
    {
        this.target = target;

        target.mStoreName = Utils.findRequiredViewAsType(source, R.id.store_name_edit_text, "field 'mStoreName'", EditText.class);
        target.mPostalCode = Utils.findRequiredViewAsType(source, R.id.postal_code_edit_text, "field 'mPostalCode'", EditText.class);
        target.mHowDidYouFindUs = Utils.findRequiredViewAsType(source, R.id.how_did_you_find_us_edit_text, "field 'mHowDidYouFindUs'", EditText.class);
        target.mIAgreeTextView = Utils.findRequiredViewAsType(source, R.id.i_agree_text_view, "field 'mIAgreeTextView'", TextView.class);
        target.mValidateButton = Utils.findRequiredViewAsType(source, R.id.validate_button, "field 'mValidateButton'", Button.class);
    }

    @Override
    public void unbind()
    {
        SignupSecondStepFragment target = this.target;
        if (target == null)
        {
            // The fragment calls unbind in onDestroyView, so it gets a fresh binding from
            // onViewCreated each time a view is created.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mStoreName = null;
        target.mPostalCode = null;
        target.mHowDidYouFindUs = null;
        target.mIAgreeTextView = null;
        target.mValidateButton = null;
    }
}
