/*
 * A deal's start and expiry, kept as the raw strings from "startAt" and "expireAt" without
 * parsing. It is parcelable for passing between components.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DealDatesModel implements Parcelable {

    @SerializedName("startAt")
    public String startAt;

    @SerializedName("expireAt")
    public String expireAt;

    public DealDatesModel() {
    }

    /**
     * Reads startAt and then expireAt, the order writeToParcel writes them.
     */
    protected DealDatesModel(Parcel in) {
        startAt = in.readString();
        expireAt = in.readString();
    }

    public static final Creator<DealDatesModel> CREATOR = new Creator<DealDatesModel>() {
        @Override
        public DealDatesModel createFromParcel(Parcel in) {
            return new DealDatesModel(in);
        }

        @Override
        public DealDatesModel[] newArray(int size) {
            return new DealDatesModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startAt);
        dest.writeString(expireAt);
    }
}
