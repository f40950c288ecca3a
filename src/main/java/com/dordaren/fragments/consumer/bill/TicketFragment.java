/*
 * Shows one ticket for an ordered deal: its position as "position/total", picture, name, quantity,
 * struck-through normal price, discounted price, discount percent and, when the deal has an EAN
 * code, a barcode. newInstance puts the order, position and total into the arguments. onCreateView
 * only binds the views, and onViewCreated reads the arguments and fills them. The binding is
 * released in onDestroyView.
 */
package com.dordaren.fragments.consumer.bill;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.consumer.R;
import com.dordaren.model.EAN13;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.util.CircleImageView;
import com.dordaren.util.DealHelper;
import com.squareup.picasso.Picasso;

public class TicketFragment extends Fragment {

    @BindView(R.id.ticket_postion) TextView mPositionTextView;
    @BindView(R.id.ticket_image) CircleImageView mDealImageView;
    @BindView(R.id.deal_name) TextView mDealName;
    @BindView(R.id.quantity_text_view) TextView mDealQuantity;
    @BindView(R.id.deal_normal_price) TextView mDealNormalPrice;
    @BindView(R.id.deal_final_price) TextView mDealFinalPrice;
    @BindView(R.id.percent_discount) TextView mDealDiscount;
    @BindView(R.id.code128_barcode) ImageView mBarcodeImage;
    @BindView(R.id.barcode_layout) View mBarcodeView;

    private Unbinder mUnbinder;

    /**
     * Bundle keys written by newInstance and read in onViewCreated.
     */
    private static final String ORDER_ARG      = "order_arg";
    private static final String POSITION_ARG   = "position_arg";
    private static final String TOTAL_ARG      = "total_arg";

    public static TicketFragment newInstance(OrderModel order, int position, int total) {
        Bundle args = new Bundle();
        args.putParcelable(ORDER_ARG, order);
        args.putInt(POSITION_ARG, position);
        args.putInt(TOTAL_ARG, total);

        TicketFragment fragment = new TicketFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TicketFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ticket, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing values default to 0, so position 2 of total 5 reads "2/5" and absent values read
        // "0/0".
        int position = getArguments().getInt(POSITION_ARG, 0);
        int total = getArguments().getInt(TOTAL_ARG, 0);

        OrderModel order = getArguments().getParcelable(ORDER_ARG);

        mPositionTextView.setText(String.format("%d/%d", position, total));

        // With no order or no deal, only the position line is filled and the other views keep
        // their layout content.
        if (order != null && order.deal != null) {
            final DealModel deal = order.deal;

            if (deal != null) {
                // The picture is requested only for a non-empty URL; Picasso loads it
                // asynchronously into the circular image view.
                if (!TextUtils.isEmpty(deal.picture)) {
                    Picasso.with(getContext())
                            .load(deal.picture)
                            .into(mDealImageView);
                }

                mDealName.setText(deal.name);
                mDealQuantity.setText("x" + order.quantity);
                // The normal price is the unit price times the quantity: price 3.0 with quantity 2
                // shows "6.00" followed by the devise string. The final price applies
                // DealHelper.getFinalPrice to the unit price first, then multiplies by the
                // quantity.
                mDealNormalPrice.setText(String.format("%.2f", (deal.price.floatValue() * order.quantity.intValue())) + getString(R.string.devise));
                // Sets the strike-through flag on this view's paint so the normal price shows
                // crossed out beside the final price.
                mDealNormalPrice.getPaint().setStrikeThruText(true);
                mDealFinalPrice.setText(String.format("%.2f", DealHelper.getFinalPrice(deal.price.floatValue(), deal.discount.floatValue()) * order.quantity.intValue()) + getString(R.string.devise));
                mDealDiscount.setText("-" + DealHelper.getDiscountPercent(deal.discount.floatValue()) + "%");

                // The barcode bitmap takes its width from an integer resource and is 300 pixels
                // high. An empty or missing EAN hides the whole barcode area.
                if (!TextUtils.isEmpty(deal.ean)) {
                    EAN13 ean = new EAN13(getContext());
                    ean.setData(deal.ean);
                    Bitmap image = ean.getBitmap(getResources().getInteger(R.integer.ticket_ean_imageview_width), 300);
                    mBarcodeImage.setImageBitmap(image);
                    mBarcodeView.setVisibility(View.VISIBLE);
                } else {
                    mBarcodeView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the next onCreateView binds them again.
        mUnbinder.unbind();
    }

}
