/*
 * Holds a store's id together with its delivery and location settings, as parsed by Gson. It is
 * parcelled as the id string followed by two nested Parcelables, in the same order the Parcel
 * constructor reads them.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StoreIdModel implements Parcelable {

    @SerializedName("_id")
    public String id;
    @SerializedName("delivery")
    public DeliveryModel delivery;
    @SerializedName("location")
    public LocationModel location;

    protected StoreIdModel(Parcel in) {
        id = in.readString();
        // readParcelable rebuilds each nested model with the given class loader. A null written by
        // writeParcelable reads back as null.
        delivery = in.readParcelable(DeliveryModel.class.getClassLoader());
        location = in.readParcelable(LocationModel.class.getClassLoader());
    }

    public static final Creator<StoreIdModel> CREATOR = new Creator<StoreIdModel>() {
        @Override
        public StoreIdModel createFromParcel(Parcel in) {
            return new StoreIdModel(in);
        }

        @Override
        public StoreIdModel[] newArray(int size) {
            return new StoreIdModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(delivery, flags);
        dest.writeParcelable(location, flags);
    }
}
