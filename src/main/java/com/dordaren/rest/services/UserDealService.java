/*
 * Declares Retrofit reads of deals: one by id, all deals for a store, a paged and filtered search
 * around a location, a lighter search without paging, and a total count.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.DealLiteModel;
import com.dordaren.rest.models.DealModel;
import com.dordaren.rest.models.NbDealTotalModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserDealService {
    @GET("/api/deals/{id}")
    Call<DealModel> getDeal(@Path("id") String idDeal);

    @GET("/api/stores/{id}/deals")
    Call<ArrayList<DealModel>> getDealsForStore(@Path("id")String idStore);

    /**
     * page and limit are primitive ints and sl is a boolean, so they are always sent, while null
     * String filters such as category are dropped from the query.
     */
    @GET("/api/deals")
    Call<ArrayList<DealModel>> getDeals(@Query("location")String position, @Query("max")String distance, @Query("page")int currentPage, @Query("limit")int pageSize, @Query("category")String category, @Query("type")String type, @Query("sl")boolean formatSL, @Query("version")String applicationVersion);

    @GET("/api/deals/lite")
    Call<ArrayList<DealLiteModel>> getDealsLite(@Query("location")String position, @Query("max")String distance, @Query("version")String applicationVersion);

    @GET("/api/deals/total")
    Call<NbDealTotalModel> getTotalDeal();
}
