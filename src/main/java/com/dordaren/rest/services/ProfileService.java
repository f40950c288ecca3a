/*
 * Declares Retrofit calls to fetch and update the signed-in user's profile and to upload its
 * picture, each answering with the profile model.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.ProfileModel;
import com.dordaren.rest.models.ProfileRequest;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;

public interface ProfileService {

    @GET("/api/users/me")
    Call<ProfileModel> getProfile();

    @PUT("/api/users/me")
    Call<ProfileModel> updateProfile(@Body ProfileRequest profileUpdateRequest);

    /**
     * The picture part must carry its own part name, since the annotation gives none.
     */
    @Multipart
    @POST("/api/users/me/picture")
    Call<ProfileModel> uploadPicture(@Part MultipartBody.Part picture);

}
