/*
 * Holds whether delivery is supported and its amount, from the JSON keys support and amount, and
 * parcels both as boxed values.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeliveryModel implements Parcelable {
    @SerializedName("support")
    public Boolean hasDelivery;
    @SerializedName("amount")
    public Double amount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps null apart from false or 0, and the constructor below reads both back
        // in the same order.
        dest.writeValue(this.hasDelivery);
        dest.writeValue(this.amount);
    }

    /**
     * The only declared constructor. It is protected and takes a Parcel.
     */
    protected DeliveryModel(Parcel in) {
        this.hasDelivery = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<DeliveryModel> CREATOR = new Parcelable.Creator<DeliveryModel>() {
        @Override
        public DeliveryModel createFromParcel(Parcel source) {
            return new DeliveryModel(source);
        }

        @Override
        public DeliveryModel[] newArray(int size) {
            return new DeliveryModel[size];
        }
    };
}
