/*
 * Plain Gson data holder for one sale: its id, creation and validation times, quantity and the
 * deal sold.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class SalesModel {

    @SerializedName("_id")
    public String id;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("validatedAt")
    public String validateAt;
    @SerializedName("quantity")
    public Integer quantity;
    @SerializedName("deal")
    public DealModel deal;
}
