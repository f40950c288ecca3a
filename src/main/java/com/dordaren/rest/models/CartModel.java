/*
 * A cart as returned by the API: its orders, status, promo codes, two totals, store, user and
 * delivery status. It is parcelable so it can be passed in intents and bundles. The JSON keys and
 * field names cross over: "total" fills subTotal, and "newTotal" fills total. Keep this mapping in
 * mind before renaming either side.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartModel implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("cart_key")
    public String cartKey;

    @SerializedName("orders")
    public ArrayList<OrderModel> orders;

    @SerializedName("status")
    public ReservationStatusModel status;

    /**
     * JSON "total" is stored here, not in the field named total.
     */
    @SerializedName("total")
    public float subTotal;

    @SerializedName("codeUsed")
    public CodePromoModel codePromo;

    /**
     * JSON "newTotal" is stored here.
     */
    @SerializedName("newTotal")
    public float total;

    @SerializedName("storeId")
    public StoreIdModel storeId;

    @SerializedName("userId")
    public UserIdModel userId;

    @SerializedName("codes_promo")
    public ArrayList<CodesPromoModel> codesPromo;

    @SerializedName("delivery_status")
    public DeliveryStatusModel deliveryStatus;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format, and the Parcel constructor below must read it back
        // in the same order.
        dest.writeString(this.id);
        dest.writeString(this.cartKey);
        // writeTypedList writes a length before the items, or -1 for a null list, and
        // createTypedArrayList turns -1 back into null.
        dest.writeTypedList(this.orders);
        // writeParcelable writes the class name before the data, so nested fields may be null and
        // are read back as null.
        dest.writeParcelable(this.status, flags);
        dest.writeFloat(this.subTotal);
        dest.writeParcelable(this.codePromo, flags);
        dest.writeFloat(this.total);
        dest.writeParcelable(this.storeId, flags);
        dest.writeParcelable(this.userId, flags);
        dest.writeParcelable(this.deliveryStatus, flags);
        dest.writeTypedList(this.codesPromo);
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, cartKey, orders, status, subTotal,
     * codePromo, total, storeId, userId, deliveryStatus, codesPromo. Any mismatch shifts every later field.
     */
    protected CartModel(Parcel in) {
        this.id = in.readString();
        this.cartKey = in.readString();
        // Depends on OrderModel's CREATOR reading exactly what OrderModel's writeToParcel wrote
        // for each order.
        this.orders = in.createTypedArrayList(OrderModel.CREATOR);
        // The class loader is what resolves the class name that writeParcelable stored before the
        // nested object.
        this.status = in.readParcelable(ReservationStatusModel.class.getClassLoader());
        this.subTotal = in.readFloat();
        this.codePromo = in.readParcelable(CodePromoModel.class.getClassLoader());
        this.total = in.readFloat();
        this.storeId = in.readParcelable(StoreIdModel.class.getClassLoader());
        this.userId = in.readParcelable(UserIdModel.class.getClassLoader());
        this.deliveryStatus = in.readParcelable(DeliveryStatusModel.class.getClassLoader());
        this.codesPromo = in.createTypedArrayList(CodesPromoModel.CREATOR);
    }

    public static final Parcelable.Creator<CartModel> CREATOR = new Parcelable.Creator<CartModel>() {
        @Override
        public CartModel createFromParcel(Parcel source) {
            return new CartModel(source);
        }

        @Override
        public CartModel[] newArray(int size) {
            return new CartModel[size];
        }
    };
}
