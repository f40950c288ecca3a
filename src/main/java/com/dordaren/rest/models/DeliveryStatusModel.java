/*
 * Pairs the current delivery status with a list of earlier status entries, mapped from JSON and
 * parcelled with the list written last.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeliveryStatusModel implements Parcelable {
    @SerializedName("current")
    public String current;

    @SerializedName("history")
    public ArrayList<DeliveryStatusHistoryModel> history;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.current);
        // Writes a count and then each entry through its own writeToParcel. A null list is written
        // as -1.
        dest.writeTypedList(this.history);
    }

    protected DeliveryStatusModel(Parcel in) {
        this.current = in.readString();
        // createTypedArrayList needs the element CREATOR to rebuild the entries, and it returns
        // null when -1 was written.
        this.history = in.createTypedArrayList(DeliveryStatusHistoryModel.CREATOR);
    }

    public static final Creator<DeliveryStatusModel> CREATOR = new Creator<DeliveryStatusModel>() {
        @Override
        public DeliveryStatusModel createFromParcel(Parcel source) {
            return new DeliveryStatusModel(source);
        }

        @Override
        public DeliveryStatusModel[] newArray(int size) {
            return new DeliveryStatusModel[size];
        }
    };
}
