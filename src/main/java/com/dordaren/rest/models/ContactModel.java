/*
 * Email and phone contact pair, read from JSON by Gson and parcelable for passing between
 * components.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ContactModel implements Parcelable {

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    public ContactModel() {
    }

    /**
     * Reads email and then phone, matching writeToParcel. Null strings go through the parcel and
     * come back as null, because writeString accepts null.
     */
    protected ContactModel(Parcel in) {
        this.email = in.readString();
        this.phone = in.readString();
    }

    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel source) {
            return new ContactModel(source);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };
}
