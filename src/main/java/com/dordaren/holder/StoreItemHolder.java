/*
 * Fills one store row from a StoreModel: walking time to the store, name, type label, picture, a
 * delivery icon and an out-of-stock overlay. initFromView must run first, because it binds the
 * annotated views and captures the Context that setStore needs for Picasso and the type lookup.
 * setStore can be called again on the same holder to show another store. Each branch sets its
 * views both ways, so nothing from the previous store is left behind.
 */
package com.dordaren.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dordaren.consumer.R;
import com.dordaren.model.GeoLoc;
import com.dordaren.model.Session;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.SearchDeals;
import com.dordaren.util.StoreHelper;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class StoreItemHolder
{

    private StoreModel mStore;

    private OnClickStore mListener;

    private Context mContext;

    @BindView(R.id.background_store_item)
    ImageView mPictureStoreView;

    @BindView(R.id.name_store_store_item)
    TextView mNameStoreView;

    @BindView(R.id.distance_store_item)
    TextView mDistanceView;

    @BindView(R.id.information_tv)
    TextView mInformationTextView;

    @BindView(R.id.delivery_iv)
    ImageView mDeliveryImageView;

    @BindView(R.id.out_of_stock_view)
    View mOutOfStockView;

    @BindView(R.id.out_of_stock_tv)
    TextView mOutOfStockTextView;

    /**
     * Binds the fields below through ButterKnife, which looks them up inside view; calling
     * setStore before this leaves them null.
     */
    public void initFromView(View view, OnClickStore listener)
    {
        ButterKnife.bind(this, view);
        mContext = view.getContext();
        mListener = listener;
    }

    public void setStore(StoreModel store)
    {
        mStore = store;

        if (mStore.location != null)
        {
            double distance;

            double distanceSession = Session.GetLocation().distFrom(mStore.location);
            // Coordinates saved by SearchDeals take precedence over the session location as the
            // starting point; the session distance is used only when none are saved.
            SearchDeals.SearchDealsModel searchDeals = SearchDeals.loadCoordinates();
            if(searchDeals != null)
            {
                GeoLoc geoLoc = new GeoLoc(Double.valueOf(searchDeals.getLatitude()), Double.valueOf(searchDeals.getLongitude()));
                distance = geoLoc.distFrom(mStore.location);
            }
            else
                distance = distanceSession;

            // Walking time in minutes at 5 km/h
            int timeInMinutes = (int) ((((distance/1000)/5) * 60));

            // Examples: a distance of 400 gives 4.8, truncated to 4 and shown as "4min"; 80 gives
            // 0.96, truncated to 0, so "< 1min"; 5000 gives exactly 60, which is not below 60, so
            // "> 1h".
            if (timeInMinutes < 1) {
                mDistanceView.setText("< 1min");
            } else if (timeInMinutes < 60) {
                mDistanceView.setText(String.format(Locale.US, "%dmin", timeInMinutes));
            } else {
                mDistanceView.setText("> 1h");
            }
        } else {
            // With no store location the text is cleared, so a reused row does not keep an earlier
            // store's time.
            mDistanceView.setText( "");
        }

        mNameStoreView.setText(mStore.name);

        // StoreHelper turns the type key into display text; stores with hasOptiBox get a fixed
        // suffix appended after it.
        if(mStore.hasOptiBox){
            mInformationTextView.setText(String.format(Locale.US, "%s - OptiBox - À partir de 3€", StoreHelper.getTypeFromKey(mContext, mStore.type)));
        }else{
            mInformationTextView.setText(String.format(Locale.US, "%s", StoreHelper.getTypeFromKey(mContext, mStore.type)));
        }

        // With an empty or null picture no image request is made, and the ImageView shows the
        // store placeholder.
        if (!TextUtils.isEmpty(mStore.picture))
        {
            Picasso.with(mContext).load(mStore.picture).placeholder(R.drawable.placeholder_store).into(mPictureStoreView);
        }
        else
        {
            // Cancelling first stops a pending Picasso load for a previous store from finishing
            // later and replacing the placeholder.
            Picasso.with(mContext).cancelRequest(mPictureStoreView);
            mPictureStoreView.setImageResource(R.drawable.placeholder_store);
        }

        if (mStore.delivery != null && mStore.delivery.hasDelivery) {
            mDeliveryImageView.setVisibility(View.VISIBLE);
        } else {
            mDeliveryImageView.setVisibility(View.GONE);
        }

        // A null dealsCount counts as in stock; only a known count of zero or less shows the
        // overlay and its label.
        if (mStore.dealsCount != null && mStore.dealsCount < 1) {
            mOutOfStockTextView.setVisibility(View.VISIBLE);
            mOutOfStockView.setVisibility(View.VISIBLE);
        } else {
            mOutOfStockTextView.setVisibility(View.GONE);
            mOutOfStockView.setVisibility(View.GONE);
        }

    }

    public interface OnClickStore
    {
        void onClickAddToFavourite(StoreModel activityModel);
    }
}
