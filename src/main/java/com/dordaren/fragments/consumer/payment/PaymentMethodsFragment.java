/*
 * Shows the consumer's saved card in a flippable card view, or a no-cards message with an add
 * button, and lets the user add or remove a card. Creating the view binds the widgets, sends a
 * tracking event and calls onRefresh, which shows a blocking progress dialog and fetches the
 * payment methods; the callback dismisses the dialog and switches between the edit and add
 * layouts. Adding opens AddPaymentMethodActivity for a result, and a result asking for a refresh
 * triggers a new fetch. Removing deletes the first card after confirmation and refetches on
 * success. When hosted by MainActivity, the fragment can send the user on to the order section
 * after the add screen returns.
 */
package com.dordaren.fragments.consumer.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dordaren.Application;
import com.dordaren.activities.consumer.others.MainActivity;
import com.dordaren.activities.consumer.payment.AddPaymentMethodActivity;
import com.dordaren.consumer.R;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.PaymentMethodModel;
import com.dordaren.rest.models.PaymentMethodsModel;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import movile.com.creditcardguide.model.IssuerCode;
import movile.com.creditcardguide.view.CreditCardView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentMethodsFragment extends Fragment {

    /**
     * Bound views are set in onViewCreated and cleared by unbind in onDestroyView, so they are
     * usable only between those two calls.
     */
    @BindView(R.id.credit_card_ccv)
    CreditCardView mCreditCardView;

    @BindView(R.id.add_btn)
    Button mAddButton;

    @BindView(R.id.remove_btn)
    Button mRemoveButton;

    @BindView(R.id.no_cards_tv)
    TextView mNoCardsTextView;

    /**
     * Ties the startActivityForResult call in the add handler to the check in onActivityResult.
     */
    private static final int PAYMENT_METHODS_REQUEST_CODE = 33;

    /**
     * Shared by the fetch and removal flows; each request callback dismisses whichever dialog is
     * current, and onDestroyView dismisses it too.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Last successful response; it supplies the consumer details passed to the add screen and the
     * id of the card to remove.
     */
    private PaymentMethodsModel mPaymentMethods;

    private Unbinder mUnbinder;

    /**
     * Set only when the host is MainActivity and cleared in onDetach, so every use is
     * null-checked.
     */
    private MainActivity mMainActivity;

    /**
     * Becomes true once the add screen returns; after that, a successful fetch with a card may
     * redirect to the order section.
     */
    private boolean mHasAddPaymentReturned = false;

    public static PaymentMethodsFragment newInstance() {
        return new PaymentMethodsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MainActivity) {
            mMainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_methods, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come before the touch listener and onRefresh, both of which use the bound
        // views.
        mUnbinder = ButterKnife.bind(this, view);

        Mixpanel.sendTracking("D - Card list", null);

        mCreditCardView.setOnTouchListener(onTouchCreditCardListener);

        onRefresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMainActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed here so it does not outlive the fragment's view.
        mUnbinder.unbind();

        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_METHODS_REQUEST_CODE) {
            mHasAddPaymentReturned = true;

            getActivity();

            // On success with should_refresh, the list is fetched again, and a host that wants to
            // return to the cart is also told to redirect to payment.
            if(resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("should_refresh", false)) {
                    if(mMainActivity != null && mMainActivity.getShouldRedirectToCart()) {
                        mMainActivity.setShouldRedirectToPayment(true);
                    }

                    onRefresh();
                }
            } else {
                // On any other result, such as a cancel, a host that wants to return to the cart
                // is sent straight to the order section.
                if(mMainActivity != null && mMainActivity.getShouldRedirectToCart() && mHasAddPaymentReturned) {
                    mMainActivity.showFragmentById(R.id.navigation_section_order_consumer,false);
                }
            }
        }
    }

    @OnClick(R.id.add_btn)
    public void onClickAddPaymentMethodButton() {
        // Empty strings are passed when no response has arrived yet or it has no consumer.
        String name = "";
        String lastName = "";
        String email = "";

        if (mPaymentMethods != null && mPaymentMethods.consumer != null) {
            name = mPaymentMethods.consumer.firstName;
            lastName = mPaymentMethods.consumer.lastName;
            email = mPaymentMethods.consumer.email;
        }

        String number = "";

        if (mPaymentMethods != null && mPaymentMethods.consumer != null && mPaymentMethods.consumer.phone != null) {
            // The prefix and number are concatenated, so "+34" and "600111222" give
            // "+34600111222".
            number = mPaymentMethods.consumer.phone.internationalPrefix + mPaymentMethods.consumer.phone.number;
        }

        startActivityForResult(AddPaymentMethodActivity.newStartIntent(getActivity(), number, name, lastName, email), PAYMENT_METHODS_REQUEST_CODE);
    }

    @OnClick(R.id.remove_btn)
    public void onClickRemovePaymentMethodButton() {
        Mixpanel.sendTracking("A - Delete card", null);

        new AlertDialog
                .Builder(getActivity())
                .setMessage(R.string.payment_methods_remove_card_ask)
                .setPositiveButton(R.string.payment_methods_remove_card_yes, (dialog, which) -> {
                    // The list is checked again inside the click because the dialog may outlive a
                    // refresh; only the first card is removed, matching the one card displayed.
                    if (mPaymentMethods != null && mPaymentMethods.paymentMethods.size() > 0) {
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.setMessage(getString(R.string.payment_methods_loading_message));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        removePaymentMethod(mPaymentMethods.paymentMethods.get(0).id);
                    }
                })
                .setNegativeButton(R.string.payment_methods_remove_card_no, null)
                .show();
    }

    /**
     * Each touch toggles the card between its front and back, and returning false leaves the event
     * unconsumed.
     */
    private View.OnTouchListener onTouchCreditCardListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (mCreditCardView != null) {
                if (mCreditCardView.isShowingFront()) {
                    mCreditCardView.flipToBack();
                } else {
                    mCreditCardView.flipToFront();
                }
            }

            return false;
        }
    };

    /**
     * Each call creates a new non-cancelable dialog and replaces the field; getActivity and
     * getString require the fragment to be attached.
     */
    private void onRefresh() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.payment_methods_loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        getPaymentMethods();
    }

    private void getPaymentMethods() {
        Application.getRestClient().getPaymentMethodService()
                .getPaymentMethods()
                .enqueue(new Callback<PaymentMethodsModel>() {
                    @Override
                    public void onResponse(Call<PaymentMethodsModel> call, Response<PaymentMethodsModel> response) {
                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            onGetPaymentMethodsSuccess(response.body());
                        } else {
                            // A 401 logs the user out instead of showing an error message.
                            if (response.code() == 401) {
                                Application.logOut(true);
                            } else {
                                onGetPaymentMethodsFailure(WSResponseHelper.getErrorModel(response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentMethodsModel> call, Throwable t) {
                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // Retrofit reports transport failures as IOException, so those get the
                        // network message and everything else gets the generic one.
                        if (t instanceof IOException) {
                            Application.makeToast(R.string.error_network_problem);
                        } else {
                            Application.makeToast(R.string.error_unexpected_behavior);
                        }

                        // Falls back to the add layout only while the fragment is attached.
                        if(isAdded()) {
                            setAddView();
                        }
                    }
                });
    }

    private void onGetPaymentMethodsSuccess(PaymentMethodsModel paymentMethods) {
        // Responses arriving after detachment are ignored; the model is stored before the list
        // check so the add button has consumer details even when there are no cards.
        if(isAdded()) {
            mPaymentMethods = paymentMethods;

            if (paymentMethods != null && paymentMethods.paymentMethods != null && paymentMethods.paymentMethods.size() > 0) {
                PaymentMethodModel paymentMethodModel = paymentMethods.paymentMethods.get(0);

                // The flag is set to Mastercard for every card.
                mCreditCardView.chooseFlag(IssuerCode.MASTERCARD);

                // The card alias is shown in place of the number.
                mCreditCardView.setTextNumber(paymentMethodModel.alias);

                // A four-character expiry gets a slash before its last two characters, so "1225"
                // becomes "12/25"; other lengths are shown as received.
                if(paymentMethodModel.expirationDate.length() == 4) {
                    mCreditCardView.setTextExpDate(new StringBuilder(paymentMethodModel.expirationDate)
                            .insert(paymentMethodModel.expirationDate.length() - 2, "/")
                            .toString());
                } else {
                    mCreditCardView.setTextExpDate(paymentMethodModel.expirationDate);
                }

                // The CVV is never shown, only a fixed placeholder.
                mCreditCardView.setTextCVV("XXX");

                setEditView();

                // Once a card exists and the add screen has returned, a host waiting to go back to
                // the cart is sent to the order section.
                if(mMainActivity != null && mMainActivity.getShouldRedirectToCart() && mHasAddPaymentReturned) {
                    mMainActivity.showFragmentById(R.id.navigation_section_order_consumer,false);
                }
            } else {
                setAddView();
            }
        }
    }

    private void onGetPaymentMethodsFailure(ErrorModel errorModel) {
        // A non-empty server error code is turned into a message by the error helper; a null or
        // empty code falls back to the generic message.
        if(errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }

        // The getView guard skips the layout switch when the bound views have already been
        // cleared.
        if(getView() != null) {
            setAddView();
        }
    }

    /**
     * The add and edit states are exact opposites: the card and remove button are shown only
     * together, and the no-cards text and add button likewise.
     */
    private void setAddView() {
        mCreditCardView.setVisibility(View.GONE);
        mNoCardsTextView.setVisibility(View.VISIBLE);
        mRemoveButton.setVisibility(View.GONE);
        mAddButton.setVisibility(View.VISIBLE);
    }

    private void setEditView() {
        mCreditCardView.setVisibility(View.VISIBLE);
        mNoCardsTextView.setVisibility(View.GONE);
        mRemoveButton.setVisibility(View.VISIBLE);
        mAddButton.setVisibility(View.GONE);
    }

    private void removePaymentMethod(String paymentMethodId) {
        Application.getRestClient().getPaymentMethodService()
                .removePaymentMethod(paymentMethodId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            onRemovePaymentMethodSuccess();
                        } else {
                            if (response.code() == 401) {
                                Application.logOut(true);
                            } else {
                                onRemovePaymentMethodFailure(WSResponseHelper.getErrorModel(response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if(mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (t instanceof IOException) {
                            Application.makeToast(R.string.error_network_problem);
                        } else {
                            Application.makeToast(R.string.error_unexpected_behavior);
                        }
                    }
                });
    }

    /**
     * The toast shows whatever the fragment state, but the refetch runs only while attached with a
     * view.
     */
    private void onRemovePaymentMethodSuccess() {
        Application.makeToast(R.string.payment_methods_card_removed_message);

        if(isAdded() && getView() != null) {
            onRefresh();
        }
    }

    /**
     * Unlike a failed fetch, a failed removal leaves the current card layout as it is.
     */
    private void onRemovePaymentMethodFailure(ErrorModel errorModel) {
        if(errorModel != null && errorModel.getError() != null && !errorModel.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(errorModel.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }
}
