/*
 * Declares Retrofit endpoints to read and update a store, upload a picture, fetch store statistics
 * and update the signed-in employee. Store and employee updates send caller-built Gson JsonObject
 * bodies.
 */
package com.dordaren.rest.services;

import com.google.gson.JsonObject;
import com.dordaren.rest.models.EmployeeModel;
import com.dordaren.rest.models.StatisticsModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.rest.models.TimeZoneModel;
import com.dordaren.rest.models.UploadModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface TraderStoreService {

    @GET("/api/stores/{idStore}")
    Call<StoreModel> getStore(@Path("idStore") String idStore);


    @PUT("/api/stores/{idStore}")
    Call<StoreModel> updateStore(@Path("idStore") String idStore, @Body JsonObject storeModel);

    @Multipart
    @POST("/api/uploads")
    Call<UploadModel> uploadPicture(@Part MultipartBody.Part picture, @Part("type") RequestBody requestBody);

    /**
     * The statistics path takes the store id under the name id.
     */
    @GET("/api/statistics/stats/{id}")
    Call<StatisticsModel> getStatistics(@Path("id") String idStore);

    @PUT("/api/employees/me")
    Call<EmployeeModel> updateEmployee(@Body JsonObject employeeModel);

    @GET
    Call<TimeZoneModel> getTimeZone(@Url String url, @Query("location")String location, @Query("key")String key, @Query("timestamp")String timestamp);
}
