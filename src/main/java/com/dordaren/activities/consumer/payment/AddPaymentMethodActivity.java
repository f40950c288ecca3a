/*
 * Collects card, name, optional phone and sometimes an email, checks them, then registers the card
 * in three chained asynchronous steps. First, a backend add request returns pre-registration data.
 * Next, the QualeNo SDK sends the card details with that data. Last, the registration data the SDK
 * returns is posted back to the backend to confirm. mAddPaymentMethod carries the pre-registration
 * id from the first step to the last, and one progress dialog spans all three, closing on each
 * failure path or when the confirm call answers. A scan link can prefill the card form from
 * card.io, and success finishes the activity with RESULT_OK and a should_refresh extra.
 */
package com.dordaren.activities.consumer.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.google.gson.JsonObject;
import com.lamudi.phonefield.Country;
import com.lamudi.phonefield.PhoneEditText;
import com.qualeno.android.sdk.Callback;
import com.qualeno.android.sdk.QualeNo;
import com.qualeno.android.sdk.model.CardRegistration;
import com.qualeno.android.sdk.model.LogLevel;
import com.qualeno.android.sdk.model.MangoError;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.AddPaymentMethodModel;
import com.dordaren.rest.models.AddPaymentUserRequest;
import com.dordaren.rest.models.ConfirmPaymentMethodModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Add a payment method.
 */
public class AddPaymentMethodActivity extends DordarenActivity {

    /**
     * Matched in onActivityResult so that only the card.io scan result is read back into the form.
     */
    public static final int SCAN_REQUEST_CODE = 42;

    /**
     * Keys written by newStartIntent and read again in onCreate to prefill the matching fields.
     */
    private static final String PHONE_NUMBER_EXTRA = "phone_number_extra";
    private static final String FIRST_NAME_EXTRA = "first_name_extra";
    private static final String LAST_NAME_EXTRA = "last_name_extra";
    private static final String EMAIL_EXTRA = "email_extra";

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and stay null until that call.
     */
    @BindView(R.id.credit_card_form)
    CreditCardForm mCreditCardForm;
    @BindView(R.id.phone_pet)
    PhoneEditText mPhoneEditText;
    @BindView(R.id.first_name_et)
    EditText mFirstNameEditText;
    @BindView(R.id.last_name_et)
    EditText mLastNameEditText;
    @BindView(R.id.email_et)
    EditText mEmailEditText;

    /**
     * Assigned only when the backend accepts the add request. confirmPaymentMethod reads its
     * pre-registration id, so it must be set before QualeNo reports success.
     */
    private AddPaymentMethodModel mAddPaymentMethod;

    /**
     * A new dialog is created on each validate tap, so every dismiss site checks both null and
     * isShowing first.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Second step of the flow. QualeNo's registration data is wrapped as {"RegistrationData":
     * ...} and passed to the backend to finish. On failure the progress dialog is closed so the
     * form is usable again.
     */
    private Callback qualeNoCallback = new Callback() {
        // Reached only after the SDK registers the card; the backend confirm call started here is
        // what finally dismisses the dialog.
        @Override
        public void success(CardRegistration cardRegistration) {
            JsonObject jsonBody = new JsonObject();
            jsonBody.addProperty("RegistrationData", cardRegistration.getRegistrationData());
            confirmPaymentMethod(jsonBody);
        }

        @Override
        public void failure(MangoError mangoError) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    };

    /**
     * Any of the values may be null; onCreate reads them back to prefill the form and to decide
     * whether the email field is shown.
     */
    public static Intent newStartIntent(Context context, String phoneNumber, String firstName, String lastName, String email) {
        Intent intent = new Intent(context, AddPaymentMethodActivity.class);
        intent.putExtra(PHONE_NUMBER_EXTRA, phoneNumber);
        intent.putExtra(FIRST_NAME_EXTRA, firstName);
        intent.putExtra(LAST_NAME_EXTRA, lastName);
        intent.putExtra(EMAIL_EXTRA, email);
        return intent;
    }

    /**
     * Views must be bound before they are touched, since the fields stay null until
     * ButterKnife.bind runs. A null email fails the suffix check, so the email field is hidden and
     * onClickValidateButton skips email validation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_method);
        ButterKnife.bind(this);

        Mixpanel.sendTracking("D - Add card", null);
        // The default country sets the initial spinner choice, and the phone prefix is later taken
        // from the selected country.
        mPhoneEditText.setDefaultCountry("FR");
        mPhoneEditText.setHint(R.string.add_payment_method_phone_number_hint);

        mFirstNameEditText.setText(getIntent().getStringExtra(FIRST_NAME_EXTRA));
        mLastNameEditText.setText(getIntent().getStringExtra(LAST_NAME_EXTRA));
        mPhoneEditText.setPhoneNumber(getIntent().getStringExtra(PHONE_NUMBER_EXTRA));
        String email = getIntent().getStringExtra(EMAIL_EXTRA);

        // Accounts created through Facebook carry a placeholder address, so ask for a real one
        if (email != null && email.endsWith("@facebook.app.example")) {
            mEmailEditText.setVisibility(View.VISIBLE);
        } else {
            mEmailEditText.setVisibility(View.GONE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Drops the activity's reference to the SDK callback once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        qualeNoCallback = null;
    }

    /**
     * The action bar's up arrow behaves like the back button, and other items fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks run in a fixed order: email (only if visible), card, first name, last name, then
     * phone. The first failure shows a toast and returns before any dialog or network call. Valid
     * values are copied into the request as each check passes. The phone is optional and is only
     * validated and sent when its text is non-empty.
     */
    @OnClick(R.id.validate_btn)
    public void onClickValidateButton() {
        Mixpanel.sendTracking("A - Card register", null);
        AddPaymentUserRequest addPaymentUserRequest = new AddPaymentUserRequest();

        if (mEmailEditText.getVisibility() == View.VISIBLE) {
            // Empty text is rejected outright; any other text must match the platform email
            // pattern in full.
            if (mEmailEditText.getText().toString().equals("") || !android.util.Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches()) {
                Application.makeToast(R.string.add_payment_method_invalid_email);
                return;
            } else {
                addPaymentUserRequest.email = mEmailEditText.getText().toString();
            }
        }

        if (!mCreditCardForm.isCreditCardValid()) {
            Application.makeToast(R.string.add_payment_method_invalid_credit_cart);
            return;
        }

        if (mFirstNameEditText.getText().toString().equals("")) {
            Application.makeToast(R.string.add_payment_method_missing_firstname);
            return;
        } else {
            addPaymentUserRequest.firstName = mFirstNameEditText.getText().toString();
        }

        if (mLastNameEditText.getText().toString().equals("")) {
            Application.makeToast(R.string.add_payment_method_missing_lastname);
            return;
        } else {
            addPaymentUserRequest.lastName = mLastNameEditText.getText().toString();
        }

        // An empty phone field skips this block, leaving the request's phone prefix and number
        // unset.
        if (!mPhoneEditText.getEditText().getText().toString().equals("")) {
            if (!mPhoneEditText.isValid()) {
                Application.makeToast(R.string.add_payment_method_invalid_phone_number);
                return;
            } else {
                Country selectedCountry = (Country) mPhoneEditText.getSpinner().getSelectedItem();
                // The full number is split into a dial-code prefix and the local part. For
                // example, dial code 33 with "+33612345678" gives prefix "+33" and number
                // "612345678".
                addPaymentUserRequest.phone.prefix = "+" + selectedCountry.getDialCode();
                addPaymentUserRequest.phone.number = mPhoneEditText.getPhoneNumber().replace("+" + selectedCountry.getDialCode(), "");
            }
        }

        // The dialog cannot be cancelled, so the form stays blocked while the backend and QualeNo
        // calls run. It is closed on the failure paths and when the confirm call returns.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.add_payment_methods_loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        addPaymentMethod(addPaymentUserRequest);
    }

    /**
     * Asks card.io for a scan that must include expiry and CVV, with manual entry suppressed; the
     * result comes back in onActivityResult.
     */
    @OnClick(R.id.scan_card_tv)
    public void onClickScanCardTextView() {
        Mixpanel.sendTracking("A - Scan card", null);

        Intent scanIntent = new Intent(this, CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);

        startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
    }

    /**
     * Results for other request codes are ignored, as are a null data intent and an intent without
     * the scan extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCAN_REQUEST_CODE && data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

            if (scanResult != null) {
                mCreditCardForm.setCardNumber(scanResult.cardNumber, true);
                // Formats the expiry as MM/YY. Month 3 and year 2027 give "03/27": the year is
                // reduced modulo 100 and both parts are zero-padded to two digits.
                mCreditCardForm.setExpDate(String.format("%1$02d/%2$02d", scanResult.expiryMonth, (scanResult.expiryYear % 100)), true);
                mCreditCardForm.setSecurityCode(scanResult.cvv, true);
            }
        }
    }

    /**
     * First step: the backend returns QualeNo pre-registration data for this user. A 401 logs the
     * user out instead of showing an error.
     */
    private void addPaymentMethod(final AddPaymentUserRequest addPaymentUserRequest) {
        // A successful response hands the body to the SDK step, and a non-401 error is parsed into
        // an ErrorModel for the failure toast.
        Call<AddPaymentMethodModel> addPaymentMethod = Application.getRestClient().getPaymentMethodService().addPaymentMethod(addPaymentUserRequest);
        addPaymentMethod.enqueue(new retrofit2.Callback<AddPaymentMethodModel>() {
            @Override
            public void onResponse(Call<AddPaymentMethodModel> call, Response<AddPaymentMethodModel> response) {
                if (response.isSuccessful()) {
                    onAddPaymentMethodSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onAddPaymentMethodFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<AddPaymentMethodModel> call, Throwable t) {
                // No response arrived, so the dialog must be closed here, or the non-cancelable
                // form stays blocked.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // An IOException is shown as a network problem; any other throwable gets the
                // generic error message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * Card number, expiry and CVX are read straight from the form and sent to QualeNo together
     * with the backend's pre-registration values. The outcome arrives in qualeNoCallback, and the
     * progress dialog stays up meanwhile. LogLevel.NONE keeps SDK logging off.
     */
    private void onAddPaymentMethodSuccess(AddPaymentMethodModel addPaymentMethodModel) {
        // Stored before the SDK starts, because confirmPaymentMethod reads its pre-registration id
        // once qualeNoCallback.success fires.
        mAddPaymentMethod = addPaymentMethodModel;

        String qualeNoClientId = getString(R.string.qualeno_client_id);
        String qualeNoBaseUrl = getString(R.string.qualeno_base_url);
        QualeNo.with(this)
                .callback(qualeNoCallback)
                .baseURL(qualeNoBaseUrl)
                .clientId(qualeNoClientId)
                .cardPreregistrationId(mAddPaymentMethod.preCard.preCardRegistrationId)
                .cardRegistrationURL(mAddPaymentMethod.preCard.cardRegistrationUrl)
                .preregistrationData(mAddPaymentMethod.preCard.preRegistrationData)
                .accessKey(mAddPaymentMethod.preCard.accessKey)
                .cardNumber(mCreditCardForm.getCreditCard().getCardNumber())
                .cardExpirationDate(mCreditCardForm.getCreditCard().getExpDate())
                .cardCvx(mCreditCardForm.getCreditCard().getSecurityCode())
                .logLevel(LogLevel.NONE)
                .start();
    }

    /**
     * The backend rejected the add request. The dialog closes and the server error is shown as
     * text mapped by the error helper. The generic message is used instead when the model, its
     * error or the error string is null or empty.
     */
    private void onAddPaymentMethodFailure(ErrorModel errorModel) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Posts the SDK's registration data under the pre-registration id kept from the first step.
     * The only call is in the SDK success callback, which comes after onAddPaymentMethodSuccess
     * has set mAddPaymentMethod.
     */
    private void confirmPaymentMethod(JsonObject jsonBody) {
        Call<ConfirmPaymentMethodModel> confirmPaymentMethodWS = Application.getRestClient().getPaymentMethodService().confirmPaymentMethod(mAddPaymentMethod.preCard.preCardRegistrationId, jsonBody);
        confirmPaymentMethodWS.enqueue(new retrofit2.Callback<ConfirmPaymentMethodModel>() {
            @Override
            public void onResponse(Call<ConfirmPaymentMethodModel> call, Response<ConfirmPaymentMethodModel> response) {
                // The dialog is dismissed before branching, so it closes on success, on 401 and on
                // other errors alike.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onConfirmPaymentMethodSuccess();
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onConfirmPaymentMethodFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ConfirmPaymentMethodModel> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Same split as the add step: an IOException is shown as a network problem, and
                // anything else gets the generic message.
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * Tells the caller to refresh by returning RESULT_OK with should_refresh set to true, then
     * closes the screen.
     */
    private void onConfirmPaymentMethodSuccess() {
        Application.makeToast(R.string.add_payment_method_card_added_message);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("should_refresh", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Uses the same error-to-text fallback as the add step; the dialog has already been dismissed
     * in onResponse.
     */
    private void onConfirmPaymentMethodFailure(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }
}
