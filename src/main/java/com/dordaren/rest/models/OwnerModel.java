/*
 * Holds an owner's name, email and phone as four strings and parcels them in that order. There is
 * no @SerializedName, so JSON keys match the field names.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OwnerModel implements Parcelable {
    public String firstName;
    public String lastName;
    public String email;
    public String phone;

    public OwnerModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    /**
     * Public, unlike the Parcel constructors of the other models here, so other code can build an
     * owner straight from a Parcel. It must read in the order writeToParcel writes.
     */
    public OwnerModel(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
    }

    public static final Parcelable.Creator<OwnerModel> CREATOR = new Parcelable.Creator<OwnerModel>() {
        @Override
        public OwnerModel createFromParcel(Parcel source) {
            return new OwnerModel(source);
        }

        @Override
        public OwnerModel[] newArray(int size) {
            return new OwnerModel[size];
        }
    };
}
