/*
 * Sends a password-reset request for the email address typed by the user and reports the result. A
 * progress dialog that cannot be cancelled covers the screen from the button tap until the reply
 * arrives. Success shows a confirmation and closes the screen, while an error shows a toast and
 * keeps the screen open for another try.
 */
package com.dordaren.activities.consumer.others;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ProgressDialog m_dialog;

    @BindView(R.id.mail_lost_password_activity)
    EditText m_mailView;

    @BindView(R.id.button_lost_password_activity)
    Button m_requestNewPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);

        m_dialog = new ProgressDialog(this);
        m_dialog.setMessage(getString(R.string.loading_forgot));
        m_dialog.setCancelable(false);
    }

    /**
     * The dialog is dismissed and the field set to null because a reply can arrive after the
     * activity is destroyed; both callbacks check for null before dismissing.
     */
    @Override
    protected void onDestroy() {
        if (m_dialog != null && m_dialog.isShowing()) {
            m_dialog.dismiss();
        }
        m_dialog = null;
        super.onDestroy();
    }

    @OnClick(R.id.button_lost_password_activity)
    public void submit() {

        m_dialog.show();

        // The address is sent exactly as typed, as a string taken from the text field.
        Call<ResponseBody> call = Application.getRestClient().getAuthService().forgotEmail(m_mailView.getText().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (m_dialog != null) {
                    m_dialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onForgotEmailSuccess();
                } else {
                    // A 401 logs the user out, as the other calls in the app do; any other HTTP
                    // error is decoded into an ErrorModel.
                    if (response.code() == 401) {
                        Application.logOut(true);
                    } else {
                        onForgotEmailFailure(WSResponseHelper.getErrorModel(response));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (m_dialog != null) {
                    m_dialog.dismiss();
                }

                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    private void onForgotEmailSuccess() {

        Application.makeToast(R.string.forgot_ok);
        finish();
    }

    /**
     * A non-empty server error code is turned into a message through the error helper; a missing
     * or empty code gives the generic message. The screen stays open either way.
     */
    private void onForgotEmailFailure(ErrorModel model) {
        if (model != null && model.getError() != null && !model.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(model.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }
}
