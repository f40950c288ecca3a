/*
 * Fills one deal row of a list from a DealModel. initFromView binds the row's views once and
 * records the click listener; after that, setDeal can be called again and again to show another
 * deal in the same row. setDeal runs five steps, and each one sets both the shown and the hidden
 * state of its views. That way a reused row never keeps another deal's picture, store, pick-up
 * time, walking distance or delivery icon. A tap on the picture reports the row view and the
 * current deal to the listener.
 */
package com.dordaren.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dordaren.consumer.R;
import com.dordaren.model.GeoLoc;
import com.dordaren.model.Session;
import com.dordaren.rest.models.DealModel;
import com.dordaren.util.DateHelper;
import com.dordaren.util.DealHelper;
import com.dordaren.util.SearchDeals;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DealItemHolder {

    @BindView(R.id.background_deal_item)
    ImageView mBackgroundView;
    @BindView(R.id.name_store_deal_item)
    TextView mNameStoreView;
    @BindView(R.id.icon_compass)
    ImageView mCompassImage;
    @BindView(R.id.distance_deal_item)
    TextView mDistanceView;
    @BindView(R.id.name_deal_deal_item)
    TextView mNameDealView;
    @BindView(R.id.reduction_deal_item)
    TextView mReductionView;
    @BindView(R.id.description_with_reduction_deal_item)
    TextView mWithReductionView;
    @BindView(R.id.description_without_reduction_deal_item)
    TextView mWithoutReductionView;
    @BindView(R.id.time_remaining_deal_item)
    TextView mTimeRemainingView;
    @BindView(R.id.time_remaining_optibox_item)
    TextView mOptiBoxTimeRemainingTextView;
    @BindView(R.id.favourite_image_view)
    ImageView mFavouriteImageView;
    @BindView(R.id.layout_time_deal_item)
    LinearLayout mDealTimeLinearLayout;
    @BindView(R.id.layout_time_optibox_item)
    LinearLayout mOptiBoxTimeLinearLayout;
    @BindView(R.id.delivery_iv)
    ImageView mDeliveryImageView;

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnClickDeal mListener;
    private DealModel mDeal;
    private Context mContext;
    /**
     * Root view of the row, passed back to the listener on a picture click.
     */
    View mView;

    public DealItemHolder() {
    }

    /**
     * Must run before setDeal, which reads the bound views and the mContext set here.
     */
    public void initFromView(final View convertView, final OnClickDeal listener) {
        ButterKnife.bind(this, convertView);
        mView = convertView;
        mContext = convertView.getContext();
        mListener = listener;
        // Strike-through is applied once here, since the same view shows the original price for
        // every deal bound later.
        mWithoutReductionView.getPaint().setStrikeThruText(true);
    }

    @OnClick(R.id.background_deal_item)
    void onBackgroundClick() {
        // mDeal is null until setDeal runs, so a click before that passes null to the listener.
        if (mListener != null) {
            mListener.onClickPictureDeal(mView, mDeal);
        }
    }

    public void setDeal(final DealModel deal) {
        mDeal = deal;

        setPicture();
        setEditTexts();
        setOptiBoxIcon();
        setLocation();
        setDeliveryIcon();
    }

    private void setPicture() {
        // A null or empty picture URL skips the load and clears the previous image.
        if (!TextUtils.isEmpty(mDeal.picture)) {
            Picasso.with(mContext).load(mDeal.picture).into(mBackgroundView);
        } else {
            Picasso.with(mContext).cancelRequest(mBackgroundView);
            mBackgroundView.setImageDrawable(null);
        }
    }

    private void setEditTexts() {
        // With no store, the name and the favourite icon are hidden.
        if (mDeal.store != null) {
            mNameStoreView.setVisibility(View.VISIBLE);
            mNameStoreView.setText(mDeal.store.name);

            if (mDeal.store.favourite) {
                mFavouriteImageView.setVisibility(View.VISIBLE);
            } else {
                mFavouriteImageView.setVisibility(View.GONE);
            }
        } else {
            mNameStoreView.setVisibility(View.GONE);
            mFavouriteImageView.setVisibility(View.GONE);
        }

        mNameDealView.setText(mDeal.name);
        // Shows the DealHelper discount value with a minus sign and a percent sign, e.g. 30
        // becomes -30%.
        mReductionView.setText("-" + DealHelper.getDiscountPercent(mDeal.discount) + "%");
        mWithReductionView.setText(mContext.getString(R.string.amount_with_currency_no_space, DealHelper.getFinalPrice(mDeal.price, mDeal.discount)));
        // The undiscounted price goes into the struck-through view, next to the final price
        // computed from price and discount.
        mWithoutReductionView.setText(mContext.getString(R.string.amount_with_currency_no_space, mDeal.price));
        mTimeRemainingView.setText(DealHelper.getRemainingTime(mContext, mDeal));
    }

    private void setOptiBoxIcon() {
        DateTime pickUpStartDateTime = DateHelper.getDateTime(mDeal.pickUpStart);

        // The pick-up window replaces the remaining-time block only while pick-up has not started
        // yet. A null parse result or a start time in the past shows the remaining-time block
        // instead.
        if (pickUpStartDateTime != null && pickUpStartDateTime.isAfterNow()) {
            // Times are shown as the hour, the letter h, then the minutes, so 18:30 becomes 18h30,
            // with the start above the end.
            String startDateText = new DateTime(mDeal.pickUpStart).toString(DateTimeFormat.forPattern("HH'h'mm"));
            String endDateText = new DateTime(mDeal.pickUpEnd).toString(DateTimeFormat.forPattern("HH'h'mm"));

            mOptiBoxTimeRemainingTextView.setText(startDateText + "\n" + endDateText);
            mOptiBoxTimeLinearLayout.setVisibility(View.VISIBLE);
            mDealTimeLinearLayout.setVisibility(View.GONE);
        } else {
            mOptiBoxTimeLinearLayout.setVisibility(View.GONE);
            mDealTimeLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setLocation() {
        if (mDeal.location != null) {
            // Visibility is reset here because the else branch may have hidden these views for a
            // previous deal.
            mDistanceView.setVisibility(View.VISIBLE);
            mCompassImage.setVisibility(View.VISIBLE);

            double distanceInMeters = Session.GetLocation().distFrom(mDeal.location);
            SearchDeals.SearchDealsModel searchDealsModel = SearchDeals.loadCoordinates();

            if (searchDealsModel != null) {
                // Saved search coordinates, when present, replace the session location as the
                // starting point of the distance.
                distanceInMeters = new GeoLoc(searchDealsModel.getLatitude(),
                        searchDealsModel.getLongitude()).distFrom(mDeal.location);
            }

            // Walking time at 5 km/h
            int timeInMinutes = (int) (((distanceInMeters / 1000) / 5) * 60);


            // The minute count is truncated. For example, 1200 m gives 1.2 / 5 * 60 = 14.4, shown
            // as 14min; 50 m gives 0.6, shown as < 1min; 5000 m gives exactly 60, shown as > 1h.
            if (timeInMinutes < 1) {
                mDistanceView.setText("< 1min");

            } else if (timeInMinutes < 60) {
                mDistanceView.setText(String.format(Locale.US, "%dmin", timeInMinutes));

            } else {
                mDistanceView.setText("> 1h");
            }
        } else {
            mDistanceView.setText("");
            mCompassImage.setVisibility(View.GONE);
            mDistanceView.setVisibility(View.GONE);
        }
    }

    private void setDeliveryIcon() {
        // Each link of the chain is checked, so a deal without store or delivery data simply hides
        // the icon.
        if (mDeal.store != null && mDeal.store.delivery != null && mDeal.store.delivery.hasDelivery) {
            mDeliveryImageView.setVisibility(View.VISIBLE);
        } else {
            mDeliveryImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks that a list owner implements to react to actions on a deal row.
     */
    public interface OnClickDeal {
        void onClickAddToCart(DealModel deal);

        void onClickPictureDeal(View view, DealModel deal);
    }
}
