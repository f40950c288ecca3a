/*
 * Represents a reservation with its cart key, its status and status history, its orders and its
 * update time. Gson fills it from JSON, and it is carried between components as a Parcel. The
 * nested status is written as a Parcelable and the orders as a list, and the Parcel constructor
 * reads them back in that same order.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReservationModel implements Parcelable {

    @SerializedName("_id")
    public String id;
    @SerializedName("cart_key")
    public String cartKey;
    @SerializedName("status")
    public ReservationStatusModel status;
    @SerializedName("orders")
    public ArrayList<OrderModel> orders;
    @SerializedName("updatedAt")
    public String updatedAt;

    protected ReservationModel(Parcel in) {
        id = in.readString();
        cartKey = in.readString();
        status = in.readParcelable(ReservationStatusModel.class.getClassLoader());
        // An empty list is created first because readList fills an existing list rather than
        // returning one. Each order is rebuilt with OrderModel's class loader.
        orders = new ArrayList<>();
        in.readList(orders, OrderModel.class.getClassLoader());
        updatedAt = in.readString();
    }

    public static final Creator<ReservationModel> CREATOR = new Creator<ReservationModel>() {
        @Override
        public ReservationModel createFromParcel(Parcel in) {
            return new ReservationModel(in);
        }

        @Override
        public ReservationModel[] newArray(int size) {
            return new ReservationModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(cartKey);
        // writeParcelable stores the class name with the status, so readParcelable can rebuild it
        // with the given class loader.
        dest.writeParcelable(status, i);
        dest.writeList(orders);
        dest.writeString(updatedAt);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
