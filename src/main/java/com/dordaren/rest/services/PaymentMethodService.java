/*
 * Declares Retrofit endpoints to add, confirm, remove and list payment cards. Each returns a Call
 * that sends nothing until it is executed or enqueued.
 */
package com.dordaren.rest.services;

import com.google.gson.JsonObject;
import com.dordaren.rest.models.AddPaymentMethodModel;
import com.dordaren.rest.models.AddPaymentUserRequest;
import com.dordaren.rest.models.ConfirmPaymentMethodModel;
import com.dordaren.rest.models.PaymentMethodsModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PaymentMethodService {

    @POST("/api/mango/payment")
    Call<AddPaymentMethodModel> addPaymentMethod(@Body AddPaymentUserRequest paymentUserRequest);

    /**
     * The confirm body is a raw Gson JsonObject, so the caller builds its fields rather than a
     * typed model.
     */
    @PUT("/api/mango/card/{id}")
    Call<ConfirmPaymentMethodModel> confirmPaymentMethod(@Path("id")String id, @Body JsonObject envelop);

    @PATCH("/api/mango/card/{id}")
    Call<ResponseBody> removePaymentMethod(@Path("id") String id);

    /**
     * Retrofit keeps the trailing slash in the request path.
     */
    @GET("/api/mango/cards/")
    Call<PaymentMethodsModel> getPaymentMethods();
}
