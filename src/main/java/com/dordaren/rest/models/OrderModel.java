/*
 * Represents an order that links a store, a deal and a quantity, mapped from JSON and passed
 * between Android components as a Parcelable. An order can be copied from another through the copy
 * constructor. Its Parcel layout nests the store and the deal using their own CREATORs.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderModel implements Parcelable {
    @SerializedName("_id")
    public String id;

    @SerializedName("createdAt")
    public String createdAt;

    /**
     * The JSON key is validatedAt, though the field is validateAt.
     */
    @SerializedName("validatedAt")
    public String validateAt;

    @SerializedName("store")
    public StoreModel store;

    @SerializedName("deal")
    public DealModel deal;

    @SerializedName("quantity")
    public Integer quantity;

    /**
     * A primitive, so it stays 0 when cart_count is missing from the JSON.
     */
    @SerializedName("cart_count")
    public int cartCount;




    /**
     * Copies references, not the nested objects, so the new order shares store and deal with
     * model, and a change to one deal's fields shows in both. A null model throws
     * NullPointerException.
     */
    public OrderModel(OrderModel model) {
        this.id = model.id;
        this.createdAt = model.createdAt;
        this.validateAt = model.validateAt;
        this.store = model.store;
        this.deal = model.deal;
        this.quantity = model.quantity;
        this.cartCount = model.cartCount;
    }

    public OrderModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.createdAt);
        dest.writeString(this.validateAt);
        dest.writeParcelable(this.store, flags);
        // The deal is written with flags fixed at 0, while the store gets the caller's flags.
        dest.writeParcelable(this.deal, 0);
        // quantity is boxed and uses writeValue to keep null, while cartCount is a primitive
        // written with writeInt.
        dest.writeValue(this.quantity);
        dest.writeInt(this.cartCount);
    }

    protected OrderModel(Parcel in) {
        this.id = in.readString();
        this.createdAt = in.readString();
        this.validateAt = in.readString();
        this.store = in.readParcelable(StoreModel.class.getClassLoader());
        this.deal = in.readParcelable(DealModel.class.getClassLoader());
        this.quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cartCount = in.readInt();
    }

    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };
}
