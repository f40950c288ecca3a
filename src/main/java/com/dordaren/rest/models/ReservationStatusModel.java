/*
 * Holds a reservation's current status string and its list of history entries. Gson parses it from
 * JSON, and it is parcelled as that string followed by the history list.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReservationStatusModel implements Parcelable {

    @SerializedName("current")
    public String current;
    @SerializedName("history")
    public ArrayList<ReservationStatusHistoryModel> history;

    protected ReservationStatusModel(Parcel in) {
        current = in.readString();
        // readList fills a list it is given, so an empty one is created first. Each entry is
        // rebuilt using the history model's class loader.
        history = new ArrayList<>();
        in.readList(history, ReservationStatusHistoryModel.class.getClassLoader());
    }

    public static final Creator<ReservationStatusModel> CREATOR = new Creator<ReservationStatusModel>() {
        @Override
        public ReservationStatusModel createFromParcel(Parcel in) {
            return new ReservationStatusModel(in);
        }

        @Override
        public ReservationStatusModel[] newArray(int size) {
            return new ReservationStatusModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(current);
        dest.writeList(history);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
