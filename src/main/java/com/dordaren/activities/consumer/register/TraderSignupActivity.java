/*
 * Runs a two-page trader sign-up wizard in a pager the user cannot swipe. The first-step fragment
 * calls onNextButtonClicked with its fields; when they validate, a new TraderSignupRequest is
 * filled and the pager moves to page 1. The second-step fragment calls onValidateButtonClicked,
 * which adds store name, postal code and reason to that same request and posts it through
 * signupTrader. A successful reply shows a dialog whose OK button resets the session access type
 * and closes the activity.
 */
package com.dordaren.activities.consumer.register;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.Application;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.fragments.business.signup.SignupFirstStepFragment;
import com.dordaren.fragments.business.signup.SignupSecondStepFragment;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.AddressModel;
import com.dordaren.rest.models.CreateStoreModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.TraderSignupRequest;
import com.dordaren.util.NonSwipeableViewPager;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TraderSignupActivity extends DordarenActivity
        implements SignupFirstStepFragment.SignupFirstStepFragmentInterface, SignupSecondStepFragment.SignupSecondStepFragmentInterface {

    private static final String TRACK_SIGNUP_TRADER_FIRST_STEP = "D - \"information 1\"";
    private static final String TRACK_SIGNUP_TRADER_SECOND_STEP = "D - \"information 2\"";
    private static final String TRACK_SIGNUP_TRADER_VALIDATE = "A - \"Validate\"";

    /**
     * Pages 0 and 1 map to the first-step and second-step fragments built by the adapter below.
     */
    private final int PAGE_COUNT = 2;

    /**
     * Created only by a valid first step and completed by the second. onValidateButtonClicked
     * relies on it already existing, so page 1 must only be reached after a valid first step.
     */
    private TraderSignupRequest mTraderSignupRequest;
    private PagerAdapter mPagerAdapter;
    private ProgressDialog mProgressDialog;

    @BindView(R.id.trader_signup_view_pager)
    NonSwipeableViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trader_register);
        ButterKnife.bind(this);

        // The adapter creates the step fragments and registers this activity as their listener,
        // which is how their button clicks reach the two callbacks below.
        mPagerAdapter = new TraderSignupFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onNextButtonClicked(EditText emailEditText, EditText
            firstNameEditText, EditText lastNameEditText, EditText phoneNumberEditText) {
        // Accepts a leading 0, +33 or 0033 (the last two optionally followed by a space), then a
        // digit from 1 to 7 or 9, then four digit pairs, each optionally preceded by a space. For
        // example, "0612345678" reads as 0, 6, then 12 34 56 78.
        Pattern p = Pattern.compile("^((\\+|00)33\\s?|0)[1-5679](\\s?\\d{2}){4}$");
        boolean isFormCorrect = true;

        // Each field is checked on its own, so every bad field shows its error at once. Within a
        // field, the else-if chain stops at the first failure; "061234", for example, fails the
        // length test before the pattern is tried.
        if (emailEditText.getText().toString().isEmpty()) {
            emailEditText.setError(getString(R.string.empty_email_first_step));
            isFormCorrect = false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
            emailEditText.setError(getString(R.string.invalid_email_first_step));
            isFormCorrect = false;
        }

        if (firstNameEditText.getText().toString().isEmpty()) {
            firstNameEditText.setError(getString(R.string.empty_firstname_first_step));
            isFormCorrect = false;
        }

        if (lastNameEditText.getText().toString().isEmpty()) {
            lastNameEditText.setError(getString(R.string.empty_lastname_first_step));
            isFormCorrect = false;
        }

        if (phoneNumberEditText.getText().toString().isEmpty()) {
            phoneNumberEditText.setError(getString(R.string.empty_phone_number_first_step));
            isFormCorrect = false;
        } else if (phoneNumberEditText.getText().toString().length() < 10) {
            phoneNumberEditText.setError(getString(R.string.invalid_phone_number_first_step));
            isFormCorrect = false;
        } else if (!p.matcher(phoneNumberEditText.getText().toString()).matches()) {
            phoneNumberEditText.setError(getString(R.string.invalid_phone_number_first_step));
            isFormCorrect = false;
        }

        if (isFormCorrect) {
            mTraderSignupRequest = new TraderSignupRequest();
            // Only the email is trimmed and lowercased. Names and phone number are stored exactly
            // as typed, spaces included.
            mTraderSignupRequest.email = emailEditText.getText().toString().trim().toLowerCase();
            mTraderSignupRequest.firstName = firstNameEditText.getText().toString();
            mTraderSignupRequest.lastName = lastNameEditText.getText().toString();
            mTraderSignupRequest.phoneNumber = phoneNumberEditText.getText().toString();

            // Moving to page 1 triggers onPageSelected, which sends the second-step tracking
            // event.
            mViewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onValidateButtonClicked(EditText storeNameEditText, EditText postalCodeEditText, EditText reasonForSignUpEditText) {
        // Sent before validation, so every tap on validate is tracked, including taps whose form
        // is rejected.
        Mixpanel.sendTracking(TRACK_SIGNUP_TRADER_VALIDATE, null);
        // Matches five characters whose first two are digits or 2A/2B, with an optional "F-"
        // prefix. "75001", "2A004" and "F-75001" pass; "7500" does not.
        Pattern p = Pattern.compile("^(F-)?((2[AB])|[0-9]{2})[0-9]{3}$");
        boolean isFormCorrect = true;

        if (storeNameEditText.getText().toString().isEmpty()) {
            storeNameEditText.setError(getString(R.string.empty_store_name_second_step));
            isFormCorrect = false;
        }

        if (postalCodeEditText.getText().toString().isEmpty()) {
            postalCodeEditText.setError(getString(R.string.empty_postal_code_second_step));
            isFormCorrect = false;
        } else if (!p.matcher(postalCodeEditText.getText().toString()).matches()) {
            postalCodeEditText.setError(getString(R.string.invalid_postal_code_second_step));
            isFormCorrect = false;
        }

        if (isFormCorrect) {
            // Adds to the request built by the first step. The reason text is not validated and
            // may be empty.
            mTraderSignupRequest.storeName = storeNameEditText.getText().toString();
            mTraderSignupRequest.address = new AddressModel();
            mTraderSignupRequest.address.zipcode = postalCodeEditText.getText().toString();
            mTraderSignupRequest.reasonSignup = reasonForSignUpEditText.getText().toString();

            signupTrader();
        }
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        // Nulling the dialog here makes the callbacks' null checks skip dismissing it after the
        // activity is gone.
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On page 1, back returns to page 0 instead of leaving, so first-step data can be edited.
        if (mViewPager.getCurrentItem() == 0)
            super.onBackPressed();
        else
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    private void signupTrader() {
        // ProgressDialog.show already displays the indeterminate dialog. It is kept so both
        // callbacks and onDestroy can dismiss it.
        mProgressDialog = ProgressDialog.show(TraderSignupActivity.this,
                getString(R.string.loading_title_second_step), getString(R.string.loading_message_second_step), true);
        mProgressDialog.show();

        Call<CreateStoreModel> storeSignupCall = Application.getRestClient().getAuthService().signupTrader(mTraderSignupRequest);

        storeSignupCall.enqueue(new Callback<CreateStoreModel>() {
            @Override
            public void onResponse(Call<CreateStoreModel> call, Response<CreateStoreModel> response) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

                // Success is acted on only while the lifecycle is not DESTROYED, because it opens
                // a dialog on this activity. A 401 logs the user out instead of showing an error;
                // other error replies become a toast.
                if (response.isSuccessful()) {
                    if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED)
                        onSignupTraderSuccess();
                } else if (response.code() == 401)
                    Application.logOut(true);
                else
                    onSignupTraderFailure(WSResponseHelper.getErrorModel(response));
            }

            @Override
            public void onFailure(Call<CreateStoreModel> call, Throwable t) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();

                if (t instanceof IOException)
                    Application.makeToast(R.string.error_network_problem);
                else
                    Application.makeToast(R.string.error_unexpected_behavior);
            }
        });
    }

    private void onSignupTraderSuccess() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.last_step_message_second_step))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Session.resetAccessType();
                        // Calls the superclass back handling directly, bypassing this class's
                        // page-stepping override, so the activity closes even though page 1 is
                        // showing.
                        TraderSignupActivity.super.onBackPressed();
                    }
                }).show();
    }

    private void onSignupTraderFailure(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals(""))
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        else
            Application.makeToast(R.string.error_unexpected_behavior);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageSelected(int position) {
            // Fires only when the selected page changes, not for the first page set with the
            // adapter. The first-step event is therefore sent when going back from page 1.
            if (position == 0)
                Mixpanel.sendTracking(TRACK_SIGNUP_TRADER_FIRST_STEP, null);
            else if (position == 1)
                Mixpanel.sendTracking(TRACK_SIGNUP_TRADER_SECOND_STEP, null);
        }
    };


    public class TraderSignupFragmentAdapter extends FragmentStatePagerAdapter {
        public TraderSignupFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return getFirstStepFragment();
            else if (position == 1)
                return getSecondStepFragment();
            else
                return null;
        }

        public SignupFirstStepFragment getFirstStepFragment() {
            SignupFirstStepFragment fragment = SignupFirstStepFragment.newInstance();
            fragment.setListener(TraderSignupActivity.this);
            return fragment;
        }

        public SignupSecondStepFragment getSecondStepFragment() {
            SignupSecondStepFragment fragment = SignupSecondStepFragment.newInstance();
            fragment.setListener(TraderSignupActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
