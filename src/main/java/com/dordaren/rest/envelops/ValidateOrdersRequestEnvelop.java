/*
 * Request body that names a cart and the ids of its orders to validate, together with a fourcode
 * value that is sent under that same field name.
 */
package com.dordaren.rest.envelops;

import com.google.gson.annotations.SerializedName;

public class ValidateOrdersRequestEnvelop {

    @SerializedName("cart")
    public String cartId;

    @SerializedName("orders")
    public String [] ordersId;

    public int fourcode;

}
