/*
 * Response to order validation. It holds the cart count from "cart_count" and a data array of
 * UnavailaibleOrder entries, each with an id and an expireAt string.
 */
package com.dordaren.rest.envelops;

import com.google.gson.annotations.SerializedName;

public class ValidateOrdersResponseEnvelop {

    @SerializedName("cart_count")
    public int count;

    public UnavailaibleOrder[] data;

    public class UnavailaibleOrder {
        public String id;
        public String expireAt;
    }

}
