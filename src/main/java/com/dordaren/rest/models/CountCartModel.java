/*
 * Response that carries only the cart count, read from "cart_count".
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class CountCartModel {

    @SerializedName("cart_count")
    public int count;
}
