package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The signed-in consumer's details (used to prefill a new card's form) and the cards already
 * registered; the first card is the one shown.
 */
public class PaymentMethodsModel {

    @SerializedName("consumer")
    public UserIdModel consumer;

    @SerializedName("paymentMethods")
    public ArrayList<PaymentMethodModel> paymentMethods;
}
