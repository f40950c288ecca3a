/*
 * Asks the user for a four-digit code and sends it with a set of order ids and a cart id to
 * validate those orders. The ids arrive through the newInstance arguments and are read in
 * onCreate, and onResume focuses the field and raises the keyboard. The validate click checks the
 * length and sends the request. On success its callbacks update the cart count, pass unavailable
 * orders to the listener and close the dialog; on failure they show a toast and leave the dialog
 * open. This class extends the platform android.app.DialogFragment.
 */
package com.dordaren.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.annotations.SerializedName;
import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.rest.envelops.ValidateOrdersRequestEnvelop;
import com.dordaren.rest.envelops.ValidateOrdersResponseEnvelop;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.util.CartManager;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogFragmentTypeCode extends DialogFragment {
    @BindView(R.id.validation_code)
    EditText mValidationCodeTextView;

    private Unbinder mUnbinder;

    private String mValidationCode;

    /**
     * Required length of the trimmed code: "1234" passes, while "123" or "12345" gets the size
     * error.
     */
    private Integer VALIDATION_CODE_SIZE = Integer.valueOf(4);

    private DialogFragmentTypeCodeListener mListener;

    /**
     * Order ids and cart id sent with the code; they come only from the arguments, so the fragment
     * must be built through newInstance.
     */
    private String[] orderIds;

    private String mCartId;

    /**
     * Argument keys shared by newInstance and onCreate; both sides must use the same constants.
     */
    private static final String ORDER_IDS = "order_ids";

    private static final String CART_ID = "cart_key";

    public static DialogFragmentTypeCode newInstance(String[] orderIds, String cartId) {
        Bundle args = new Bundle();
        args.putStringArray(ORDER_IDS, orderIds);
        args.putString(CART_ID, cartId);
        DialogFragmentTypeCode fragment = new DialogFragmentTypeCode();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_sponsor_code);
        // getArguments is non-null only when newInstance set it, so a fragment built any other way
        // fails here.
        orderIds = getArguments().getStringArray(ORDER_IDS);
        mCartId = getArguments().getString(CART_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_validation_code, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus comes first because showSoftInput acts on the view that has input focus;
        // SHOW_IMPLICIT requests the keyboard without forcing it.
        mValidationCodeTextView.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mValidationCodeTextView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The listener is not kept in the arguments and has to be set again on any new instance.
     */
    public void setDialogFragmentTypeCodeListener(DialogFragmentTypeCodeListener dialogFragmentTypeCodeListener) {
        mListener = dialogFragmentTypeCodeListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @OnClick(R.id.validate_code_cancel_button)
    void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.validate_code_validation_button)
    void onClickValidate() {
        mValidationCode = mValidationCodeTextView.getText().toString().trim();
        boolean cancel = false;

        // An empty field and a wrong length show the same message; either case sets cancel, so
        // nothing is sent.
        if (TextUtils.isEmpty(mValidationCode)) {
            mValidationCodeTextView.setError(getString(R.string.error_validation_code_size));
            mValidationCodeTextView.requestFocus();
            cancel = true;
        } else {
            if (mValidationCode.length() != VALIDATION_CODE_SIZE) {
                mValidationCodeTextView.setError(getString(R.string.error_validation_code_size));
                mValidationCodeTextView.requestFocus();
                cancel = true;
            }
        }

        if (!cancel) {
            ValidateOrdersRequestEnvelop validateOrdersRequestEnvelop = new ValidateOrdersRequestEnvelop();
            // The code is sent as a number, so "0042" goes out as 42.
            validateOrdersRequestEnvelop.fourcode = Integer.parseInt(mValidationCode);
            validateOrdersRequestEnvelop.ordersId = orderIds;
            validateOrdersRequestEnvelop.cartId = mCartId;

            // The call is enqueued, and its result arrives later through the callbacks below.
            Call<ValidateOrdersResponseEnvelop> call = Application.getRestClient().getCartService().validateOrdersWithDigits(validateOrdersRequestEnvelop);
            call.enqueue(new Callback<ValidateOrdersResponseEnvelop>() {
                @Override
                public void onResponse(Call<ValidateOrdersResponseEnvelop> call, Response<ValidateOrdersResponseEnvelop> response) {
                    if (response.isSuccessful()) {
                        onValidateOrdersWithDigitsSuccess(response.body());

                    } else {
                        // A 401 status goes to Application.logOut(true) and shows no toast.
                        if (response.code() == 401) {
                            Application.logOut(true);
                        } else {
                            ErrorModel errorModel = WSResponseHelper.getErrorModel(response);
                            onValidateOrdersWithDigitsFailure(errorModel);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ValidateOrdersResponseEnvelop> call, Throwable t) {
                    // Both failure kinds only show a toast; the dialog stays open so the user can
                    // try again.
                    if (t instanceof IOException) {
                        Application.makeToast(R.string.error_network_problem);
                    } else {
                        Application.makeToast(R.string.error_unexpected_behavior);
                    }
                }
            });
        }


    }

    private void onValidateOrdersWithDigitsSuccess(ValidateOrdersResponseEnvelop response) {
        // The cart count is updated before the listener runs, so the listener sees the new count.
        // dismiss comes last; the answer may come after the activity saved its state.
        CartManager.getInstance().setCartCount(response.count);
        if (mListener != null) {
            mListener.onCodeValidated(response.data);
        }
        dismissAllowingStateLoss();
    }

    public class QuantityErrorData {
        String id = "";
        int remaining = 0;
    }

    public class QuantityErrorModel extends ErrorModel {
        @SerializedName("data")
        public QuantityErrorData[] datas;
    }

    private void onValidateOrdersWithDigitsFailure(ErrorModel error) {
        // A non-empty error key becomes text through the error helper; a null model, a null key or
        // an empty key gives the generic message.
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Receives the unavailable orders from a successful validation; it is called only on success,
     * before the dialog is dismissed.
     */
    public interface DialogFragmentTypeCodeListener {
        void onCodeValidated(ValidateOrdersResponseEnvelop.UnavailaibleOrder[] unavailaibleOrders);
    }

}
