/*
 * Shows one past order in a RecyclerView list. The constructor binds the row views and keeps the
 * click listener. init then fills the store name, the cart subtotal, and a date and status badge
 * from a SectionModel. The status string decides which of three badges is visible and, for
 * validated orders, where the date comes from. A tap on the row hands the current SectionModel to
 * the listener.
 */
package com.dordaren.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.ReservationStatusHistoryModel;
import com.dordaren.rest.models.SectionModel;
import com.dordaren.util.DateHelper;

import org.joda.time.DateTime;

public class HistoryOrdersItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.store_name_tv)
    TextView mStoreNameTextView;
    @BindView(R.id.date_tv)
    TextView mDateTextView;
    @BindView(R.id.validated_status_tv)
    TextView mValidatedStatusTextView;
    @BindView(R.id.cancelled_status_tv)
    TextView mCancelledStatusTextView;
    @BindView(R.id.refunded_status_tv)
    TextView mRefundedStatusTextView;
    @BindView(R.id.total_tv)
    TextView mTotalTextView;

    /**
     * Optional; when it is null, row taps are ignored.
     */
    HistoryOrdersItemHolderListener mListener = null;
    Context mContext;
    SectionModel mSectionModel;

    public HistoryOrdersItemHolder(View itemView, HistoryOrdersItemHolderListener listener) {
        super(itemView);

        mContext = itemView.getContext();
        mListener = listener;
        ButterKnife.bind(this, itemView);
    }

    public void init(SectionModel sectionModel) {
        mSectionModel = sectionModel;

        setStoreName();
        setFinalPrice();
        setDateAndStatus();
    }

    private void setStoreName() {
        if (!TextUtils.isEmpty(mSectionModel.storeName)) {
            mStoreNameTextView.setText(mSectionModel.storeName);
        } else {
            // Empty text is set explicitly so that a recycled row does not keep an earlier store
            // name.
            mStoreNameTextView.setText("");
        }
    }

    private void setFinalPrice() {
        final float total = mSectionModel.cart.subTotal;
        mTotalTextView.setText(mContext.getString(R.string.cart_history_total_price, total));
    }

    private void setDateAndStatus() {
        DateTime dateTime = null;
        String status = mSectionModel.cart.status.current;

        // CANCELED_MERCH and CANCELED_USER share one badge. A status other than the four listed
        // here changes none of the badges.
        if (status.equals("VALIDATED")) {
            setNormalStatus();

            // For a validated order the date is taken from the second history entry, at index 1,
            // but only when that entry's status is PAID and it has a change time.
            if (mSectionModel.cart.status.history != null && mSectionModel.cart.status.history.size() > 1) {
                final ReservationStatusHistoryModel statusHistory = mSectionModel.cart.status.history.get(1);
                if (statusHistory != null && statusHistory.changedAt != null && statusHistory.status.equals("PAID")) {
                    dateTime = DateHelper.getDateTime(statusHistory.changedAt);
                }
            }
        } else if (status.equals("CANCELED_MERCH") || status.equals("CANCELED_USER")) {
            setCancelledStatus();
        } else if (status.equals("REFUNDED")) {
            setRefundedStatus();
        }

        // Every case without that PAID date, including cancelled and refunded orders, falls back
        // to validatedAt.
        if (dateTime == null) {
            dateTime = DateHelper.getDateTime(mSectionModel.validatedAt);
        }

        if (dateTime != null) {
            // Renders the 24-hour time, a dash, then day/month/year.
            mDateTextView.setText(dateTime.toString("HH:mm - dd/MM/YYYY"));
        } else {
            mDateTextView.setText("");
        }
    }

    /**
     * Each of these three setters shows exactly one badge and hides the other two.
     */
    private void setNormalStatus() {
        mValidatedStatusTextView.setVisibility(View.VISIBLE);
        mCancelledStatusTextView.setVisibility(View.GONE);
        mRefundedStatusTextView.setVisibility(View.GONE);
    }

    private void setCancelledStatus() {
        mValidatedStatusTextView.setVisibility(View.GONE);
        mCancelledStatusTextView.setVisibility(View.VISIBLE);
        mRefundedStatusTextView.setVisibility(View.GONE);
    }

    private void setRefundedStatus() {
        mValidatedStatusTextView.setVisibility(View.GONE);
        mCancelledStatusTextView.setVisibility(View.GONE);
        mRefundedStatusTextView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.main_layout_ll)
    void onClick() {
        if (mListener != null) {
            mListener.onClick(mSectionModel);
        }
    }

    public interface HistoryOrdersItemHolderListener {
        void onClick(SectionModel sectionModel);
    }
}
