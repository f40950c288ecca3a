package com.dordaren.activities.consumer.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.dordaren.Application;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.consumer.R;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Reports a problem with a cart: the user describes it and sends it with the cart id. An empty
 * description is refused on the field; a sent report closes the screen.
 */
public class ReportActivity extends DordarenActivity {

    private static final String INTENT_CART_ID = "intent_cart_id";
    private static final String TRACK_SEND_REPORT = "A - Send report";

    private TextInputLayout mDescriptionLayout;
    private EditText mDescriptionEditText;
    private Button mSendButton;
    private ProgressDialog mProgressDialog;
    private CompositeSubscription mSubscriptions;

    /**
     * cartId may be null: the report is then sent without it.
     */
    public static Intent newStartIntent(Context context, String cartId) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(INTENT_CART_ID, cartId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        mDescriptionLayout = (TextInputLayout) findViewById(R.id.report_description_layout);
        mDescriptionEditText = (EditText) findViewById(R.id.report_description_edit_text);
        mSendButton = (Button) findViewById(R.id.report_send_button);
        mSendButton.setOnClickListener(v -> onClickSend());

        mSubscriptions = new CompositeSubscription();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.report_title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending request so its callbacks never reach a finished screen.
        mSubscriptions.unsubscribe();
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onClickSend() {
        String description = mDescriptionEditText.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            mDescriptionLayout.setError(getString(R.string.report_description_empty));
            return;
        }
        mDescriptionLayout.setError(null);

        Mixpanel.sendTracking(TRACK_SEND_REPORT, null);
        sendReport(description, getIntent().getStringExtra(INTENT_CART_ID));
    }

    private void sendReport(String description, String cartId) {
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.report_sending_message), true);
        // The button stays disabled while the report is sent, so it is sent once.
        mSendButton.setEnabled(false);

        Subscription subscription = Application.getRestClient().getReportService()
                .createReport(description, cartId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable exception) {
                        dismissProgressDialog();
                        mSendButton.setEnabled(true);

                        if (exception instanceof IOException) {
                            Application.makeToast(R.string.error_network_problem);
                        } else if (exception instanceof HttpException) {
                            HttpException error = (HttpException) exception;
                            if (error.code() == 401) {
                                Application.logOut(true);
                            } else {
                                onSendReportFailure(WSResponseHelper.getErrorModel(error.response()));
                            }
                        } else {
                            Application.makeToast(R.string.error_unexpected_behavior);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        dismissProgressDialog();
                        Application.makeToast(R.string.report_sent_message);
                        finish();
                    }
                });

        mSubscriptions.add(subscription);
    }

    private void onSendReportFailure(ErrorModel errorModel) {
        if (errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
