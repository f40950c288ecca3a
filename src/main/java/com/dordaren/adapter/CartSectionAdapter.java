/*
 * Drives a sectioned cart list from a shared list of section models: each section is one store's
 * cart, with a header, one row per order and a footer. Footer buttons forward confirm, cancel,
 * pay, validate and view requests to a listener by section index. The caller reports outcomes back
 * through the public methods at the end, which change the list and refresh the whole adapter.
 * Editing has two steps. The footer's edit button puts one section into edit mode, where item rows
 * change quantities or move orders into a shared deleted-orders list, and validate then hands that
 * list to saveUpdate. While a section is being edited, every other section fades to 10% opacity.
 */
package com.dordaren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordaren.Application;
import com.dordaren.consumer.R;
import com.dordaren.holder.cartviewholders.CartSectionFooterViewHolder;
import com.dordaren.holder.cartviewholders.CartSectionHeaderViewHolder;
import com.dordaren.holder.cartviewholders.CartSectionItemsViewHolder;
import com.dordaren.network.Mixpanel;
import com.dordaren.rest.models.CodePromoModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.ReservationStatusHistoryModel;
import com.dordaren.rest.models.SectionModel;
import com.dordaren.util.DateHelper;
import com.dordaren.util.DealHelper;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class CartSectionAdapter extends
        SectionedRecyclerViewAdapter<CartSectionHeaderViewHolder, CartSectionItemsViewHolder, CartSectionFooterViewHolder>
{
    /**
     * Event name sent to tracking each time a footer's edit button is pressed.
     */
    private static final String TRACK_ACTION_EDIT_CART = "A - Edit cart";

    @SuppressWarnings("unused")
    private static final String TAG = CartSectionAdapter.class.getSimpleName();

    private Context mContext;
    private List<SectionModel> mSections;
    private CartApiCallListener mListener;
    /**
     * True while one section is in edit mode. It stops another section from entering edit mode and
     * drives the fading in applyCartEditionEffect.
     */
    private boolean isEditingCart = false;
    /**
     * Orders removed during the current edit, each with its quantity set to 0. It is cleared when
     * an edit starts, when it is cancelled and after a successful update. The same list instance
     * is handed to saveUpdate.
     */
    private final List<OrderModel> mDeletedOrders = new ArrayList<OrderModel>();

    /**
     * Requests raised from footer buttons, each identified by section index.
     * updateVisibility(false) is sent once the last section has been removed.
     */
    public interface CartApiCallListener
    {

        void confirmSection(int section);

        void cancelSection(int section);

        void paySection(int section);

        void validateSection(int section);

        void viewSection(int section);

        /**
         * Receives the section index and the shared deleted-orders list when an edit is validated.
         */
        void saveUpdate(int section, List<OrderModel> deletedOrders);

        void updateVisibility(boolean isVisible);
    }

    public CartSectionAdapter(Context context, List<SectionModel> sections, CartApiCallListener listener)
    {
        this.mContext = context;
        this.mSections = sections;
        this.mListener = listener;
    }

    /**
     * Inflates with the adapter's own context rather than the parent's.
     */
    protected LayoutInflater getLayoutInflater()
    {
        return LayoutInflater.from(mContext);
    }

    @Override
    protected CartSectionHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType)
    {
        View view = getLayoutInflater().inflate(R.layout.cart_section_header_layout, parent, false);
        return new CartSectionHeaderViewHolder(view, mContext);
    }

    @Override
    protected CartSectionItemsViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = getLayoutInflater().inflate(R.layout.cart_item, parent, false);
        return new CartSectionItemsViewHolder(view);
    }

    @Override
    protected CartSectionFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType)
    {
        View view = getLayoutInflater().inflate(R.layout.cart_section_footer, parent, false);
        return new CartSectionFooterViewHolder(view);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(final CartSectionHeaderViewHolder holder, final int section)
    {
        // Sets the text only when the index is inside the list. The fade is still applied, so the
        // header's opacity matches the edit state either way.
        if (isSectionAvailable(section)){
            holder.setStoreName(mSections.get(section).storeName, mSections.get(section).cart.status.current);
        }
        applyCartEditionEffect(section, holder.getBaseLayout());
    }

    @Override
    protected void onBindItemViewHolder(final CartSectionItemsViewHolder holder, final int section, final int position)
    {
        if (isSectionAvailable(section))
        {
            final SectionModel sectionModel = mSections.get(section);
            // Returns early when the section has no orders list or no entry at this position.
            if (sectionModel.orders == null || sectionModel.orders.size() <= position)
            {
                return;
            }

            // Computed across the whole section, so every row of a section gets the same pick-up
            // flag.
            boolean hasPickUp = hasPickUp(sectionModel.orders);

            final OrderModel order = sectionModel.orders.get(position);
            if (order == null || order.deal == null)
                return;

            // The deal's remaining stock caps onAddClicked. Both values are captured at bind time,
            // so the plus and minus buttons use what the last bind saw.
            final int quantity = DealHelper.getRemaining(order.deal);
            final boolean available = DealHelper.isAvailable(order.deal);
            // Delivery status is optional on the cart; null is passed on when it is absent.
            final String cartDeliveryStatus = sectionModel.cart.deliveryStatus != null ? sectionModel.cart.deliveryStatus.current : null;
            final String cartDeliveryTime = getDeliveryTime(sectionModel);
            final boolean hasDelivery = sectionModel.delivery != null && sectionModel.delivery.hasDelivery ;

            holder.init(mContext, order, hasPickUp, hasDelivery, sectionModel.cart.status.current, cartDeliveryStatus,
                    cartDeliveryTime, new CartSectionItemsViewHolder.CartSectionItemsViewHolderInterface()
                    {
                        @Override
                        public void onDeleteClicked()
                        {
                            // Checks the bounds again because the list may have shrunk since this
                            // row was bound. position is the index captured at bind time, and the
                            // full refresh afterwards rebinds every row with its new index.
                            if (mSections.size() > section && mSections.get(section).orders.size() > position)
                            {
                                // The removed order is kept in the deleted list with quantity 0
                                // before it is taken out of the section.
                                mDeletedOrders.add(mSections.get(section).orders.get(position));
                                mDeletedOrders.get(mDeletedOrders.size() - 1).quantity = 0;
                                mSections.get(section).orders.remove(position);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public int onRemoveClicked()
                        {
                            // Returns 0 for an unavailable deal and leaves its quantity alone.
                            // Otherwise it decrements but never below 1: 2 becomes 1, and 1 stays
                            // 1. It returns the new quantity.
                            if (!available) return 0;

                            if (order.quantity > 1)
                                order.quantity--;
                            return order.quantity;
                        }

                        @Override
                        public int onAddClicked()
                        {
                            if (!available) return 0;

                            // Increments only while the quantity is below the remaining stock.
                            // With remaining 3 and quantity 2, a press gives 3. The next press
                            // shows a toast with the limit 3 and returns 3 unchanged.
                            if (quantity - order.quantity > 0)
                                order.quantity++;
                            else
                                Application.makeToast(mContext.getString(R.string.cart_max_qte_reached, quantity));

                            return order.quantity;
                        }
                    });

            // Applied after init so the row's opacity follows the current edit state, including on
            // a recycled view.
            applyCartEditionEffect(section, holder.getBaseLayout());

            // Each row mirrors its section's edit flag on every bind, so a recycled holder
            // switches to the right mode.
            if (sectionModel.isEditing()){
                holder.enterEditMode();
            } else {
                holder.exitEditMode();
            }
        }
    }

    @Override
    protected boolean hasFooterInSection(int section)
    {
        // Every section gets a footer, including one with no orders.
        return true;
    }

    @Override
    protected void onBindSectionFooterViewHolder(final CartSectionFooterViewHolder holder, final int section)
    {
        // These defaults let the footer bind even when the section index is out of range: amount
        // 0, no promo and a null section model.
        CodePromoModel promoModel = null;
        SectionModel tmpSectionModel = null;
        float amount = 0;
        double promoAmount = 0;
        if (isSectionAvailable(section))
        {
            tmpSectionModel = mSections.get(section);
            // Only the cart's first promo code and its amount are shown.
            if (tmpSectionModel.cart.codesPromo != null && tmpSectionModel.cart.codesPromo.size() > 0){
                promoModel = tmpSectionModel.cart.codesPromo.get(0).codePromo;
                promoAmount = tmpSectionModel.cart.codesPromo.get(0).amount;
            }
            // The subtotal is shown only while the section still has orders. Otherwise 0 is
            // displayed, for example after every order has been deleted during an edit.
            if (tmpSectionModel.orders != null && tmpSectionModel.orders.size() > 0)
            {
                amount = tmpSectionModel.cart.subTotal;
            }
        }

        holder.init(mContext.getString(R.string.amount_with_currency, amount),
                promoModel,
                promoAmount,
                tmpSectionModel,
                new CartSectionFooterViewHolder.CartSectionFooterButtonsListener()
                {
                    @Override
                    public void onValidateClicked()
                    {
                        if (isSectionAvailable(section))
                        {
                            // In edit mode, validate means save: it leaves edit mode and passes
                            // the deleted orders to saveUpdate, and that list is cleared later in
                            // updateSectionSuccess. Outside edit mode it asks the listener to
                            // validate the section.
                            if (mSections.get(section).isEditing())
                            {
                                mSections.get(section).setEditing(false);
                                isEditingCart = false;
                                holder.exitEditMode();
                                mListener.saveUpdate(section, mDeletedOrders);
                            }
                            else
                            {
                                mListener.validateSection(section);
                            }
                        }
                    }

                    @Override
                    public void onEditClicked()
                    {
                        Mixpanel.sendTracking(TRACK_ACTION_EDIT_CART, null);

                        if (mSections.size() > section)
                        {
                            // Pressing edit again on the section being edited cancels the edit.
                            // The section's reset() runs, the deleted list is emptied and edit
                            // mode ends.
                            if (mSections.get(section).isEditing())
                            {
                                mSections.get(section).reset();
                                mDeletedOrders.clear();
                                mSections.get(section).setEditing(false);
                                holder.exitEditMode();
                                isEditingCart = false;
                            }
                            else
                            {
                                // Only one section can be edited at a time. A press on another
                                // section during an edit returns before the refresh, so nothing
                                // changes.
                                if (isEditingCart)
                                    return;
                                mDeletedOrders.clear();
                                mSections.get(section).setEditing(true);
                                holder.enterEditMode();
                                isEditingCart = true;
                            }
                        }
                        // A full refresh makes every header, row and footer rerun
                        // applyCartEditionEffect with the new edit state.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onConfirmClicked()
                    {
                        if (isSectionAvailable(section) && mListener != null)
                            mListener.confirmSection(section);
                    }

                    @Override
                    public void onCancelClicked()
                    {
                        if (isSectionAvailable(section) && mListener != null)
                            mListener.cancelSection(section);
                    }

                    @Override
                    public void onViewClicked()
                    {
                        if (isSectionAvailable(section) && mListener != null)
                            mListener.viewSection(section);
                    }

                    @Override
                    public void onPayClicked()
                    {
                        if (isSectionAvailable(section) && mListener != null)
                            mListener.paySection(section);
                    }
                });

        applyCartEditionEffect(section, holder.getBaseLayout());
    }

    @Override
    protected int getSectionCount()
    {
        // A null list counts as zero sections.
        return mSections != null ? mSections.size() : 0;
    }

    @Override
    protected int getItemCountForSection(int section)
    {
        if (mSections != null && mSections.size() > section && mSections.get(section).orders != null)
        {
            return mSections.get(section).orders.size();
        }
        return 0;
    }

    private boolean isSectionAvailable(int position)
    {
        return mSections != null
                && mSections.size() > position;
    }

    /**
     * Returns true at the first order whose deal has a pick-up start. Null orders and null deals
     * are skipped, and a null or empty list gives false.
     */
    private boolean hasPickUp(List<OrderModel> orders)
    {
        if (orders == null)
            return false;
        for (OrderModel orderModel : orders)
        {
            if (orderModel == null || orderModel.deal == null ||  orderModel.deal.pickUpStart == null)
                continue;
            return true;
        }
        return false;
    }

    /**
     * Builds the delivery-time text for a section. It keeps the pick-up start of the deal with the
     * latest pick-up end, and the time of the last PAID entry in the status history. If that
     * pick-up start is still ahead, the text shows the start and one hour after it. Otherwise, or
     * when no deal has a pick-up end, it shows the paid time plus one hour, or now plus one hour
     * if there is no paid entry. Example: a latest end of 14:00 with a start of 13:00 still ahead
     * gives 13:00 and 14:00.
     */
    private String getDeliveryTime(SectionModel sectionModel)
    {
        DateTime lastPickUpTime = null;
        DateTime lastPickUpEnd = null;
        DateTime paidTime = null;
        for (OrderModel order : sectionModel.orders){
            if (order.deal.pickUpEnd != null){
                DateTime pickupStart  = DateHelper.getDateTime(order.deal.pickUpStart);
                DateTime pickupEnd  = DateHelper.getDateTime(order.deal.pickUpEnd);

                // Only a strictly later end replaces the kept pair, so on a tie the earlier order
                // in the list wins.
                if (lastPickUpEnd == null || pickupEnd.isAfter(lastPickUpEnd)){
                    lastPickUpTime = pickupStart;
                    lastPickUpEnd = pickupEnd;
                }
            }
        }

        for (ReservationStatusHistoryModel history : sectionModel.cart.status.history)
        {
            // Each later match overwrites the one before it, so the last PAID entry in history
            // order is used.
            if (history.status.equals("PAID"))
            {
                paidTime = new DateTime(history.changedAt);
            }
        }

        if (lastPickUpEnd != null){
            if (lastPickUpTime.isBeforeNow())
            {
                if (paidTime != null)
                {
                    return mContext.getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(paidTime.plusHours(1).toString()));
                }
                else
                {
                    return mContext.getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(DateTime.now().plusHours(1).toString()));
                }
            }
            else
            {
                return mContext.getString(R.string.cart_delivery_pickup_text, DateHelper.getHour(lastPickUpTime.toString()), DateHelper.getHour(lastPickUpTime.plusHours(1).toString()));
            }
        }
        else
        {
            if (paidTime != null)
            {
                return mContext.getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(paidTime.plusHours(1).toString()));
            }
            else
            {
                return mContext.getString(R.string.cart_delivery_no_pickup_text, DateHelper.getHour(DateTime.now().plusHours(1).toString()));
            }
        }
    }

    /**
     * During a cart edit, fades the view to full opacity for the section being edited and to 0.1
     * for every other section, over 500 ms. An out-of-range section is left unchanged during an
     * edit. With no edit active, it restores full opacity. The alpha checks avoid starting an
     * animation when the view is already at its target.
     */
    private void applyCartEditionEffect(int sectionPosition, View view)
    {
        if (isEditingCart)
        {
            if (isSectionAvailable(sectionPosition))
            {
                if (mSections.get(sectionPosition).isEditing())
                {
                    if (view.getAlpha() < 1)
                    {
                        view.animate()
                                .alpha(1)
                                .setDuration(500)
                                .start();

                    }
                }
                else
                {
                    if (view.getAlpha() > .1f)
                    {
                        view.animate()
                                .alpha(0.1f)
                                .setDuration(500)
                                .start();
                    }
                }
            }
        }
        else
        {
            if (view.getAlpha() < 1)
            {
                view.animate()
                        .alpha(1)
                        .setDuration(500)
                        .start();
            }
        }
    }

    public void validateSectionSuccess(int sectionPosition)
    {

    }

    public void validateSectionFailed(int sectionPosition)
    {

    }

    /**
     * After a saved edit, leaves edit mode and empties the deleted-orders list. It removes the
     * section when its isEmpty() reports true, and asks the listener to hide the list once no
     * sections remain.
     */
    public void updateSectionSuccess(int sectionPosition)
    {
        if (isSectionAvailable(sectionPosition))
        {
            mSections.get(sectionPosition).setEditing(false);
            isEditingCart = false;
            mDeletedOrders.clear();
            if (mSections.get(sectionPosition).isEmpty()){
                mSections.remove(sectionPosition);
            }
            if (mSections.size() == 0){
                mListener.updateVisibility(false);
            }
            notifyDataSetChanged();
        }
    }

    public void updateSectionFailed(int sectionPosition)
    {

    }

    /**
     * Removes the cancelled section, so every later section moves down one index; the full refresh
     * rebinds them with the new indices.
     */
    public void cancelSectionSuccess(int sectionPosition)
    {
        if (isSectionAvailable(sectionPosition))
        {
            mSections.remove(sectionPosition);
            if (mSections.size() == 0){
                mListener.updateVisibility(false);
            }
            notifyDataSetChanged();
        }
    }

    public void paySectionSuccess(int sectionPosition)
    {
        if (isSectionAvailable(sectionPosition)){

            // Marks the cart as paid in memory, so headers, rows and footers rebind with the new
            // status without a reload.
            mSections.get(sectionPosition).cart.status.current = "PAID";

            notifyDataSetChanged();
        }
    }
}
