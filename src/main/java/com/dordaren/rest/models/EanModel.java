/*
 * Holds one EAN code with a price and a description, parcelled in the order price, code,
 * description. It has no @SerializedName, so Gson would use the field names as keys.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EanModel implements Parcelable {

    public double price;
    public String code, description;

    @Override
    public String toString() {
        // A price of 2.5 gives text such as "2.5 - Milk". A null description prints as null.
        return String.valueOf(price) + " - " + description;
    }

    public EanModel() {
    }

    protected EanModel(Parcel in) {
        this.price = in.readDouble();
        this.code = in.readString();
        this.description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.price);
        dest.writeString(this.code);
        dest.writeString(this.description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EanModel> CREATOR = new Creator<EanModel>() {
        @Override
        public EanModel createFromParcel(Parcel source) {
            return new EanModel(source);
        }

        @Override
        public EanModel[] newArray(int size) {
            return new EanModel[size];
        }
    };
}
