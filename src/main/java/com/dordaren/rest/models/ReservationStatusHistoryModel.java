/*
 * Holds one entry of a reservation's status history: an id, the status text and the time it
 * changed. Gson parses it from JSON, and it is carried as a Parcel of three strings.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReservationStatusHistoryModel implements Parcelable {

    @SerializedName("_id")
    public String id;
    @SerializedName("status")
    public String status;
    @SerializedName("changedAt")
    public String changedAt;

    /**
     * Reads id, status and changedAt in the order writeToParcel writes them. Reordering either
     * method without the other swaps the values.
     */
    protected ReservationStatusHistoryModel(Parcel in) {
        id = in.readString();
        status = in.readString();
        changedAt = in.readString();
    }

    public static final Creator<ReservationStatusHistoryModel> CREATOR = new Creator<ReservationStatusHistoryModel>() {
        @Override
        public ReservationStatusHistoryModel createFromParcel(Parcel in) {
            return new ReservationStatusHistoryModel(in);
        }

        @Override
        public ReservationStatusHistoryModel[] newArray(int size) {
            return new ReservationStatusHistoryModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(changedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
