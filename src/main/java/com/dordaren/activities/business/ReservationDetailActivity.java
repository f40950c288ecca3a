/*
 * Shows one reservation (a cart of orders) and lets the user mark it as picked up or cancel it
 * with a reason. The reservation comes either parcelled in the start intent or, when only a cart
 * id is given, from an asynchronous fetch whose success handler fills mReservation. configureView
 * then draws the status legend, totals and order list from that shared field and wires both
 * buttons. Each button path shows a non-cancelable progress dialog, sends one REST call, and on
 * success returns RESULT_OK with the reservation id and finishes. mProgressDialog is shared by
 * both calls and by onDestroy.
 */
package com.dordaren.activities.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.Application;
import com.dordaren.activities.consumer.others.DordarenActivity;
import com.dordaren.adapter.ReservationAdapter;
import com.dordaren.consumer.R;
import com.dordaren.dialogs.CancelCartDialogFragment;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.CancelCartReasonModel;
import com.dordaren.rest.models.ErrorModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.ReservationModel;
import com.dordaren.util.DealHelper;
import com.dordaren.util.WSResponseHelper;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReservationDetailActivity extends DordarenActivity implements CancelCartDialogFragment.OnCompleteCancelCartListener {

    /**
     * Public request code for callers that start this screen for a result; a successful pickup or
     * cancel sets RESULT_OK with a reservation_id extra, while leaving by Back or the up arrow
     * sets no result.
     */
    public static final int RESERVATION_DETAIL_REQUEST = 56;

    /**
     * Extra keys shared by the two newStartIntent factories and onCreate; renaming one means
     * changing both sides.
     */
    private static final String INTENT_RESERVATION_PARCELABLE = "reservation_parcelable";
    private static final String INTENT_FROM_HISTORY = "from_history";
    private static final String INTENT_FROM_DISPATCH = "from_dispatch";
    private static final String INTENT_CART_ID = "cartId";

    @BindView(R.id.cart_key_tv)
    TextView mCartKeyTextView;
    @BindView(R.id.total_quantity_tv)
    TextView mTotalQuantityTextView;
    @BindView(R.id.sum_price_tv)
    TextView mSumPriceTextView;
    @BindView(R.id.reservation_lv)
    ListView mReservationListView;
    @BindView(R.id.legend_red_bullet_view)
    View mRedBulletView;
    @BindView(R.id.legend_orange_bullet_view)
    View mOrangeBulletView;
    @BindView(R.id.legend_green_bullet_view)
    View mGreenBulletView;
    @BindView(R.id.legend_tv)
    TextView mLegendTextView;
    @BindView(R.id.buttons_ll)
    LinearLayout mButtonsLinearLayout;
    @BindView(R.id.cancel_reservation_button)
    Button mCancelReservationButton;
    @BindView(R.id.reservation_retrieved_button)
    Button mReservationRetrievedButton;

    private ReservationModel mReservation;
    private CancelCartReasonModel mCancelCartReasonModel;

    /**
     * When true the action buttons are hidden, making the screen read-only; it is set from the
     * intent, or forced on by onGetReservationSuccess for statuses other than PAID and CONFIRMED.
     */
    private boolean mFromHistory = false;
    /**
     * Created anew for each request and nulled in onDestroy, which is why every callback
     * null-checks it before dismissing.
     */
    private ProgressDialog mProgressDialog;
    private ReservationAdapter mReservationAdapter;

    /**
     * Starts the screen with an already loaded reservation, so no fetch happens; fromHistory hides
     * the action buttons.
     */
    public static Intent newStartIntent(Context context, ReservationModel reservationModel, boolean fromHistory) {
        Intent intent = new Intent(context, ReservationDetailActivity.class);
        intent.putExtra(INTENT_RESERVATION_PARCELABLE, reservationModel);
        intent.putExtra(INTENT_FROM_HISTORY, fromHistory);
        return intent;
    }

    /**
     * Starts the screen with only a cart id; onCreate then fetches the reservation, and the views
     * stay unfilled until that call succeeds.
     */
    public static Intent newStartIntent(Context context, String cartId) {
        Intent intent = new Intent(context, ReservationDetailActivity.class);
        intent.putExtra(INTENT_FROM_DISPATCH, true);
        intent.putExtra(INTENT_CART_ID, cartId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_detail);

        Mixpanel.sendTracking("D - Order Detail", null);

        ButterKnife.bind(this);

        // The dispatch flag wins: if it is set, any parcelled reservation in the same intent is
        // ignored. A null or empty cart id means no fetch, so mReservation stays null and
        // configureView never runs.
        if (getIntent().getBooleanExtra(INTENT_FROM_DISPATCH, false)) {
            String cartId = getIntent().getStringExtra(INTENT_CART_ID);
            if (cartId != null && !cartId.equals("")) {
                getReservation(cartId);
            }
        } else {
            // configureView dereferences mReservation directly, so this path needs the parcelable
            // extra to be present.
            mReservation = getIntent().getParcelableExtra(INTENT_RESERVATION_PARCELABLE);
            mFromHistory = getIntent().getBooleanExtra(INTENT_FROM_HISTORY, false);
            configureView();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog so it does not outlive the window, then clears the
        // field so callbacks that arrive after destruction skip the dismiss.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by CancelCartDialogFragment with the chosen reason code. The code is mapped to a
     * tracking label (CLOSED to closed, UNAVAILABLE to outofstock, OTHER to other); any other code
     * is tracked with empty properties but still sent. The reason model must be stored before
     * cartCancelledByTrader runs, because both the request body and the success handler read it.
     */
    @Override
    public void onComplete(String reason) {
        JSONObject properties = new JSONObject();
        try {
            if (reason.equals("CLOSED")) {
                properties.put("reason", "closed");
            } else if (reason.equals("UNAVAILABLE")) {
                properties.put("reason", "outofstock");
            } else if (reason.equals("OTHER")) {
                properties.put("reason", "other");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Mixpanel.sendTracking("A - Cancel reason", properties);

        mCancelCartReasonModel = new CancelCartReasonModel();
        mCancelCartReasonModel.reason = reason;

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.reservation_detail_loading_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        cartCancelledByTrader();
    }

    /**
     * Fills every view from mReservation, so it may run only after that field is set; it is called
     * from onCreate and from the fetch callback.
     */
    private void configureView() {
        setTitle(getString(R.string.reservation_detail_title, mReservation.cartKey));
        mCartKeyTextView.setText(mReservation.cartKey);

        // Both strings come from updatedAt in the device time zone and default locale; for example
        // 14:05 renders as 14h05 under the HH'h'mm pattern.
        String reservationDate = new DateTime(mReservation.updatedAt).toString(DateTimeFormat.forPattern("EEEE d MMMM"));
        String reservationTime = new DateTime(mReservation.updatedAt).toString(DateTimeFormat.forPattern("HH'h'mm"));

        // Each known status shows exactly one legend bullet: orange for CONFIRMED, green for PAID,
        // red for the cancelled and refunded states. An unrecognised status leaves the legend text
        // and bullets as the layout defines them.
        if (mReservation.status.current.equals("CONFIRMED")) {
            mLegendTextView.setText(getString(R.string.reservation_detail_confirmed_at, reservationTime, reservationDate));
            mGreenBulletView.setVisibility(View.GONE);
            mOrangeBulletView.setVisibility(View.VISIBLE);
            mRedBulletView.setVisibility(View.GONE);
        } else if (mReservation.status.current.equals("PAID")) {
            mLegendTextView.setText(getString(R.string.reservation_detail_payed_at, reservationTime, reservationDate));
            mGreenBulletView.setVisibility(View.VISIBLE);
            mOrangeBulletView.setVisibility(View.GONE);
            mRedBulletView.setVisibility(View.GONE);
        } else if (mReservation.status.current.equals("VALIDATED")) {
            // Status before validation, to tell whether the order had been paid
            String oldStatus = "";

            // History entry 1 is read as the status before validation; with fewer than two entries
            // oldStatus stays empty and the orange, unpaid wording is used.
            if (mReservation.status.history.size() > 1) {
                oldStatus = mReservation.status.history.get(1).status;
            }

            if (oldStatus.equals("PAID")) {
                mLegendTextView.setText(getString(R.string.reservation_detail_validated_payed_at, reservationTime, reservationDate));
                mGreenBulletView.setVisibility(View.VISIBLE);
                mOrangeBulletView.setVisibility(View.GONE);
                mRedBulletView.setVisibility(View.GONE);
            } else {
                mLegendTextView.setText(getString(R.string.reservation_detail_validated_at, reservationTime, reservationDate));
                mGreenBulletView.setVisibility(View.GONE);
                mOrangeBulletView.setVisibility(View.VISIBLE);
                mRedBulletView.setVisibility(View.GONE);
            }
        } else if (mReservation.status.current.equals("CANCELED_USER")) {
            mLegendTextView.setText(getString(R.string.reservation_detail_canceled_user_at, reservationTime, reservationDate));
            mGreenBulletView.setVisibility(View.GONE);
            mOrangeBulletView.setVisibility(View.GONE);
            mRedBulletView.setVisibility(View.VISIBLE);
        } else if (mReservation.status.current.equals("CANCELED_MERCH")) {
            mLegendTextView.setText(getString(R.string.reservation_detail_canceled_merch_at, reservationTime, reservationDate));
            mGreenBulletView.setVisibility(View.GONE);
            mOrangeBulletView.setVisibility(View.GONE);
            mRedBulletView.setVisibility(View.VISIBLE);
        } else if (mReservation.status.current.equals("REFUNDED")) {
            mLegendTextView.setText(getString(R.string.reservation_detail_refunded_at, reservationTime, reservationDate));
            mGreenBulletView.setVisibility(View.GONE);
            mOrangeBulletView.setVisibility(View.GONE);
            mRedBulletView.setVisibility(View.VISIBLE);
        }

        // Quantities are summed as doubles and printed with no decimals. Each order adds its final
        // unit price times its quantity: orders of 2 at a final 3.50 and 1 at 1.25 give 3 items
        // and 8.25. String.format uses the default locale, so the decimal separator may be a
        // comma.
        double sumQuantity = 0;
        double sumPrice = 0;

        for (OrderModel orderModel : mReservation.orders) {
            sumQuantity += orderModel.quantity;
            sumPrice += DealHelper.getFinalPrice(orderModel.deal.price, orderModel.deal.discount) * orderModel.quantity;
        }
        mTotalQuantityTextView.setText(String.format("%.0f", sumQuantity));
        mSumPriceTextView.setText(String.format("%.2f\u20ac", sumPrice));

        // History starts and non-actionable statuses get no pickup or cancel buttons.
        if (mFromHistory) {
            mButtonsLinearLayout.setVisibility(View.GONE);
        } else {
            mButtonsLinearLayout.setVisibility(View.VISIBLE);
        }

        // Listeners and adapter are set on every call, so running configureView a second time
        // replaces them rather than adding more.
        mCancelReservationButton.setOnClickListener(onClickCancelledByTrader);
        mReservationRetrievedButton.setOnClickListener(onClickRetrievedByUser);

        mReservationAdapter = new ReservationAdapter(mReservation.orders);
        mReservationListView.setAdapter(mReservationAdapter);
    }

    /**
     * Pickup path: tracks the tap, blocks input with a non-cancelable dialog, then sends the
     * request whose callback dismisses it.
     */
    private View.OnClickListener onClickRetrievedByUser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Mixpanel.sendTracking("A - Pickup Order", null);

            mProgressDialog = new ProgressDialog(ReservationDetailActivity.this);
            mProgressDialog.setMessage(getString(R.string.reservation_detail_loading_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            cartRetrievedByUser();
        }
    };

    /**
     * The cancel path makes no server call here; it opens the reason dialog, which later calls
     * onComplete on this activity.
     */
    private View.OnClickListener onClickCancelledByTrader = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Mixpanel.sendTracking("A - Cancel order", null);

            CancelCartDialogFragment dialogFragment = new CancelCartDialogFragment();
            dialogFragment.setOnCompleteCancelCartListener(ReservationDetailActivity.this);
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    };

    /**
     * Retrofit on Android runs these callbacks on the main thread, where they touch the dialog and
     * finish the activity. Every branch dismisses the dialog first; a 401 logs the user out, other
     * HTTP errors go through the parsed error model, and transport failures split into IOException
     * (network message) and anything else (unexpected message).
     */
    private void cartRetrievedByUser() {
        Call<ResponseBody> retrieveCartFromUser = Application.getRestClient().getReservationService().retrieveCartFromUser(mReservation.id);
        retrieveCartFromUser.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onRetrieveCartFromUserSuccess();
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onRetrieveCartFromUserFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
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
     * Returns only the reservation id as the result extra and closes the screen.
     */
    private void onRetrieveCartFromUserSuccess() {
        Intent data = new Intent();
        data.putExtra("reservation_id", mReservation.id);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the server's error code as translated by the error helper; a missing, null or empty
     * code falls back to the generic message.
     */
    private void onRetrieveCartFromUserFailure(ErrorModel error) {
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Same callback handling as cartRetrievedByUser, but the body carries mCancelCartReasonModel,
     * set in onComplete.
     */
    private void cartCancelledByTrader() {
        Call<ResponseBody> cartCancelledByTrader = Application.getRestClient().getReservationService().cancelCartFromTrader(mReservation.id, mCancelCartReasonModel);
        cartCancelledByTrader.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    onCancelCartFromTraderSuccess();
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onCancelCartFromTraderFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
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
     * Only CLOSED gets an extra toast. The result carries the reason as well as the id, whereas a
     * pickup result carries only the id.
     */
    private void onCancelCartFromTraderSuccess() {
        if (mCancelCartReasonModel.reason.equals("CLOSED")) {
            Application.makeToast(R.string.reservation_detail_cancel_reservation_closed_message);
        }

        Intent data = new Intent();
        data.putExtra("reservation_id", mReservation.id);
        data.putExtra("reason", mCancelCartReasonModel.reason);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Same fallback rule as onRetrieveCartFromUserFailure.
     */
    private void onCancelCartFromTraderFailure(ErrorModel error) {
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }

    /**
     * Fetch for the cart-id start path. No progress dialog is shown, and on any failure the screen
     * keeps its unfilled layout after the toast.
     */
    private void getReservation(String cartId) {
        Call<ReservationModel> getReservation = Application.getRestClient().getReservationService().getReservation(cartId);
        getReservation.enqueue(new Callback<ReservationModel>() {
            @Override
            public void onResponse(Call<ReservationModel> call, Response<ReservationModel> response) {
                if (response.isSuccessful()) {
                    onGetReservationSuccess(response.body());
                } else if (response.code() == 401) {
                    Application.logOut(true);
                } else {
                    onGetReservationFailure(WSResponseHelper.getErrorModel(response));
                }
            }

            @Override
            public void onFailure(Call<ReservationModel> call, Throwable t) {
                if (t instanceof IOException) {
                    Application.makeToast(R.string.error_network_problem);
                } else {
                    Application.makeToast(R.string.error_unexpected_behavior);
                }
            }
        });
    }

    /**
     * Any status other than PAID or CONFIRMED forces read-only mode before the views are built;
     * for example a VALIDATED or CANCELED_USER cart shows no buttons even though the screen was
     * not opened from history.
     */
    private void onGetReservationSuccess(ReservationModel reservation) {
        mReservation = reservation;

        if (!mReservation.status.current.equals("PAID") && !mReservation.status.current.equals("CONFIRMED")) {
            mFromHistory = true;
        }

        configureView();
    }

    /**
     * Same fallback rule as the other failure handlers.
     */
    private void onGetReservationFailure(ErrorModel error) {
        if (error != null && error.getError() != null && !error.getError().equals("")) {
            Application.makeToast(Application.getErrorHelper().getStringFromError(error.getError()));
        } else {
            Application.makeToast(R.string.error_unexpected_behavior);
        }
    }
}
