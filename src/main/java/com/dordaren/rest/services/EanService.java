/*
 * Declares Retrofit lookups scoped to a store id: an RxJava Observable for one EAN checked with a
 * key, and a Call for the store's EAN group.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.models.EANGroupModel;
import com.dordaren.rest.models.RefEanModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface EanService {
    @GET("/api/stores/{id}/refean")
    Observable<RefEanModel> getRefEan(@Path("id")String idStore, @Query("key")String key, @Query("ean")String ean);

    @GET("/api/stores/{id}/eans")
    Call<EANGroupModel>getEanGroup(@Path("id")String idStore);
}
