/*
 * Carries a recipient's name, contact, address and location details, filled from JSON by Gson and
 * passed between Android components as a Parcelable. PayCartModel nests it under delivery_infos.
 * The Parcel constructor reads in exactly the order writeToParcel writes, and phone, address and
 * location use their own Parcelable code.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeliveryInformationModel implements Parcelable {
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("phone")
    public PhoneModel phone;
    @SerializedName("address")
    public AddressModel address;
    /**
     * The field name differs from its JSON key, extra.
     */
    @SerializedName("extra")
    public String additionalInformation;
    @SerializedName("location")
    public LocationModel location;

    @SerializedName("placeId")
    public String placeId;

    public DeliveryInformationModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must follow the write order in writeToParcel below. If they drift, every later value
     * shifts into the wrong field.
     */
    protected DeliveryInformationModel(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        // Returns null when null was written, so a missing phone stays missing.
        this.phone = in.readParcelable(PhoneModel.class.getClassLoader());
        this.address = in.readParcelable(AddressModel.class.getClassLoader());
        this.additionalInformation = in.readString();
        this.location = in.readParcelable(LocationModel.class.getClassLoader());
        this.placeId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        // The caller's flags are passed on to the nested models.
        dest.writeParcelable(this.phone, flags);
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.additionalInformation);
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.placeId);
    }

    public static final Parcelable.Creator<DeliveryInformationModel> CREATOR = new Parcelable.Creator<DeliveryInformationModel>() {
        @Override
        public DeliveryInformationModel createFromParcel(Parcel source) {
            return new DeliveryInformationModel(source);
        }

        @Override
        public DeliveryInformationModel[] newArray(int size) {
            return new DeliveryInformationModel[size];
        }
    };
}
