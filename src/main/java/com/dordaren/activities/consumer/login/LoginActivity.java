/*
 * Runs the email sign-in screen: it checks the two inputs, then calls the auth service
 * asynchronously while a progress dialog is shown. On success it opens the session, reports
 * analytics, tags the push profile once and replaces the task with the main screen. A failed call
 * clears the session and shows a toast chosen from the server error or the failure type. In
 * debuggable builds, a fixed username in the mail field opens a dialog that edits the debug flag,
 * server and port held by Configuration instead of signing in. ButterKnife binds the views in
 * onCreate, which must happen before attachListenner touches them.
 */
package com.dordaren.activities.consumer.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.onesignal.OneSignal;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.ForgotPasswordActivity;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.register.RegisterActivity;
import com.dordaren.consumer.R;
import com.dordaren.model.Session;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.SigninModel;
import com.dordaren.util.CartManager;
import com.dordaren.util.Configuration;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * Event names sent to Mixpanel: the display one once per onCreate, the action one for each
     * sign-in attempt that is not the debug shortcut.
     */
    private final static String TRACK_ACTION_LOGIN = "A - Sign In";
    private final static String TRACK_DISPLAY_LOGIN = "D - Sign In";

    // UI references.
    @BindView(R.id.username)
    EditText _mailText;
    @BindView(R.id.password)
    EditText _passwordText;
    @BindView(R.id.register_link)
    TextView m_registerView;
    @BindView(R.id.action_button)
    Button _connexionButton;
    @BindView(R.id.lostpassword)
    TextView m_lostPasswordView;

    private View m_dialogView;
    private AlertDialog m_dialogDebug;

    /**
     * Progress dialog shown while the sign-in request is in flight; the callbacks dismiss it only
     * if it is still showing.
     */
    private ProgressDialog _dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Binding must come before the listener setup below, because it fills the @BindView fields
        // that those calls dereference.
        ButterKnife.bind(this);

        m_lostPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), ForgotPasswordActivity.class));
            }
        });

        _dialog = new ProgressDialog(this);
        _dialog.setTitle(R.string.wait_login_title);
        _dialog.setMessage(getString(R.string.wait_login_content));

        // Create the debug dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated once and reused; the fields below are seeded from Configuration so the dialog
        // opens with the stored debug values.
        m_dialogView = getLayoutInflater().inflate(R.layout.dialog_debug, null);

        builder.setView(m_dialogView)
                .setPositiveButton("Ok", OnClickOkDialogDebug);

        m_dialogDebug = builder.create();

        ((Switch)m_dialogView.findViewById(R.id.switch_dialog_debug)).setChecked(Configuration.IsModeDebug());
        ((EditText)m_dialogView.findViewById(R.id.url_dialog_debug)).setText(Configuration.GetCustomServer());
        ((EditText)m_dialogView.findViewById(R.id.port_dialog_debug)).setText(Configuration.GetCustomPort());

        attachListenner();

        Mixpanel.sendTracking(TRACK_DISPLAY_LOGIN, null);
    }

    private void attachListenner() {

        _connexionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both conditions are needed: in a non-debuggable build, or with any other
                // username, the tap is treated as a sign-in attempt.
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        && _mailText.getText().toString().equals("DebugOptimiam1234"))
                    m_dialogDebug.show();
                else {
                    Mixpanel.sendTracking(TRACK_ACTION_LOGIN, null);
                    connect();
                }
            }
        });

        m_registerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplication(), RegisterActivity.class);
                startActivity(i);
            }
        });
    }

    private void connect() {
        // Check if the edit texts are empty
        String username = _mailText.getText().toString().trim();
        String password = _passwordText.getText().toString().trim();

        boolean isError = false;

        // The message is built as intro, the blank-field parts, then an ending; with both fields
        // empty it becomes intro + blank username + join + blank password + end, and with only the
        // password empty the join text is left out.
        StringBuilder builder = new StringBuilder(getResources().getString(R.string.error_intro));

        if (username.length() == 0) {

            builder.append(getResources().getString(R.string.error_blank_username));

            isError = true;
        }

        if (password.length() == 0) {
            if (isError)
                builder.append(getResources().getString(R.string.error_join));

            builder.append(getResources().getString(R.string.error_blank_password));

            isError = true;
        }

        builder.append(getResources().getString(R.string.error_end));

        // When both fields are filled the built message goes unused, and the progress dialog stays
        // up until a callback dismisses it.
        if (isError)
            Application.makeToast(builder.toString());
        else {
            _dialog.show();

            connectUser(username, password);
        }
    }

    private void connectUser(String email, final String password) {
        // The call is enqueued, so the callbacks below run later on the main thread; the password
        // is captured for opening the session.
        Call<SigninModel> callSync = Application.getRestClient().getAuthService().loginUser(email, password);

        callSync.enqueue(new Callback<SigninModel>() {

            @Override
            public void onResponse(Call<SigninModel> call, Response<SigninModel> response) {
                if (_dialog != null && _dialog.isShowing()) {
                    _dialog.dismiss();
                }

                // A non-2xx status still reaches onResponse; WSResponseHelper parses its error
                // body into the model that onConnectUserFailed reads.
                if (response.isSuccessful()) {
                    onConnectUserSuccess(response.body(), password);
                } else {
                    onConnectUserFailed(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<SigninModel> call, Throwable t) {
                if (_dialog != null && _dialog.isShowing()) {
                    _dialog.dismiss();
                }

                // Retrofit reports transport failures such as no connectivity or timeouts as
                // IOException; anything else, such as a body that fails to parse, gets the generic
                // message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Mail")
                        .putSuccess(false));

                // Each failure path ends by clearing the session, as onConnectUserFailed does.
                Session.ClearSession();
            }
        });
    }

    private void onConnectUserSuccess(SigninModel model, String password) {

        // Called only with a successful response body; the session is opened from the server model
        // together with the password that was entered.
        Session.OpenSession(model, password);
        Mixpanel.IdentifyPeople(model.profileModel);
        Mixpanel.TrackConnectWithEmail();

        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("Mail")
                .putSuccess(true));

        // The cart count is updated only when the response carries cart data; otherwise
        // CartManager keeps its previous value.
        if (model.cartSignin != null) {
            CartManager.getInstance().setCartCount(model.cartSignin.cartCount);
        }

        logStoreIfNeeded(model);

        _dialog.dismiss();

        Intent i = new Intent(getBaseContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back on the main
        // screen cannot return to this login screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    /**
     * A non-empty error code is turned into a message by the error helper; a null model, a null
     * code or an empty code falls back to the generic message.
     */
    private void onConnectUserFailed(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null
                && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper()
                    .getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }

        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("Mail")
                .putSuccess(false));

        Session.ClearSession();
    }

    private void logStoreIfNeeded(SigninModel model) {

        // The preference flag makes the two tags go out at most once while it stays set; if any
        // link of the store chain is null, the flag stays false and the check repeats at the next
        // sign-in.
        if (!PreferencesUser.GetBooleanFromSharedPreferences("merchant_type_category_logged")
                && model.profileModel != null
                && model.profileModel.employe != null
                && model.profileModel.employe.store != null
                && model.profileModel.employe.store.type != null
                && model.profileModel.employe.store.category != null) {
            OneSignal.sendTag("merchant_type", model.profileModel.employe.store.type);
            OneSignal.sendTag("merchant_category", model.profileModel.employe.store.category);
            PreferencesUser.SetBooleanFromSharedPreferences("merchant_type_category_logged", true);
        }
    }

    /**
     * Runs when OK is pressed in the debug dialog and saves its values into Configuration.
     */
    private DialogInterface.OnClickListener OnClickOkDialogDebug = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {

            Switch switch_debug = (Switch)m_dialogView.findViewById(R.id.switch_dialog_debug);
            EditText editText_url = (EditText)m_dialogDebug.findViewById(R.id.url_dialog_debug);
            EditText editText_port = (EditText)m_dialogDebug.findViewById(R.id.port_dialog_debug);

            // An empty server address forces debug mode off and leaves the stored server and port
            // unchanged.
            if (editText_url.getText().length() == 0)
            {
                Configuration.SetModeDebug(false); // quoi que l'utilisateur ai choisi !
                Application.makeToast("L'adresse ne peut être vide\nMode debug desactivé");
            }
            else
            {
                // With an address given, all three values are stored, then the dialog fields are
                // reloaded from Configuration so they show what was saved.
                Configuration.SetModeDebug(switch_debug.isChecked());
                Configuration.SetCustomServer(editText_url.getText().toString());
                Configuration.SetCustomPort(editText_port.getText().toString());

                ((Switch)m_dialogView.findViewById(R.id.switch_dialog_debug)).setChecked(Configuration.IsModeDebug());
                ((EditText)m_dialogView.findViewById(R.id.url_dialog_debug)).setText(Configuration.GetCustomServer());
                ((EditText)m_dialogView.findViewById(R.id.port_dialog_debug)).setText(Configuration.GetCustomPort());
            }
        }
    };

}
