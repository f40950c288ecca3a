/*
 * Binds one cart line item to its row: product picture, name, total price, remaining time,
 * quantity, edit buttons and a pickup or delivery information label. A caller builds the holder
 * from an inflated row view, then calls init for each order. init runs the image, text, listener,
 * availability and label steps in that order, each reading the OrderModel and the cart-level
 * values passed in. Deletion and quantity changes are forwarded to the
 * CartSectionItemsViewHolderInterface, and the counts it returns are written straight into the
 * quantity text. enterEditMode and exitEditMode show or hide the row's edit controls.
 */
package com.dordaren.holder.cartviewholders;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.consumer.R;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.util.CircleImageView;
import com.dordaren.util.DealHelper;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class CartSectionItemsViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Root of the row: it is dimmed for unavailable deals, and getBaseLayout hands it out so its
     * context can load the label strings.
     */
    @BindView(R.id.main_layout_cart_item)View mMainLayout;
    @BindView(R.id.infos_layout)LinearLayout mInfosLinearLayout;
    @BindView(R.id.edit_layout)PercentRelativeLayout mEditLinearLayout;

    @BindView(R.id.image_deal_cart_item)CircleImageView mProductImageView;
    @BindView(R.id.quantity_cart)TextView mQuantityIlmageView;
    @BindView(R.id.name_deal_cart_item)TextView mNameImageView;
    @BindView(R.id.price_total_cart_item)TextView mPriceImageView;
    @BindView(R.id.remaining_time_cart_item)TextView mRemainingTimeImageView;

    @BindView(R.id.delete_button)ImageButton mDeleteDealImageButton;
    @BindView(R.id.minus_button)ImageButton mRemoveImageButton;
    @BindView(R.id.add_button)ImageButton mAddImageButton;
    @BindView(R.id.pick_up_information_tv) TextView mPickUpInfoTextView;

    /**
     * Opacity applied to the whole row when the deal can no longer be bought.
     */
    private final float LOW_ALPHA = (float)0.3;

    public CartSectionItemsViewHolder(View view)
    {
        super(view);
        // Fills every @BindView field from the row view, so it must run before init touches any of
        // them.
        ButterKnife.bind(this,view);
    }

    /**
     * onRemoveClicked and onAddClicked must return the new quantity, because the holder shows that
     * number as is.
     */
    public interface CartSectionItemsViewHolderInterface
    {
        void onDeleteClicked();
        int onRemoveClicked();
        int onAddClicked();
    }

    /**
     * Every visual property set here is also reset here, since RecyclerView reuses a holder for
     * other orders.
     */
    public void init(Context context,OrderModel order, boolean storePickupEnabled,boolean storeDeliveriesEnabled,String cartStatus, String cartDeliveryStatus,String readyForPickUpAt, CartSectionItemsViewHolder.CartSectionItemsViewHolderInterface listener)
    {
        setImage(order);
        setTexts(context,order);
        setListeners(listener);
        setAvailability(order,cartStatus);
        setInformationLabel(order,storePickupEnabled,storeDeliveriesEnabled,cartDeliveryStatus, readyForPickUpAt, cartStatus);
    }

    private void setImage(OrderModel order)
    {
        // Loads the picture only when the deal has a non-empty URL.
        if(!TextUtils.isEmpty(order.deal.picture))
        {
            // image
            Picasso.with(this.itemView.getContext()).load(order.deal.picture).into(mProductImageView);
        }
        else
        {
            // Cancelling any pending Picasso load keeps an image requested for the row's previous
            // order from landing here after the drawable is cleared.
            Picasso.with(this.itemView.getContext()).cancelRequest(mProductImageView);
            mProductImageView.setImageDrawable(null);
        }
    }

    /**
     * The price is the DealHelper final price times the quantity, formatted with two decimals and
     * Locale.US, so the separator is always a dot; if the final price were 4.5 and the quantity 3,
     * the row shows 13.50.
     */
    private void setTexts(Context context, OrderModel order)
    {
        // name
        mNameImageView.setText(order.deal.name);

        // price
        String price = String.format(Locale.US,"%.2f",Float.valueOf(DealHelper.getFinalPrice(order.deal.price.floatValue(),order.deal.discount.floatValue())*order.quantity.intValue()));
        mPriceImageView.setText(price);
        // Remaining time
        String time = DealHelper.getRemainingTime(context,order.deal);
        mRemainingTimeImageView.setText(time);

        // quantity
        mQuantityIlmageView.setText(String.valueOf(order.quantity));
    }

    private void setListeners(CartSectionItemsViewHolderInterface listener)
    {
        if(listener != null)
        {
            // Listeners are attached only when a listener is given.
            mDeleteDealImageButton.setOnClickListener(view ->
                    listener.onDeleteClicked());

            // The minus and plus buttons replace the quantity text with whatever count the
            // listener returns.
            mRemoveImageButton.setOnClickListener(view ->
                    mQuantityIlmageView.setText(String.valueOf(listener.onRemoveClicked())));

            mAddImageButton.setOnClickListener(view ->
                    mQuantityIlmageView.setText(String.valueOf(listener.onAddClicked())));

        }
    }

    private void setAvailability(OrderModel order, String cartStatus)
    {
        boolean isDealAvailable =  DealHelper.isAvailable(order.deal);
        // An OPTIBOX deal is never struck through, whatever its availability.
        boolean isOptiBox = order.deal.type != null && order.deal.type.equals("OPTIBOX");

        // The row is dimmed and struck through only when the deal is unavailable, the cart is not
        // PAID and the deal is not OPTIBOX.
        if (!isDealAvailable && !(cartStatus != null && cartStatus.equals("PAID"))
               && !isOptiBox) {

            mNameImageView.getPaint().setStrikeThruText(true);
            mPriceImageView.getPaint().setStrikeThruText(true);

            mMainLayout.setAlpha(LOW_ALPHA);
        }
        else
        {
            // Full opacity and no strike-through, undoing any earlier dimming on a reused row.
            mMainLayout.setAlpha(1);
            mNameImageView.getPaint().setStrikeThruText(false);
            mPriceImageView.getPaint().setStrikeThruText(false);
        }
    }

    private void setInformationLabel(OrderModel order, boolean storePickupEnabled,boolean storeDeliveriesEnabled,String cartDeliveryStatus ,String readyForPickUpAt, String cartStatus){
        // The pattern prints hours, a literal h, then minutes, so 14:05 becomes 14h05.
        String dealHourPickupStartAt = new DateTime(order.deal.pickUpStart).toString(DateTimeFormat.forPattern("HH'h'mm"));
        String dealHourPickupEndAt = new DateTime(order.deal.pickUpEnd).toString(DateTimeFormat.forPattern("HH'h'mm"));
        // A deal with a pickup start time gets the time-window label; one without gets the
        // pickup-now label.
        Boolean dealNotNow = (order.deal != null) && (order.deal.pickUpStart != null);


        // A delivery status takes precedence over all pickup labels, even when store pickup is
        // off.
        if (cartDeliveryStatus != null){
            mPickUpInfoTextView.setVisibility(View.VISIBLE);
            mPickUpInfoTextView.setText(Html.fromHtml("<u>"+getDeliveryStatusText(cartDeliveryStatus,readyForPickUpAt)+"</u>"));
        } else {
            if (storePickupEnabled){
                if (dealNotNow) {
                    mPickUpInfoTextView.setVisibility(View.VISIBLE);
                    // The with-delivery label is used only when the store delivers and the cart is
                    // still PENDING.
                    if (storeDeliveriesEnabled && cartStatus != null && cartStatus.equals("PENDING")){
                        mPickUpInfoTextView.setText(Html.fromHtml("<u>"+getBaseLayout().getContext().getString(R.string.cart_pickup_between_with_delivery_label, dealHourPickupStartAt, dealHourPickupEndAt)+"</u>"));
                    } else {
                        mPickUpInfoTextView.setText(Html.fromHtml("<u>"+getBaseLayout().getContext().getString(R.string.cart_pick_up_between_label, dealHourPickupStartAt, dealHourPickupEndAt)+"</u>"));
                    }
                }else {
                    mPickUpInfoTextView.setVisibility(View.VISIBLE);
                    if (storeDeliveriesEnabled && cartStatus != null && cartStatus.equals("PENDING")){
                        mPickUpInfoTextView.setText(Html.fromHtml("<u>"+getBaseLayout().getContext().getString(R.string.cart_pickup_now_with_delivery_label)+"</u>"));
                    } else {
                        mPickUpInfoTextView.setText(Html.fromHtml("<u>"+getBaseLayout().getContext().getString(R.string.cart_pick_up_now_label)+"</u>"));
                    }
                }
            } else {
                // Without a delivery status or store pickup, the label is hidden.
                mPickUpInfoTextView.setVisibility(View.GONE);
            }
        }
    }

    private String getDeliveryStatusText(String cartDeliveryStatus, String readyForPickUpAt){
        // The strings are HTML, so the br tag becomes a line break when the caller passes them
        // through Html.fromHtml.
        switch (cartDeliveryStatus){
            case "REQUESTED":
                return getBaseLayout().getContext().getString(R.string.cart_delivery_requested)+"<br>"+readyForPickUpAt;
            case "PLANIFIED":
                return getBaseLayout().getContext().getString(R.string.cart_delivery_planned)+"<br>"+readyForPickUpAt;
            case "ON_ROAD":
                return getBaseLayout().getContext().getString(R.string.cart_delivery_on_road)+"<br>"+readyForPickUpAt;
            // DELIVERED is the only known status shown without readyForPickUpAt.
            case "DELIVERED":
                return getBaseLayout().getContext().getString(R.string.cart_delivery_delivered);
            // Any other status yields an empty string, and the caller still shows the label,
            // underlined but empty.
            default:
                return "";
        }

    }

    public View getBaseLayout()
    {
        return mMainLayout;
    }

    /**
     * Shows the delete, minus and plus controls; exitEditMode hides them with GONE so they take no
     * space.
     */
    public void enterEditMode()
    {
        mEditLinearLayout.setVisibility(View.VISIBLE);
    }

    public void exitEditMode()
    {
        mEditLinearLayout.setVisibility(View.GONE);
    }
}
