/*
 * Collects an email, password, confirmation and optional sponsor code, checks them locally, then
 * posts a registration through the REST client. A tap on the register button reaches register,
 * which validates every field and, only if all pass, enqueues the request and shows the progress
 * dialog. The asynchronous reply goes to onRegisterUserSuccess or onRegisterUserFailure. On
 * success with a token, signupSuccess opens the session, sets the cart count and starts
 * MainActivity as a fresh task. checkIsDestroyed guards the steps that touch this screen after the
 * reply, because the user may have left in the meantime.
 */
package com.dordaren.activities.consumer.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SigninModel;
import com.dordaren.util.CartManager;
import com.dordaren.util.Configuration;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends Activity {

    /**
     * Mixpanel event names: the display event is sent from onCreate, and the action event is sent
     * after a registration succeeds.
     */
    private static final String TRACK_DISPLAY_SIGNUP = "D - Sign Up";
    private static final String TRACK_ACTION_SIGNUP = "A - Sign Up";

    @BindView(R.id.sponsor_code) EditText mSponsoreCodeTextView;
    @BindView(R.id.email_register) EditText m_mailText;
    @BindView(R.id.password_register) EditText m_passwordText;
    @BindView(R.id.password_confirm_register) EditText m_rePasswordText;
    @BindView(R.id.register_cgu_text) TextView m_cguText;
    @BindView(R.id.action_button_register) Button m_registerButton;

    private Integer DEFAULT_PASSWORD_MIN_LENGTH = 4;
    private Integer SPONSOR_CODE_SIZE = 5;

    /**
     * Created once in onCreate and not cancelable, so the user cannot dismiss it while the request
     * runs; both network callbacks dismiss it.
     */
    private ProgressDialog m_progressDialog;

    private String m_email;
    private String m_password;
    private String mSponsoreCode;
    private AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        m_progressDialog = new ProgressDialog(this);
        m_progressDialog.setMessage(getString(R.string.wait_register_content));
        m_progressDialog.setCancelable(false);
        Mixpanel.sendTracking(TRACK_DISPLAY_SIGNUP, null);
        logger = AppEventsLogger.newLogger(this);
    }

    @Override
    protected void onDestroy() {
        // The showing dialog is dismissed before the window goes away. The logger is then dropped,
        // so a late success reply skips the Facebook event.
        if (m_progressDialog != null)
            m_progressDialog.dismiss();
        super.onDestroy();
        logger = null;
    }

    @OnClick(R.id.action_button_register)
    void onClickRegister() {
        register();
    }

    @OnClick(R.id.register_cgu_text)
    void onClickCgu() {
        // Opens the terms link in any app that handles ACTION_VIEW. If no such app is installed,
        // startActivity throws and a generic error toast is shown instead.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.GetCguLink()));

        try{
            startActivity(browserIntent);
        } catch (ActivityNotFoundException noBrowserEx) {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    private void register() {
        // Every check runs even after one fails, so all invalid fields get their error and the
        // last failing field keeps focus. An empty email also fails the pattern, so its blank
        // message is overwritten by the invalid-address one. An empty password likewise ends with
        // the min-length message.
        boolean hasError = false;

        // The email is trimmed and lowercased before it is checked and sent. Passwords are trimmed
        // too, so surrounding spaces never count toward the four-character minimum.
        m_email = m_mailText.getText().toString().trim().toLowerCase();
        m_password = m_passwordText.getText().toString().trim();
        mSponsoreCode = mSponsoreCodeTextView.getText().toString().trim();
        String rePassword = m_rePasswordText.getText().toString().trim();


        if (TextUtils.isEmpty(m_email)) {
            m_mailText.setError(getString(R.string.error_blank_username));
            m_mailText.requestFocus();
            hasError = true;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(m_email).matches()) {
            m_mailText.setError(getString(R.string.error_invalid_email_adress));
            m_mailText.requestFocus();
            hasError = true;
        }

        if (m_password.length() == 0) {
            m_passwordText.setError(getString(R.string.error_blank_password));
            m_passwordText.requestFocus();
            hasError = true;
        }

        if (m_password.length() < DEFAULT_PASSWORD_MIN_LENGTH) {
            m_passwordText.setError(getString(R.string.error_password_min_length));
            m_passwordText.requestFocus();
            hasError = true;
        }

        if (!m_password.equals(rePassword)) {
            m_rePasswordText.setError(getString(R.string.error_mismatched_passwords));
            m_rePasswordText.requestFocus();
            hasError = true;
        }

        // An empty sponsor code is allowed. Otherwise its length must be exactly 5, so "AB12"
        // fails and "AB123" passes.
        if (!TextUtils.isEmpty(mSponsoreCode) && mSponsoreCode.length() != SPONSOR_CODE_SIZE) {
            mSponsoreCodeTextView.setError(getString(R.string.error_sponsor_code_size));
            mSponsoreCodeTextView.requestFocus();
            hasError = true;
        }


        if (hasError)
            return;

        registerUser(m_email, m_password, mSponsoreCode);
        m_progressDialog.show();
    }

    /**
     * Session, analytics and cart state are updated before the destroyed check. A reply that
     * arrives after the user left therefore still signs the user in; only the dialog and the
     * navigation are skipped. A missing cart block counts as an empty cart.
     */
    private void signupSuccess(SigninModel signinModel) {
        Session.OpenSession(signinModel, m_password);
        Mixpanel.IdentifyPeople(signinModel.profileModel);
        Mixpanel.sendTracking(TRACK_ACTION_SIGNUP, null);

        if (signinModel.cartSignin != null)
            CartManager.getInstance().setCartCount(signinModel.cartSignin.cartCount);
        else
            CartManager.getInstance().setCartCount(0);

        if (checkIsDestroyed())
        {
            return;
        }
        m_progressDialog.dismiss();
        Intent newActivityIntent = new Intent(getBaseContext(), MainActivity.class);
        // Together these flags start MainActivity in a new task and clear the old one, so back
        // never returns to registration.
        newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        newActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newActivityIntent);
    }

    private void registerUser(String email, String password, String sponsoreCode) {
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread.
        Call<SigninModel> callSignin = Application.getRestClient().getAuthService().registerNewUser(email, password, sponsoreCode);

        callSignin.enqueue(new Callback<SigninModel>() {
            @Override
            public void onResponse(Call<SigninModel> call, Response<SigninModel> response) {
                if (m_progressDialog != null)
                    m_progressDialog.dismiss();

                if (response.isSuccessful()) {
                    onRegisterUserSuccess(response.body());
                }
                else {
                    onRegisterUserFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<SigninModel> call, Throwable t) {
                if (m_progressDialog != null)
                    m_progressDialog.dismiss();

                // An IOException means the server could not be reached or read, and is shown as a
                // network problem. Any other throwable gets the generic message.
                if (t instanceof IOException)
                    Application.makeToast(R.string.error_network_problem);
                else
                    Application.makeToast(R.string.error_unexpected_behavior);

                // The toasts still appear after the screen is gone, but the session reset and the
                // failed sign-up event are skipped.
                if (checkIsDestroyed())
                {
                    return;
                }
                Session.ClearSession();
                Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false));
            }
        });
    }

    private void onRegisterUserSuccess(SigninModel signinModel) {
        if (checkIsDestroyed())
        {
            return;
        }
        // Only a reply carrying a token counts as a sign-up; it logs the Facebook
        // completed-registration event and opens the session. Answers records success for any 2xx
        // reply that gets past the destroyed check, with or without a token.
        String m_authToken = signinModel.token;
        if (m_authToken != null) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, "Email");
            if (logger != null) {
                logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
            }
            signupSuccess(signinModel);
        }

        Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(true));
    }

    private void onRegisterUserFailure(ErrorModel errorModel) {
        // A non-empty server error code is turned into a message by the error helper. A null
        // model, or a null or empty code, falls back to the generic message.
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals(""))
        {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
        else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
        if (checkIsDestroyed())
        {
            return;
        }
        Session.ClearSession();
        Answers.getInstance().logSignUp(new SignUpEvent().putSuccess(false));
    }

    /**
     * @return true if the Activity is destoryed, false otherwise.
     */
    public boolean checkIsDestroyed() {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1). Older devices fall back to
        // isFinishing, which is already true once finish has been called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isFinishing();
        }
        return isDestroyed();
    }

}
