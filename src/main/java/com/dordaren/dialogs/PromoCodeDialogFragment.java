/*
 * Shows a title-less dialog where the user enters a promo code for a cart. A non-empty entry
 * disables the add button, shows a progress bar and sends the code, cart id and delivery flag to
 * the cart service on an IO thread. Results arrive on the main thread. On success the returned
 * cart goes to the registered listener and the dialog closes. On failure a message is picked by
 * error type, or the user is logged out on HTTP 401, and the form is re-enabled. Views and the
 * subscription set are created in onViewCreated and released in onDestroyView.
 */
package com.dordaren.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.CartModel;
import com.dordaren.rest.models.CheckPromoCodeModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PromoCodeDialogFragment extends DialogFragment {
    /**
     * Keys under which newInstance stores the cart id and delivery flag, and which onCreate reads
     * back.
     */
    private static final String CART_ID_ARG = "cart_id_arg";
    private static final String WANT_DELIVERY_ARG = "want_delivery_arg";

    private String mCartId;
    private boolean mWantDelivery;

    private Unbinder mUnbinder;
    /**
     * Holds the pending promo check so onDestroyView can cancel it. An unsubscribed
     * CompositeSubscription cancels anything added to it later, which is why each new view gets a
     * fresh one.
     */
    private CompositeSubscription mSubscriptions;

    public interface OnCompleteCheckPromoCodeListener {
        void onComplete(CartModel cart);
    }

    /**
     * Receives the updated cart on success. While this is null, a successful check neither reports
     * the cart nor dismisses the dialog.
     */
    private OnCompleteCheckPromoCodeListener mListener;

    @BindView(com.facebook.R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.add_btn)
    Button mAddButton;
    @BindView(R.id.promo_code_et)
    EditText mPromoCodeEditText;
    @BindView(R.id.error_tv)
    TextView mErrorTextView;

    public static PromoCodeDialogFragment newInstance(String cartId, boolean wantDelivery) {
        Bundle arguments = new Bundle();
        arguments.putString(CART_ID_ARG, cartId);
        arguments.putBoolean(WANT_DELIVERY_ARG, wantDelivery);
        PromoCodeDialogFragment fragment = new PromoCodeDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are expected to come from newInstance. A missing key falls back to an empty
        // cart id and no delivery.
        mCartId = arguments.getString(CART_ID_ARG, "");
        mWantDelivery = arguments.getBoolean(WANT_DELIVERY_ARG, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_fragment_promo_code, container, false);
        // Requested here because a window feature has to be set before the dialog's content is
        // attached.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
        mSubscriptions.unsubscribe();
    }

    @OnClick(R.id.cancel_btn)
    public void onClickCancelButton() {
        dismiss();
    }

    @OnClick(R.id.add_btn)
    public void onClickAddButton() {
        String promoCode = mPromoCodeEditText.getText().toString();
        // Empty input is ignored, but text is sent as typed without trimming, so spaces alone
        // still start a request. The add button stays disabled until onError re-enables it or
        // success closes the dialog, so only one check runs at a time.
        if (!promoCode.equals("")) {
            mProgressBar.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.GONE);
            mAddButton.setEnabled(false);
            checkPromo(promoCode);
        }
    }

    private void checkPromo(String promoCode) {
        // The call runs on the IO scheduler, and its callbacks are delivered on the main thread,
        // where the views may be touched.
        Subscription subscription = Application.getRestClient().getCartService()
                .checkPromoCode(mCartId, promoCode, mWantDelivery)
                .map(checkPromoCodeModel -> checkPromoCodeModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CheckPromoCodeModel>() {
                    private static final int UNAUTHORIZED_STATUS = 401;

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable exception) {
                        if (exception instanceof IOException) {
                            mErrorTextView.setText(R.string.error_network_problem);
                        } else if (exception instanceof HttpException) {
                            HttpException error = (HttpException) exception;
                            // An unauthorized response ends the session instead of setting a
                            // message, so the error view keeps whatever text it held before.
                            if (error.code() == UNAUTHORIZED_STATUS) {
                                Application.logOut(true);
                            } else {
                                ErrorModel errorModel = WSResponseHelper.getErrorModel(error.response());
                                onCheckPromoFailure(errorModel);
                            }
                        } else {
                            mErrorTextView.setText(R.string.error_unexpected_behavior);
                        }

                        // The form is restored only while the fragment is still attached.
                        if (PromoCodeDialogFragment.this.isAdded()) {
                            mProgressBar.setVisibility(View.GONE);
                            mErrorTextView.setVisibility(View.VISIBLE);
                            mAddButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onNext(CheckPromoCodeModel model) {
                        onCompleted();
                        if (mListener != null) {
                            mListener.onComplete(model.cart);
                            dismiss();
                        }
                    }
                });

        mSubscriptions.add(subscription);
    }

    private void onCheckPromoFailure(ErrorModel errorModel) {
        // A null model, a null error key or an empty key falls back to the generic message. Any
        // other key is turned into text by the shared error helper.
        if (errorModel == null || errorModel.getError() == null || errorModel.getError().equals("")) {
            mErrorTextView.setText(R.string.error_unexpected_behavior);
        } else {
            mErrorTextView.setText(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        }
    }

    /**
     * Must be set before a check succeeds for the cart to be delivered and the dialog closed.
     */
    public void setOnCompleteCheckPromoCodeListener(OnCompleteCheckPromoCodeListener listener) {
        mListener = listener;
    }
}
