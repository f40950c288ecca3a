/*
 * Postal address that is parsed from JSON, passed between components as a Parcelable or
 * Serializable, and formatted for display by getDisplayText. The fields start as empty strings, so
 * a default-constructed address formats as "". The parcel constructor and writeToParcel handle the
 * four fields in the same order.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressModel implements Parcelable, Serializable {

    /* Serial */
    private static final long serialVersionUID = 6706532516131448689L;

    /* Values */
    @SerializedName("street")
    public String street = "";

    @SerializedName("city")
    public String city = "";

    @SerializedName("zipcode")
    public String zipcode = "";

    @SerializedName("country_code")
    public String countryCode = "";

    public AddressModel() {
    }

    /**
     * The "street, zipcode city" form without its missing parts, e.g. "1 Main St, 75001 Paris",
     * "75001 Paris" with no street, or "" when all three are empty.
     */
    public String getDisplayText() {
        // Null parts count as empty, and trim removes the joining space. For example, zipcode
        // "75001" with a null city gives "75001", and both null give "".
        String cityLine = ((zipcode != null ? zipcode : "") + " " + (city != null ? city : "")).trim();
        // TextUtils.isEmpty treats null and "" alike, so a missing street returns just the city
        // line.
        if (TextUtils.isEmpty(street)) {
            return cityLine;
        }
        return cityLine.isEmpty() ? street : street + ", " + cityLine;
    }

    /**
     * Reads street, city, zipcode and countryCode, the order writeToParcel writes them. Changing
     * the order on one side alone would shift every later field.
     */
    protected AddressModel(Parcel in) {
        street = in.readString();
        city = in.readString();
        zipcode = in.readString();
        countryCode = in.readString();
    }

    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(zipcode);
        dest.writeString(countryCode);
    }
}
