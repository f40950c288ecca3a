/*
 * Reads a stored payment method's id, expiration date and alias from JSON keys that start with
 * capital letters.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class PaymentMethodModel {
    @SerializedName("Id")
    public String id;

    @SerializedName("ExpirationDate")
    public String expirationDate;

    @SerializedName("Alias")
    public String alias;
}
