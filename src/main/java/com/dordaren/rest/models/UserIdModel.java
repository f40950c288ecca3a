/*
 * Consumer contact and delivery details that Gson deserializes and Android passes between
 * components as a Parcelable. The three strings are written directly. phone and
 * deliveryInformation are nested Parcelables written with writeParcelable, which records their
 * class so the Parcel constructor can rebuild them with their own class loaders. CREATOR links the
 * two directions.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user a cart belongs to: contact details and the delivery details last used.
 */
public class UserIdModel implements Parcelable {
    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public PhoneModel phone;

    @SerializedName("deliveryInformation")
    public DeliveryInformationModel deliveryInformation;

    /**
     * No-argument constructor for Gson and for building the object in code.
     */
    public UserIdModel() {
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
        // The flags are passed on so the nested objects are written under the same rules as this
        // one.
        dest.writeParcelable(this.phone, flags);
        dest.writeParcelable(this.deliveryInformation, flags);
    }

    /**
     * Mirror of writeToParcel; a null phone or delivery information comes back null.
     */
    protected UserIdModel(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        // The class loader lets the Parcel find PhoneModel's CREATOR. Reads must follow the write
        // order exactly, or later fields get the wrong data.
        this.phone = in.readParcelable(PhoneModel.class.getClassLoader());
        this.deliveryInformation = in.readParcelable(DeliveryInformationModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserIdModel> CREATOR = new Parcelable.Creator<UserIdModel>() {
        @Override
        public UserIdModel createFromParcel(Parcel source) {
            return new UserIdModel(source);
        }

        @Override
        public UserIdModel[] newArray(int size) {
            return new UserIdModel[size];
        }
    };
}
