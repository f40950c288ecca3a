/*
 * Declares Retrofit calls to search stores around a location with paging and filters, list stores
 * for a map view, and mark a store as a favourite of the signed-in user.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.FavouriteModel;
import com.dordaren.rest.models.StoreModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserStoreService  {

    @GET("/api/stores")
    Call<ArrayList<StoreModel>> getStores(@Query("location")String position, @Query("max")String distance, @Query("page")int currentPage, @Query("limit")int pageSize, @Query("category")String category, @Query("sl")boolean formatSL, @Query("version")String applicationVersion);

    @GET("/api/stores/map/optibox")
    Call<ArrayList<StoreModel>> getOptiBoxStores(@Query("location")String location, @Query("max")String distance);

    /**
     * Favouriting is a POST with no body, keyed by the store id in the path.
     */
    @POST("/api/users/me/favourite/{storeId}")
    Call<FavouriteModel> favouriteStore(@Path("storeId")String storeId);
}
