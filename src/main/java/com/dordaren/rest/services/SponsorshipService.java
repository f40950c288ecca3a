/*
 * Declares Retrofit calls on the signed-in user's sponsor resource, where GET reads the
 * sponsorship data and a form-encoded POST submits a sponsor code.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.SponsorDatasModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface SponsorshipService {

    @GET("/api/users/me/sponsor")
    Call<SponsorDatasModel> getMySponsorData();

    @FormUrlEncoded
    @POST("/api/users/me/sponsor")
    Call<ResponseBody> postSponsorCode(@Field("sponsor_code")String sponsorCode);
}
