/*
 * Holds a latitude and longitude read from the JSON keys lat and lng, and parcels them. DealModel
 * and DeliveryInformationModel nest it.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationModel implements Parcelable {
    @SerializedName("lat")
    public Double lat;

    @SerializedName("lng")
    public Double lng;

    /**
     * A public no-argument constructor, so callers can build a location and set both fields.
     */
    public LocationModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null coordinate null. The constructor below reads lat and then lng,
        // in the same order.
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
    }

    protected LocationModel(Parcel in) {
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel source) {
            return new LocationModel(source);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
