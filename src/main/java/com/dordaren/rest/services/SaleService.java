/*
 * Declares one Retrofit GET that lists a store's orders, keyed by the store id.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.SalesModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SaleService {


    @GET("/api/stores/{idStore}/orders")
    Call<ArrayList<SalesModel>> getOrders(@Path("idStore") String idStore);

}
