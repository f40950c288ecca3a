/*
 * Holds counters for templates, carts, current, previous and planned deals, cart history, orders
 * and recurrences. Gson maps them from short JSON keys, and they are carried through a Parcel.
 * Every counter is a boxed Integer that is parcelled with writeValue and readValue in one fixed
 * order.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StatisticsModel implements Parcelable {

    /**
     * The counter is a boxed Integer, so a key missing from the JSON leaves it null instead of 0.
     */
    @SerializedName("templates")
    public Integer templateCount;
    @SerializedName("carts")
    public Integer cartCount;
    @SerializedName("currentDeal")
    public Integer dealCount;
    @SerializedName("historycarts")
    public Integer cartHistoryCount;
    @SerializedName("orders")
    public Integer orderCount;
    @SerializedName("recurrences")
    public Integer recurrenceCount;
    @SerializedName("previousDeal")
    public Integer previousDealCount;
    @SerializedName("plannedDeal")
    public Integer plannedDealCount;

    /**
     * Each count is read with readValue in the order writeToParcel writes it; a null written there
     * comes back as null.
     */
    protected StatisticsModel(Parcel in) {
        templateCount = (Integer) in.readValue(Integer.class.getClassLoader());
        cartCount = (Integer) in.readValue(Integer.class.getClassLoader());
        dealCount = (Integer) in.readValue(Integer.class.getClassLoader());
        cartHistoryCount = (Integer) in.readValue(Integer.class.getClassLoader());
        orderCount = (Integer) in.readValue(Integer.class.getClassLoader());
        recurrenceCount = (Integer) in.readValue(Integer.class.getClassLoader());
        previousDealCount = (Integer) in.readValue(Integer.class.getClassLoader());
        plannedDealCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<StatisticsModel> CREATOR = new Creator<StatisticsModel>() {
        @Override
        public StatisticsModel createFromParcel(Parcel in) {
            return new StatisticsModel(in);
        }

        @Override
        public StatisticsModel[] newArray(int size) {
            return new StatisticsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with each value, which is why null counts survive the round
        // trip.
        dest.writeValue(templateCount);
        dest.writeValue(cartCount);
        dest.writeValue(dealCount);
        dest.writeValue(cartHistoryCount);
        dest.writeValue(orderCount);
        dest.writeValue(recurrenceCount);
        dest.writeValue(previousDealCount);
        dest.writeValue(plannedDealCount);
    }
}
