/*
 * Declares Retrofit endpoints for carts: list current and past ones, fetch one by id, and change
 * one. The same cart path takes GET to read it, PUT to retrieve it for a user, and PATCH with a
 * reason body to cancel it from the trader side.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.CancelCartReasonModel;
import com.dordaren.rest.models.ReservationModel;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ReservationService {

    @GET("/api/carts")
    Call<ArrayList<ReservationModel>> getReservations();

    @GET("/api/carts/history")
    Call<ArrayList<ReservationModel>> getReservationsHistory();

    @GET("/api/carts/{id}")
    Call<ReservationModel> getReservation(@Path("id")String id);

    @PUT("/api/carts/{id}")
    Call<ResponseBody> retrieveCartFromUser(@Path("id") String id);

    @PATCH("/api/carts/{id}")
    Call<ResponseBody> cancelCartFromTrader(@Path("id") String id, @Body CancelCartReasonModel cancelCartReasonModel);
}
