/*
 * Holds one deal as Gson reads it from JSON, with each key set by its @SerializedName, and lets it
 * pass between Android components as a Parcelable. A Parcel stores no field names, so
 * writeToParcel and DealModel(Parcel) must list the fields in the same order and use matching
 * calls. Store, location and dates use their own Parcelable code. Boxed numbers go through
 * writeValue and readValue, so a null price or count survives the round trip.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DealModel implements Parcelable {
    @SerializedName("_id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("price")
    public Float price;

    @SerializedName("discount")
    public Float discount;

    @SerializedName("quantity")
    public Double quantity;

    @SerializedName("remaining")
    public Double remaining;

    @SerializedName("startAt")
    public String startAt;

    @SerializedName("expireAt")
    public String expireAt;

    @SerializedName("picture")
    public String picture;

    @SerializedName("store")
    public StoreModel store;

    @SerializedName("location")
    public LocationModel location;

    @SerializedName("views")
    public Integer views;

    @SerializedName("ean")
    public String ean;

    @SerializedName("type")
    public String type;

    @SerializedName("pickUpStart")
    public String pickUpStart;

    /**
     * The JSON key is pickUpExpire but the field is pickUpEnd, so renaming either side breaks the
     * mapping.
     */
    @SerializedName("pickUpExpire")
    public String pickUpEnd;

    @SerializedName("refEan")
    public String refEan;

    @SerializedName("key")
    public String key;

    @SerializedName("recurrence")
    public String typeRecurence;

    @SerializedName("dates")
    public ArrayList<DealDatesModel> dates;


    /**
     * Empty, so Gson and callers can create a deal and then fill the public fields directly.
     */
    public DealModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value written here is read back at the same position in DealModel(Parcel). A new
        // field must be added at the same point in both methods.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // writeValue tags each value with its type, including a null tag, so a missing price comes
        // back as null and not as 0.
        dest.writeValue(this.price);
        dest.writeValue(this.discount);
        dest.writeValue(this.quantity);
        dest.writeValue(this.remaining);
        dest.writeString(this.startAt);
        dest.writeString(this.expireAt);
        dest.writeString(this.picture);
        // Nested models are written with their class name and their own writeToParcel. A null
        // reference is read back as null.
        dest.writeParcelable(this.store, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeValue(this.views);
        dest.writeString(this.ean);
        dest.writeString(this.type);
        dest.writeString(this.pickUpStart);
        dest.writeString(this.pickUpEnd);
        dest.writeString(this.refEan);
        dest.writeString(this.key);
        dest.writeString(this.typeRecurence);
        // A null list is written with length -1, and createTypedArrayList then returns null, not
        // an empty list.
        dest.writeTypedList(this.dates);
    }

    protected DealModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        // The cast depends on this slot holding a Float, which holds only while the read order
        // matches the write order above.
        this.price = (Float) in.readValue(Float.class.getClassLoader());
        this.discount = (Float) in.readValue(Float.class.getClassLoader());
        this.quantity = (Double) in.readValue(Double.class.getClassLoader());
        this.remaining = (Double) in.readValue(Double.class.getClassLoader());
        this.startAt = in.readString();
        this.expireAt = in.readString();
        this.picture = in.readString();
        this.store = in.readParcelable(StoreModel.class.getClassLoader());
        this.location = in.readParcelable(LocationModel.class.getClassLoader());
        this.views = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ean = in.readString();
        this.type = in.readString();
        this.pickUpStart = in.readString();
        this.pickUpEnd = in.readString();
        this.refEan = in.readString();
        this.key = in.readString();
        this.typeRecurence = in.readString();
        this.dates = in.createTypedArrayList(DealDatesModel.CREATOR);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild deals from a Parcel, including the
     * deal nested in an OrderModel.
     */
    public static final Parcelable.Creator<DealModel> CREATOR = new Parcelable.Creator<DealModel>() {
        @Override
        public DealModel createFromParcel(Parcel source) {
            return new DealModel(source);
        }

        @Override
        public DealModel[] newArray(int size) {
            return new DealModel[size];
        }
    };
}
