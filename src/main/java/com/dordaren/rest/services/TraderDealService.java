/*
 * Declares the Retrofit endpoints a trader uses to list a store's current, previous and planned
 * deals, manage recurring deals, and create, update, cancel or delete single deals, plus a picture
 * upload. Each returns a Call that sends nothing until it is executed or enqueued.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.RecurenceModel;
import com.dordaren.rest.models.UploadModel;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface TraderDealService {
    @GET("/api/stores/{idStore}/deals")
    Call<ArrayList<DealModel>> getCurrentDeals(@Path("idStore") String idStore);

    @GET("/api/stores/{idStore}/deals/previous")
    Call<ArrayList<DealModel>> getPreviousDeals(@Path("idStore") String idStore);

    /**
     * The filter=planned query is fixed in the relative URL, so Retrofit sends it on every request
     * and no parameter can change it.
     */
    @GET("/api/stores/{idStore}/deals/?filter=planned")
    Call<ArrayList<DealModel>> getPlannedDeals(@Path("idStore") String idStore);

    @GET("/api/recurring")
    Call<ArrayList<RecurenceModel>> getRecurrentDeals();

    @DELETE("/api/recurring/{id}")
    Call<ResponseBody> deleteRecurrence(@Path("id") String id);

    @DELETE("/api/deals/{id}")
    Call<ResponseBody> deleteDeal(@Path("id") String id);

    /**
     * Creation goes to a separate /api/v2/deals path and returns the deal model, while the update
     * below returns only the raw response body.
     */
    @POST("/api/v2/deals")
    Call<DealModel> createDeal(@Body DealModel deal);

    @PUT("/api/deals/{id}")
    Call<ResponseBody> updateDeal(@Path("id") String id, @Body DealModel deal);

    @Multipart
    @POST("/api/uploads")
    Call<UploadModel> uploadPicture(@Part MultipartBody.Part picture, @Part("type") RequestBody requestBody);

    @POST("/api/deals/{id}/cancel")
    Call<ResponseBody> cancelDeal(@Path("id")String id);
}
