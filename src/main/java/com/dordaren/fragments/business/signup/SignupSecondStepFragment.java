/*
 * Collects the second signup step: store name, postal code and how the user heard of the service,
 * next to an agreement text that holds two clickable links. It follows the first step's pattern.
 * Views are bound in onViewCreated, the validate button forwards the three EditText widgets to the
 * listener set through setListener, and onDestroyView releases the bindings and clears the
 * listener.
 */
package com.dordaren.fragments.business.signup;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.consumer.R;

public class SignupSecondStepFragment extends Fragment
{
    // region Views

    @BindView(R.id.store_name_edit_text)
    EditText mStoreName;

    @BindView(R.id.postal_code_edit_text)
    EditText mPostalCode;

    @BindView(R.id.how_did_you_find_us_edit_text)
    EditText mHowDidYouFindUs;

    @BindView(R.id.i_agree_text_view)
    TextView mIAgreeTextView;

    @BindView(R.id.validate_button)
    Button mValidateButton;

    // endregion

    // region Variables

    public SignupSecondStepFragmentInterface listener;

    private Unbinder mUnbinder;

    // endregion

    // region Constructor and inherited methods

    public SignupSecondStepFragment()
    {
        // Required empty public constructor
    }

    public static SignupSecondStepFragment newInstance()
    {
        return new SignupSecondStepFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_signup_second_step, container, false);
    }

    @Override
    public void onViewCreated(View pView, Bundle savedInstanceState)
    {
        super.onViewCreated(pView, savedInstanceState);

        mUnbinder = ButterKnife.bind(this, pView);

        // Fills the string resource with four arguments: the opening color and link tags of the
        // first link, its closing tags, then the same pair for the second link. Html.fromHtml
        // turns the result into styled, clickable spans.
        mIAgreeTextView.setText(Html.fromHtml(getString(R.string.i_agree_second_step, "<font color='#003399'><a href=\"http://business.vendor.example/#offer\">", "</a></font>","<font color='#003399'><a href=\"https://pro.vendor.example/#/cgu\">", "</a></font>")), TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, the link spans would be displayed but tapping them would not
        // open anything.
        mIAgreeTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mValidateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks are dropped while no listener is set, including after onDestroyView.
                if(null != listener)
                {
                    listener.onValidateButtonClicked(mStoreName, mPostalCode, mHowDidYouFindUs);
                }
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mUnbinder.unbind();
        // The listener is cleared together with the views, so the host must set it again after the
        // view is recreated.
        listener = null;
    }

    // endregion

    // region Public methods

    public void setListener(SignupSecondStepFragmentInterface pListener)
    {
        listener = pListener;
    }

    // endregion

    // region Inner classes

    public interface SignupSecondStepFragmentInterface
    {
        /**
         * Called with the three input widgets; validating and reading their text is left to the
         * implementer.
         */
        void onValidateButtonClicked(EditText pStoreName, EditText pPostalCode, EditText pHowDidYouFindUs);
    }

    // endregion
}
