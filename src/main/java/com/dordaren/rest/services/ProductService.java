/*
 * Declares Retrofit endpoints for a store's product templates, covering list, create, update and
 * delete, plus a picture upload. Create and update send a caller-built Gson JsonObject as the
 * body. Every path is keyed by the store id, and update and delete also need the product id.
 */
package com.dordaren.rest.services;

import com.google.gson.JsonObject;
import com.dordaren.rest.models.ProductModel;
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

public interface ProductService {
    @GET("/api/stores/{idStore}/templates")
    Call<ArrayList<ProductModel>> getProducts(@Path("idStore") String idStore);

    @POST("/api/stores/{idStore}/templates")
    Call<ResponseBody> createProduct(@Path("idStore") String idStore, @Body JsonObject product);

    @PUT("/api/stores/{idStore}/templates/{idProduct}")
    Call<ResponseBody> updateProduct(@Path("idStore") String idStore, @Path("idProduct") String idProduct, @Body JsonObject product);

    @DELETE("/api/stores/{idStore}/templates/{idProduct}")
    Call<ResponseBody> deleteProduct(@Path("idStore") String idStore, @Path("idProduct") String idProduct);

    /**
     * Sends a multipart form in which the picture part carries its own name and headers, and the
     * type part is named by the annotation.
     */
    @Multipart
    @POST("/api/uploads")
    Call<UploadModel> uploadPicture(@Part MultipartBody.Part picture, @Part("type") RequestBody requestBody);

}
