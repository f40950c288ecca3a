/*
 * Response to an orders update, carrying only the cart count read from "cart_count".
 */
package com.dordaren.rest.envelops;

import com.google.gson.annotations.SerializedName;

public class UpdateOrdersResponseEnvelop {
    @SerializedName("cart_count")
    public int count;
}
