/*
 * Groups a store's orders with cart, address, location, delivery and payment data filled by Gson,
 * and supports an edit mode whose changes can be undone. setEditing(true) takes a snapshot of the
 * orders with backup. reset puts that snapshot back into orders and then clears it.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SectionModel {

    @SerializedName("cart")
    public CartModel cart;
    @SerializedName("picture")
    public String picture;
    @SerializedName("store_name")
    public String storeName;
    @SerializedName("orders")
    public ArrayList<OrderModel> orders;
    @SerializedName("cart_count")
    public int cartCount;
    @SerializedName("address")
    public AddressModel address;
    @SerializedName("loc")
    public float[] loc;
    @SerializedName("delivery")
    public DeliveryModel delivery;
    @SerializedName("paiement_method")
    public String paymentMethod;
    @SerializedName("validatedAt")
    public String validatedAt;

    /**
     * Holds copies made with the OrderModel copy constructor, so edits to the live orders do not
     * reach the snapshot.
     */
    private final ArrayList<OrderModel> backupOrders = new ArrayList<>();
    private boolean mEditing = false;

    /**
     * Turning editing off keeps the backup, so reset still works afterwards. Turning it on again
     * replaces the backup with a fresh copy.
     */
    public void setEditing(boolean boolEditing) {
        mEditing = boolEditing;
        if (mEditing) {
            backup();
        }
    }

    public boolean isEditing() {
        return mEditing;
    }

    /**
     * Replaces the earlier copies, and keeps none when orders is null or empty.
     */
    public void backup() {
        backupOrders.clear();
        if (orders != null && orders.size() > 0) {
            for (int i = 0; i < orders.size(); i++) {
                backupOrders.add(new OrderModel(orders.get(i)));
            }
        }
    }

    /**
     * orders must be non-null here. reset empties the backup, so a second reset without a new
     * backup leaves orders empty.
     */
    public void reset() {
        orders.clear();
        orders.addAll(backupOrders);
        backupOrders.clear();
    }

    public boolean isEmpty() {
        return (orders == null || orders.size() <= 0);
    }
}
