/*
 * Shows a cart section's store name, plus a status label and help icon chosen by the cart status.
 * Tapping either the status label or the help icon opens an alert dialog built from the Context
 * passed to the constructor, explaining the confirmed or paid state.
 */
package com.dordaren.holder.cartviewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.consumer.R;

public class CartSectionHeaderViewHolder extends RecyclerView.ViewHolder
{
    private Context mContext;

    @BindView(R.id.cart_section_header_base_layout)
    View mBaseLayout;

    @BindView(R.id.cart_header_store_name)
    TextView mStoreNameTextView;

    @BindView(R.id.confirmed_status_tv)
    TextView mConfirmedStatusTextView;

    @BindView(R.id.paid_status_tv)
    TextView mPaidStatusTextView;

    @BindView(R.id.help_iv)
    ImageView mHelpImageView;

    public CartSectionHeaderViewHolder(View itemView, Context context)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);

        mContext = context;

        // The listener fields are declared below the constructor, but as field initializers they
        // run before the constructor body, so they are non-null here.
        mConfirmedStatusTextView.setOnClickListener(onClickConfirmedButton);

        mPaidStatusTextView.setOnClickListener(onClickPaidButton);
    }

    private View.OnClickListener onClickConfirmedButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            new AlertDialog.Builder(mContext).setMessage(R.string.cart_confirmed_popup_message).setPositiveButton(R.string.ok, null).show();
        }
    };

    private View.OnClickListener onClickPaidButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            new AlertDialog.Builder(mContext).setMessage(R.string.cart_paid_popup_message).setPositiveButton(R.string.ok, null).show();
        }
    };

    /**
     * status must be non-null, because equals is called on it. For PENDING everything but the name
     * is hidden. For CONFIRMED or PAID the matching label and the help icon show, and the icon
     * gets the same listener as that label, so both open the same dialog. Any other status leaves
     * the three views as they were.
     */
    public void setStoreName(String storeName, String status)
    {
        mStoreNameTextView.setText(storeName);

        if(status.equals("PENDING"))
        {
            mConfirmedStatusTextView.setVisibility(View.GONE);
            mPaidStatusTextView.setVisibility(View.GONE);
            mHelpImageView.setVisibility(View.GONE);
        }
        else if(status.equals("CONFIRMED"))
        {
            mConfirmedStatusTextView.setVisibility(View.VISIBLE);
            mPaidStatusTextView.setVisibility(View.GONE);
            mHelpImageView.setVisibility(View.VISIBLE);
            mHelpImageView.setOnClickListener(onClickConfirmedButton);
        }
        else if(status.equals("PAID"))
        {
            mConfirmedStatusTextView.setVisibility(View.GONE);
            mPaidStatusTextView.setVisibility(View.VISIBLE);
            mHelpImageView.setVisibility(View.VISIBLE);
            mHelpImageView.setOnClickListener(onClickPaidButton);
        }
    }

    public View getBaseLayout()
    {
        return mBaseLayout;
    }
}
