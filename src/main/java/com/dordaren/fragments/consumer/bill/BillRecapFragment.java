/*
 * Builds a bill summary screen from its arguments: store name, validation time, total, an optional
 * promo line, cart status and delivery status, plus one row per ordered deal. onCreateView binds
 * the views and adds the rows, then onViewCreated fills the header fields. All data is read from
 * the bundle written by newInstance; none of it is copied into fields. Tapping a row's details
 * icon passes that row's position to the listener.
 */
package com.dordaren.fragments.consumer.bill;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.util.DateHelper;
import com.dordaren.util.DealHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class BillRecapFragment extends Fragment {

    /**
     * Keys for the arguments bundle; each is written in newInstance and read in onCreateView or
     * onViewCreated.
     */
    public static final String ORDERS_ARGS         = "orders_arg_args";
    public static final String STORE_NAME_ARGS     = "store_name_args";
    public static final String DATE_TIME_ARGS      = "date_time_args";
    public static final String CART_STATUS_ARGS    = "cart_status_args";
    public static final String DELIVERY_STATUS_ARGS    = "delivery_status_args";
    public static final String DELIVERY_TIME_ARGS    = "delivery_time_args";
    public static final String CART_KEY_ARGS       = "cart_key_args";
    public static final String CODE_PROMO_ARGS     = "code_promo_args";
    public static final String FINAL_PRICE_ARGS    = "final_price_args";
    public static final String AMOUNT_ARGS         = "amount_args";
    public static final String PAYMENT_TIME_ARGS         = "payment_time_args";

    @BindView(R.id.orders_layout) LinearLayout mOrdersLayout;
    @BindView(R.id.store_name) TextView mStoreName;
    @BindView(R.id.validation_time) TextView mValidationTime;
    @BindView(R.id.bill_recap_total_amount) TextView mTotalAmount;
    @BindView(R.id.cart_key_tv) TextView mCartKeyTextView;
    @BindView(R.id.status_tv) TextView mStatusTextView;
    @BindView(R.id.status_explanation_tv) TextView mStatusExplanationTextView;
    @BindView(R.id.promo_code_amount_tv) TextView mPromoCodeAmountTextView;
    @BindView(R.id.promo_code_tv) TextView mPromoCodeTextView;

    private Unbinder mUnbinder;

    /**
     * Package-private; setListener sets it and onDestroyView clears it, so the listener must be
     * set again for each new view to receive row clicks.
     */
    BillRecapFragmentInterface mListener;


    /**
     * Every value goes into the arguments bundle so the screen can be rebuilt after recreation.
     * validationTime is stored as a Serializable, the orders and promo code as Parcelables, and
     * nulls are stored as given.
     */
    public static BillRecapFragment newInstance(String storeName, ArrayList<OrderModel> orders, DateTime validationTime, String cartStatus, String cartKey, CodePromoModel codePromoModel, double finalPrice, double amount, String deliveryStatus, String deliveryTime, String paymentTime) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ORDERS_ARGS, orders);
        args.putString(STORE_NAME_ARGS, storeName);
        args.putSerializable(DATE_TIME_ARGS, validationTime);
        args.putString(CART_STATUS_ARGS, cartStatus);
        args.putString(CART_KEY_ARGS, cartKey);
        args.putParcelable(CODE_PROMO_ARGS, codePromoModel);
        args.putDouble(FINAL_PRICE_ARGS, finalPrice);
        args.putDouble(AMOUNT_ARGS, amount);
        args.putString(DELIVERY_STATUS_ARGS, deliveryStatus);
        args.putString(DELIVERY_TIME_ARGS, deliveryTime);
        args.putString(PAYMENT_TIME_ARGS, paymentTime);

        BillRecapFragment fragment = new BillRecapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public BillRecapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_recap, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // When the orders list is null, no rows are added and hasOptiBox returns false.
        ArrayList<OrderModel> orders = getArguments().getParcelableArrayList(ORDERS_ARGS);


        // True when any order's deal has a pick-up start; together with the delivery status, it
        // decides which pick-up line each row shows.
        boolean hasOptiBox = hasOptiBox(orders);
        String deliveryStatus = getArguments().getString(DELIVERY_STATUS_ARGS);
        String paymentTime = getArguments().getString(PAYMENT_TIME_ARGS);
        if (orders != null) {
            // Only orders with a deal are counted, so positions start at 1 and skip deal-less
            // orders: for orders [A, no deal, B], B gets position 2.
            int count = 0;
            for (OrderModel order : orders) {
                if (order.deal != null) {
                    count++;

                    // The row is inflated against container without attaching, so container only
                    // supplies layout parameters; the row is added to mOrdersLayout at the end of
                    // the loop.
                    View amountView = inflater.inflate(R.layout.row_validated_item, container, false);
                    final TextView productTextView = amountView.findViewById(R.id.product_name_tv);
                    TextView priceTextView = amountView.findViewById(R.id.price_tv);
                    ImageView detailsImageView = amountView.findViewById(R.id.details_iv);
                    TextView pickUpTextView = amountView.findViewById(R.id.pick_up_information_tv);

                    if (productTextView != null) {
                        productTextView.setText(order.deal.name);
                    }

                    if (priceTextView != null) {
                        // The row price is DealHelper's discounted unit price times the quantity,
                        // with two decimals in the default locale. For example, a final unit price
                        // of 2.5 and quantity 3 give "7.50€", or "7,50€" in a comma-decimal
                        // locale.
                        priceTextView.setText(String.format("%.2f€", (DealHelper.getFinalPrice(order.deal.price.floatValue(), order.deal.discount.floatValue()) * order.quantity.intValue())));
                    }

                    // There are three cases. With no delivery status and some order having a
                    // pick-up start, the row shows the pick-up window or a "now" label. With a
                    // delivery status, it shows a delivery hour. Otherwise the pick-up line is
                    // hidden.
                    if (hasOptiBox && deliveryStatus == null) {
                        final String pickUpStartTime = new DateTime(order.deal.pickUpStart).toString(DateTimeFormat.forPattern("HH:mm"));
                        final String pickUpEndTime = new DateTime(order.deal.pickUpEnd).toString(DateTimeFormat.forPattern("HH:mm"));

                        // A deal without its own pick-up start still gets the "now" label when
                        // another order made hasOptiBox true.
                        if (order.deal.pickUpStart != null) {
                            pickUpTextView.setVisibility(View.VISIBLE);
                            pickUpTextView.setText(Html.fromHtml("<u>" + getString(R.string.bill_recap_pick_up_between_label, pickUpStartTime, pickUpEndTime) + "</u>"));
                        } else {
                            pickUpTextView.setVisibility(View.VISIBLE);
                            pickUpTextView.setText(Html.fromHtml("<u>" + getString(R.string.bill_recap_pick_up_now_label) + "</u>"));
                        }
                    } else if (deliveryStatus != null) {
                        pickUpTextView.setVisibility(View.VISIBLE);
                        // A pick-up start that has passed, or no pick-up start at all, shows the
                        // payment time plus one hour. A future start shows its hour and the hour
                        // after it, both through DateHelper.getHour. For example, a payment at
                        // 12:10 yields the hour of 13:10.
                        if (order.deal.pickUpStart != null) {
                            final DateTime pickUpStartDate = DateHelper.getDateTime(order.deal.pickUpStart);
                            if (pickUpStartDate.isBeforeNow()) {
                                pickUpTextView.setText(Html.fromHtml("<u>" +
                                        getString(R.string.bill_recap_delivery_no_pick_up_label,
                                                DateHelper.getHour(new DateTime(paymentTime).plusHours(1).toString())) + "</u>"));
                            } else {
                                pickUpTextView.setText(Html.fromHtml("<u>" +
                                        getString(R.string.bill_recap_delivery_pick_up_label,
                                                DateHelper.getHour(order.deal.pickUpStart),
                                                DateHelper.getHour(new DateTime(order.deal.pickUpStart).plusHours(1).toString())) + "</u>"));
                            }
                        } else {
                            pickUpTextView.setText(Html.fromHtml("<u>" +
                                    getString(R.string.bill_recap_delivery_no_pick_up_label,
                                            DateHelper.getHour(new DateTime(paymentTime).plusHours(1).toString())) + "</u>"));
                        }
                    } else {
                        pickUpTextView.setVisibility(View.GONE);
                    }

                    // Copied into an effectively final local so the lambda keeps this row's
                    // position and not the later count.
                    final int orderPosition = count;
                    detailsImageView.setOnClickListener(v -> {
                        if (mListener != null) {
                            mListener.onSeedDetailSelected(orderPosition);
                        }
                    });

                    // Rows are appended to one layout in loop order, so the screen order follows
                    // the orders list.
                    mOrdersLayout.addView(amountView);
                }
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mStoreName.setText(getArguments().getString(STORE_NAME_ARGS));

        // newInstance stored it as a Serializable, so it is cast back here. When it is absent, the
        // validation time view keeps its layout text.
        DateTime validationTime = (DateTime) getArguments().getSerializable(DATE_TIME_ARGS);

        if (validationTime != null) {
            mValidationTime.setText(validationTime.toString("HH:mm - dd/MM/yyyy"));
        }

        final ArrayList<OrderModel> orders = getArguments().getParcelableArrayList(ORDERS_ARGS);
        double amount = getArguments().getDouble(AMOUNT_ARGS);
        // The total shows finalPrice; amount is used only for the promo line.
        double finalPrice = getArguments().getDouble(FINAL_PRICE_ARGS, 0);

        mTotalAmount.setText(getString(R.string.amount_with_currency, finalPrice));


        final CodePromoModel codePromoModel = getArguments().getParcelable(CODE_PROMO_ARGS);

        String promoString;

        if (codePromoModel != null) {
            mPromoCodeAmountTextView.setVisibility(View.VISIBLE);
            mPromoCodeTextView.setVisibility(View.VISIBLE);
            // The amount is divided by 100 and formatted with Locale.US so the decimal separator
            // is always a dot: amount 250 shows "-2.50 €".
            promoString = String.format(Locale.US, "-%.2f €", amount / 100);
            mPromoCodeAmountTextView.setText(promoString);
        } else {
            mPromoCodeAmountTextView.setVisibility(View.GONE);
            mPromoCodeTextView.setVisibility(View.GONE);
        }


        final String cartStatus = getArguments().getString(CART_STATUS_ARGS);
        final String cartKey = getArguments().getString(CART_KEY_ARGS);

        // Nothing is set when either value is missing or the status matches none of the five
        // cases, so the layout's defaults remain. PAID reuses the validated explanation, and the
        // two cancel statuses share a title but differ in explanation.
        if (cartStatus != null && cartKey != null) {
            switch (cartStatus) {
                case "VALIDATED":
                    mCartKeyTextView.setText(getString(R.string.bill_recap_validated_status, cartKey));
                    mStatusTextView.setText(R.string.bill_recap_validated);
                    mStatusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.corner_button_round_green));
                    mStatusExplanationTextView.setText(R.string.bill_recap_status_validated_explanation);
                    break;
                case "CANCELED_MERCH":
                    mCartKeyTextView.setText(getString(R.string.bill_recap_cancelled_status, cartKey));
                    mStatusTextView.setText(R.string.bill_recap_cancelled);
                    mStatusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.corner_button_round_orange));
                    mStatusExplanationTextView.setText(R.string.bill_recap_status_cancelled_merchant_explanation);
                    break;
                case "CANCELED_USER":
                    mCartKeyTextView.setText(getString(R.string.bill_recap_cancelled_status, cartKey));
                    mStatusTextView.setText(R.string.bill_recap_cancelled);
                    mStatusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.corner_button_round_orange));
                    mStatusExplanationTextView.setText(R.string.bill_recap_status_cancelled_user_explanation);
                    break;
                case "PAID":
                    mCartKeyTextView.setText(getString(R.string.bill_recap_paid_status, cartKey));
                    mStatusTextView.setText(R.string.bill_recap_paid);
                    mStatusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.corner_button_round_green));
                    mStatusExplanationTextView.setText(R.string.bill_recap_status_validated_explanation);
                    break;
                case "REFUNDED":
                    mCartKeyTextView.setText(getString(R.string.bill_recap_refunded_status, cartKey));
                    mStatusTextView.setText(R.string.bill_recap_refunded);
                    mStatusTextView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.corner_button_round));
                    mStatusExplanationTextView.setText(R.string.bill_recap_status_refunded_explanation);
                    break;
            }
        }

        String deliveryStatus = getArguments().getString(DELIVERY_STATUS_ARGS);
        String deliveryTime = getArguments().getString(DELIVERY_TIME_ARGS);

        // Runs after the cart status block, so a matching delivery status replaces the explanation
        // set there. The first three cases append deliveryTime on a new line; DELIVERED shows only
        // its label.
        if (deliveryStatus != null) {
            switch (deliveryStatus) {
                case "REQUESTED":
                    mStatusExplanationTextView.setText(getString(R.string.bill_recap_delivery_requested) + "\n" + deliveryTime);
                    break;
                case "PLANIFIED":
                    mStatusExplanationTextView.setText(getString(R.string.bill_recap_delivery_planned) + "\n" + deliveryTime);
                    break;
                case "ON_ROAD":
                    mStatusExplanationTextView.setText(getString(R.string.bill_recap_delivery_on_road) + "\n" + deliveryTime);
                    break;
                case "DELIVERED":
                    mStatusExplanationTextView.setText(R.string.bill_recap_delivery_delivered);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
        mListener = null;
    }

    public void setListener(BillRecapFragmentInterface listener) {
        mListener = listener;
    }

    /**
     * Returns true at the first order whose deal has a pick-up start. A null list, null orders and
     * orders without a deal all leave the result false.
     */
    private boolean hasOptiBox(final List<OrderModel> orders) {
        if (orders == null) {
            return false;
        }

        for (OrderModel order : orders) {
            if (order != null && order.deal != null) {
                if (order.deal.pickUpStart != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Implemented by the host; receives the 1-based row position counted in onCreateView.
     */
    public interface BillRecapFragmentInterface {
        void onSeedDetailSelected(final int position);
    }

}
