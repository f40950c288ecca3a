/*
 * Shows a list of DealModel rows in a RecyclerView through a swipe-capable adapter, inflating one
 * caller-chosen layout for every row. onBindViewHolder fills the name, the struck-through original
 * price, the discount percent, the discounted price, the quantity and the picture. When the layout
 * has them, it also fills the time left, the hour range and the recurrence, then calls
 * checkVisibility to set a badge depending on whether the deal is past, running or not yet
 * started. The list given to setDealsModel is shared with the holders' click handlers, which pass
 * the clicked deal and its position to the OnClickBottomWraper listener. setDealsModel must be
 * called before the RecyclerView asks for the item count.
 */
package com.dordaren.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.dordaren.consumer.R;
import com.dordaren.rest.models.DealModel;
import com.dordaren.util.DateHelper;
import com.dordaren.util.enums.Recurence;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class PromoAdapter extends RecyclerSwipeAdapter<PromoAdapter.DealViewHolder> {

    private List<DealModel> dealsModel;
    private OnClickBottomWraper listener;
    /**
     * Layout resource inflated for every row. Which optional holder views exist, and so which
     * fields get filled, depends on it.
     */
    int layoutToInflate;
    private TimeZone tz;

    /**
     * Parent from the latest onCreateViewHolder. checkVisibility uses it to reach resources, and a
     * holder is always created before it is bound.
     */
    private ViewGroup mViewGroup;

    public PromoAdapter(int layout, OnClickBottomWraper l) {
        listener = l;
        layoutToInflate = layout;
        tz = Calendar.getInstance().getTimeZone();
    }

    /**
     * Stores the caller's list by reference. Neither this method nor removeItem notifies the
     * RecyclerView of the change.
     */
    public void setDealsModel(List<DealModel> dealsModel){
        this.dealsModel = dealsModel;
    }

    /**
     * A position equal to or beyond the list size is ignored instead of throwing.
     */
    public void removeItem(int position){
        if (this.dealsModel != null && this.dealsModel.size() > position){
            this.dealsModel.remove(position);
        }
    }

    public DealModel getDealByPosition(int pos){
        return this.dealsModel.get(pos);
    }

    @Override
    public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mViewGroup = parent;
        return new DealViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layoutToInflate,parent,false));
    }

    @Override
    public void onBindViewHolder(DealViewHolder holder, int position) {
        Resources resources = holder.itemView.getResources();

        DealModel dealModel = this.dealsModel.get(position);

        holder.nameDeal.setText(dealModel.name);
        // Two decimals plus the R.string.devise suffix, using the default locale, so the decimal
        // separator follows the device.
        holder.priceDeal.setText(String.format("%.2f%s", dealModel.price,resources.getString(R.string.devise)));

        // discount is a fraction: 0.25 gives 25 and shows "25%", and 0.333 rounds to 33.
        int percent = Math.round(dealModel.discount * 100.0f);
        holder.percent.setText(percent + "%");

        // Example: price 12.00 with discount 0.25 gives 12 − 3 = 9.00.
        float priceAfterDiscount = dealModel.price - (dealModel.discount * dealModel.price);
        holder.discountedPriceDeal.setText(String.format("%.2f%s", priceAfterDiscount,resources.getString(R.string.devise)));

        // set quantity
        if (dealModel.remaining == null){
            // When remaining is null, layouts without a recurrence view show no_one_left.
            // Recurring layouts show the full quantity instead, printed with no decimals, so 5.0
            // becomes "5".
            if (holder.recurence == null){
                holder.quantityDeal.setText(resources.getString(R.string.no_one_left));
            } else {
                holder.quantityDeal.setText(String.format(Locale.US, "%.0f %s", dealModel.quantity, resources.getString(R.string.time_remaining_male)));
            }
        } else {
            // A non-null remaining always takes precedence over quantity.
            holder.quantityDeal.setText(String.format(Locale.US, "%.0f %s", dealModel.remaining, resources.getString(R.string.time_remaining_male)));
        }

        Picasso.with(holder.imageDeal.getContext())
                .load(dealModel.picture).into(holder.imageDeal);

        if (holder.cardView != null){
            // Stops CardView from adding extra padding to keep content clear of its rounded
            // corners.
            holder.cardView.setPreventCornerOverlap(false);
        }

        // This raw tag is overwritten by the resource text set further down in this method.
        if (holder.recurence != null) holder.recurence.setText(dealModel.typeRecurence);

        if (holder.timeDeal != null){
            // Time left until expireAt, formatted by getDisplayDate.
            holder.timeDeal.setText(getDisplayDate(resources, dealModel.expireAt));
        }

        if (holder.timeRecurence != null){
            // Start and expiry hours joined with " à ".
            holder.timeRecurence.setText(
                    DateHelper.getHour(dealModel.startAt)
                            + " \u00e0 "
                            + DateHelper.getHour(dealModel.expireAt)
            );
        }

        if (holder.recurence != null){
            holder.recurence.setText(Recurence.getRecurenceFromTag(dealModel.typeRecurence).StringResRecurence);
        }

        // update visibility status
        checkVisibility(holder, dealModel);

    }

    /**
     * A deal is current only when it started strictly before now and expires strictly after now.
     * It is previous once its expiry has passed, and any other deal, including one not yet
     * started, gets no badge. A previous deal with a views count shows that count and the visible
     * icon. A current deal shows the invisible text and icon when remaining is null or at most
     * zero, and the visible ones otherwise.
     */
    private void checkVisibility(DealViewHolder holder, DealModel dealModel){
        DateTime dealStartTime = new DateTime(dealModel.startAt);
        DateTime dealExpireTime = new DateTime(dealModel.expireAt);

        boolean isCurrentDeal = false;
        if (dealExpireTime.isAfterNow() && dealStartTime.isBeforeNow()) {
            isCurrentDeal = true;
        }

        boolean isPreviousDeal = dealExpireTime.isBeforeNow();

        // All three badge views must exist. Otherwise the layout has no badge and nothing is
        // changed.
        if (holder.dealVisibleTextView != null &&  holder.dealVisibleImageView != null && holder.dealInvisibleImageView != null) {
            if (isPreviousDeal) {
                if (dealModel.views != null) {
                    holder.dealVisibleTextView.setText(mViewGroup.getResources().getString(R.string.previous_deal_views_number, dealModel.views));
                    holder.dealVisibleTextView.setVisibility(View.VISIBLE);
                    holder.dealVisibleImageView.setVisibility(View.VISIBLE);
                    holder.dealInvisibleImageView.setVisibility(View.GONE);
                }
                else {
                    holder.dealVisibleTextView.setVisibility(View.GONE);
                    holder.dealVisibleImageView.setVisibility(View.GONE);
                    holder.dealInvisibleImageView.setVisibility(View.GONE);
                }
            } else if (!isCurrentDeal) {
                holder.dealVisibleTextView.setVisibility(View.GONE);
                holder.dealVisibleImageView.setVisibility(View.GONE);
                holder.dealInvisibleImageView.setVisibility(View.GONE);
            } else {
                // A current deal with no stock left is reported as invisible.
                if (dealModel.remaining == null || dealModel.remaining <= 0) {
                    holder.dealVisibleTextView.setText(R.string.current_deal_invisible);
                    holder.dealVisibleTextView.setVisibility(View.VISIBLE);
                    holder.dealVisibleImageView.setVisibility(View.GONE);
                    holder.dealInvisibleImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.dealVisibleTextView.setText(R.string.current_deal_visible);
                    holder.dealVisibleTextView.setVisibility(View.VISIBLE);
                    holder.dealVisibleImageView.setVisibility(View.VISIBLE);
                    holder.dealInvisibleImageView.setVisibility(View.GONE);
                }
            }
        }

    }

    // Remaining time until the given date, e.g. "1j2h05", or "Error" when it can't be computed
    private static String getDisplayDate(Resources res, String stringDate) {

        // Null or empty input returns "Error" before any parsing. An unparseable date also ends as
        // "Error", through the catch below.
        if (TextUtils.isEmpty(stringDate)) return "Error";
        String s = "Error";
        try {
            DateTime dateTime = new DateTime(stringDate);
            DateTime now = DateTime.now();

            // Joda counts whole units and truncates. For 1 day 2 h 5 min left, this gives days 1,
            // hours 26 % 24 = 2 and 1565 total minutes, so minutes are 5 and the text is "1j2h05"
            // plus the suffix.
            int dayRemaining = Days.daysBetween(now, dateTime).getDays();
            int hoursRemaining = Hours.hoursBetween(now, dateTime).getHours() % 24;
            int totalMinutesRemaining = Minutes.minutesBetween(now, dateTime).getMinutes();
            int minuteRemaining = totalMinutesRemaining % 60;

            String display = "";
            if (dayRemaining > 0){
                display = display + dayRemaining + "j";
            }

            // A zero hour part is dropped, so 45 minutes left shows as "45" plus the suffix.
            if (hoursRemaining > 0){
                display = display + hoursRemaining + "h";
            }

            // Minutes are always padded to two digits, so 5 becomes "05".
            display += minuteRemaining > 9 ? minuteRemaining : "0" + minuteRemaining;

            display = display + " " + res.getString(R.string.time_remaining_male);

            // Applies in the last minute too, where totalMinutesRemaining truncates to 0, so
            // deal_gone replaces the whole text.
            if (totalMinutesRemaining <= 0){
                display = res.getString(R.string.deal_gone);
            }
            s = display;
        }

        catch (Exception e) {

            // s keeps "Error" when parsing or formatting throws.
            e.printStackTrace();
        }

        return s;
    }

    @Override
    public int getItemCount() {
        return dealsModel.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id for RecyclerSwipeAdapter.
        return R.id.swipe_layout;
    }

    /**
     * An inner class, so its click handlers read the adapter's current dealsModel and listener.
     */
    public class DealViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name_deal)
        TextView nameDeal;
        @BindView(R.id.price_deal)
        TextView priceDeal;
        @BindView(R.id.dicounted_price_deal)
        TextView discountedPriceDeal;

        @BindView(R.id.percent)
        TextView percent;

        @Nullable
        @BindView(R.id.time_deal)
        TextView timeDeal;

        @Nullable
        @BindView(R.id.time_recurence_deal)
        TextView timeRecurence;

        @Nullable
        @BindView(R.id.number_recurence)
        TextView recurence;

        @BindView(R.id.image_deal)
        ImageView imageDeal;
        @BindView(R.id.quantity_deal)
        TextView quantityDeal;

        @Nullable
        @BindView(R.id.deal_visible_iv)
        ImageView dealVisibleImageView;

        @Nullable
        @BindView(R.id.deal_invisible_iv)
        ImageView dealInvisibleImageView;

        @Nullable
        @BindView(R.id.deal_visible_tv)
        TextView dealVisibleTextView;

        @Nullable
        @BindView(R.id.product_cardview)
        CardView cardView;

        public DealViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
            // Strikes through the original price once per holder; the setting survives rebinding.
            priceDeal.getPaint().setStrikeThruText(true);

        }

        @OnClick(R.id.first_button)
        void onClickFirstButton(){
            // NO_POSITION means the holder is no longer tied to an item, so the click is dropped.
            if(listener!= null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onClickFirstButton(dealsModel.get(getAdapterPosition()),getAdapterPosition());
        }

        @Optional
        @OnClick(R.id.second_button)
        void onClickSecondButton(){
            // @Optional lets layouts without second_button bind. The same position guard applies.
            if(listener!= null && getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onClickSecondButton(dealsModel.get(getAdapterPosition()),getAdapterPosition());
        }
    }

    /**
     * Receives the deal at the holder's adapter position at click time, together with that
     * position.
     */
    public interface OnClickBottomWraper {
        void onClickFirstButton(DealModel dealModel,int position);
        void onClickSecondButton(DealModel dealModel,int position);
    }
}
