/*
 * Collects the first signup step: email, first name, last name and phone number. Once the view
 * exists, it binds the views with ButterKnife, sends a tracking event, and fills in the email from
 * the session and the names from the stored profile. The next button hands the four EditText
 * widgets to whatever listener the host set through setListener. onDestroyView releases the
 * bindings and clears the listener, so a host must call setListener again each time the view is
 * recreated.
 */
package com.dordaren.fragments.business.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ProfileModel;

import org.json.JSONException;

public class SignupFirstStepFragment extends Fragment
{
    // region Constants

    private static final String TRACK_SIGNUP_TRADER_FIRST_STEP = "D - \"information 1\"";

    // endregion

    public interface SignupFirstStepFragmentInterface
    {
        /**
         * Receives the widgets themselves rather than their text, so the implementer can read
         * their content or act on the widgets directly.
         */
        void onNextButtonClicked(EditText pMail, EditText pFirstName, EditText pLastName, EditText pPhone);
    }

    // region Views

    @BindView(R.id.email_edit_text)
    EditText mEmail;

    @BindView(R.id.last_name_edit_text)
    EditText mLastName;

    @BindView(R.id.first_name_edit_text)
    EditText mFirstName;

    @BindView(R.id.phone_number_edit_text)
    EditText mPhoneNumber;

    @BindView(R.id.next_button)
    Button mNextButton;

    // endregion

    // region Variables

    public SignupFirstStepFragmentInterface listener;

    /**
     * Set by ButterKnife.bind in onViewCreated. onDestroyView calls unbind on it, so it must have
     * been set by then.
     */
    private Unbinder mUnbinder;

    // endregion

    // region Constructor and inherited methods

    public SignupFirstStepFragment()
    {
        // Required empty public constructor
    }

    public static SignupFirstStepFragment newInstance()
    {
        return new SignupFirstStepFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_signup_first_step, container, false);
    }

    @Override
    public void onViewCreated(View pView, Bundle savedInstanceState)
    {
        super.onViewCreated(pView, savedInstanceState);

        // Must run before any view field below is used, because those fields stay null until the
        // binding assigns them.
        mUnbinder = ButterKnife.bind(this, pView);

        //Tracking
        Mixpanel.sendTracking(TRACK_SIGNUP_TRADER_FIRST_STEP, null);

        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click with no listener set, or after onDestroyView has cleared it, does
                // nothing.
                if(null != listener)
                {
                    listener.onNextButtonClicked(mEmail, mFirstName, mLastName, mPhoneNumber);
                }
            }
        });


        String mail = Session.GetMail();
        // A session email ending with this suffix is not shown, so the field stays empty for the
        // user to fill in.
        if(!mail.endsWith("facebook.vendor.example"))
        {
            mEmail.setText(mail);
        }
        try
        {
            // A JSONException while reading the profile is only logged, which leaves both name
            // fields empty while the rest of the screen works normally.
            ProfileModel profile = ProfileModel.getProfile();
            mFirstName.setText(profile.firstName);
            mLastName.setText(profile.lastName);
        }
        catch (JSONException pE)
        {
            pE.printStackTrace();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulls the bound view fields. Clearing the listener as well means the host no longer
        // receives callbacks after the view is gone.
        mUnbinder.unbind();
        listener = null;
    }

    // endregion

    // region Public methods

    public void setListener(SignupFirstStepFragmentInterface pListener)
    {
        listener = pListener;
    }

    // endregion
}
