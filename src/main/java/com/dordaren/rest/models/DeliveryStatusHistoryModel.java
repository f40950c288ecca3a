/*
 * Records one status entry, with its id and change time as strings, mapped from JSON and parcelled
 * as three strings in a fixed order. DeliveryStatusModel keeps a list of these and rebuilds it
 * through this CREATOR.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeliveryStatusHistoryModel implements Parcelable {
    @SerializedName("_id")
    public String id;

    @SerializedName("status")
    public String status;

    @SerializedName("changedAt")
    public String changedAt;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString keeps null, so an entry with no id or time round-trips as null.
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeString(this.changedAt);
    }

    protected DeliveryStatusHistoryModel(Parcel in) {
        this.id = in.readString();
        this.status = in.readString();
        this.changedAt = in.readString();
    }

    /**
     * Creator here is Parcelable.Creator, reached through the implemented interface.
     */
    public static final Creator<DeliveryStatusHistoryModel> CREATOR = new Creator<DeliveryStatusHistoryModel>() {
        @Override
        public DeliveryStatusHistoryModel createFromParcel(Parcel source) {
            return new DeliveryStatusHistoryModel(source);
        }

        @Override
        public DeliveryStatusHistoryModel[] newArray(int size) {
            return new DeliveryStatusHistoryModel[size];
        }
    };
}
