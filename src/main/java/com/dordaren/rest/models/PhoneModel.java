/*
 * Holds a phone number split into an international prefix and the number, from the JSON keys
 * international_prefix and number. It parcels the two strings in that order, and
 * DeliveryInformationModel nests it.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneModel implements Parcelable {
    @SerializedName("international_prefix")
    public String internationalPrefix;

    @SerializedName("number")
    public String number;

    @Override
    public int describeContents() {
        return 0;
    }

    public PhoneModel() {
    }

    /**
     * Reads the prefix before the number, matching writeToParcel. Swapping the order on either
     * side would swap the two values.
     */
    protected PhoneModel(Parcel in) {
        this.internationalPrefix = in.readString();
        this.number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.internationalPrefix);
        dest.writeString(this.number);
    }

    public static final Parcelable.Creator<PhoneModel> CREATOR = new Parcelable.Creator<PhoneModel>() {
        @Override
        public PhoneModel createFromParcel(Parcel source) {
            return new PhoneModel(source);
        }

        @Override
        public PhoneModel[] newArray(int size) {
            return new PhoneModel[size];
        }
    };
}
