/*
 * Response that pairs a cart, under "cart", with a list of payment methods, under "cards".
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartPaymentModel {

    @SerializedName("cart")
    public CartModel cart;

    @SerializedName("cards")
    public ArrayList<PaymentMethodModel> cards;
}
