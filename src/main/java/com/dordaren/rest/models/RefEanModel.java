/*
 * Holds a product reference with its EAN, key, name, description, prices, pickup window and
 * picture. Gson fills it from JSON through the annotated names, and it is passed between Android
 * components as a Parcel. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RefEanModel implements Parcelable {

    @SerializedName("_id")
    public String id;
    @SerializedName("ean")
    public String ean;
    @SerializedName("key")
    public String key;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    /**
     * price and discount are boxed Float, so a key missing from the JSON leaves them null. They
     * are parcelled with writeValue and readValue, which tag the value type and can carry null.
     */
    @SerializedName("price")
    public Float price;
    @SerializedName("discount")
    public Float discount;
    @SerializedName("expireAt")
    public String expireAt;
    @SerializedName("pickUpStart")
    public String pickUpStart;
    @SerializedName("pickUpExpire")
    public String pickUpExpire;
    @SerializedName("picture")
    public String picture;

    /**
     * Reads the eleven fields in the same order writeToParcel writes them; the two methods must
     * change together.
     */
    protected RefEanModel(Parcel in) {
        id = in.readString();
        ean = in.readString();
        key = in.readString();
        name = in.readString();
        description = in.readString();
        // readValue returns Object, so the cast to Float is needed. A null written by writeValue
        // comes back as null.
        price = (Float) in.readValue(Float.class.getClassLoader());
        discount = (Float) in.readValue(Float.class.getClassLoader());
        expireAt = in.readString();
        pickUpStart = in.readString();
        pickUpExpire = in.readString();
        picture = in.readString();
    }

    public static final Creator<RefEanModel> CREATOR = new Creator<RefEanModel>() {
        @Override
        public RefEanModel createFromParcel(Parcel in) {
            return new RefEanModel(in);
        }

        @Override
        public RefEanModel[] newArray(int size) {
            return new RefEanModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ean);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeValue(price);
        dest.writeValue(discount);
        dest.writeString(expireAt);
        dest.writeString(pickUpStart);
        dest.writeString(pickUpExpire);
        dest.writeString(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
