/*
 * Declares the Retrofit endpoints for app configuration, sign-in, sign-up, sign-out, password
 * reset and password change. Each method only builds a Call, and no request is sent until the
 * caller executes or enqueues it. Every path starts with a slash, so Retrofit resolves it against
 * the host root of the base URL and drops any path segment the base URL has.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.ConfigurationModel;
import com.dordaren.rest.models.CreateStoreModel;
import com.dordaren.rest.models.PasswordUpdateRequest;
import com.dordaren.rest.models.SigninModel;
import com.dordaren.rest.models.TraderSignupRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthService {

    @GET("/configuration")
    Call<ConfigurationModel> getConfiguration(@Query("platform")String platform, @Query("version")String version);

    @POST("/signout")
    Call<ResponseBody> logout();

    @FormUrlEncoded
    @POST("/signin")
    Call<SigninModel> loginUser(@Field("email")String email, @Field("password")String password);

    @FormUrlEncoded
    @POST("/signin/facebook")
    Call<SigninModel> loginWithFacebook(@Field("facebook_id")String fb_id, @Field("facebook_token")String fb_token);

    /**
     * sponsor_code is sent as a form field alongside the credentials, and Retrofit leaves out a
     * form field whose value is null.
     */
    @FormUrlEncoded
    @POST("/signup")
    Call<SigninModel> registerNewUser(@Field("email")String email, @Field("password")String password, @Field("sponsor_code")String sponsorCode);

    @FormUrlEncoded
    @POST("/forgot")
    Call<ResponseBody> forgotEmail(@Field("email")String email);

    @POST("/register/mobile")
    Call<CreateStoreModel> signupTrader(@Body TraderSignupRequest request);

    @POST("/api/users/me/password")
    Call<ResponseBody> updatePassword(@Body PasswordUpdateRequest request);
}
