/*
 * Declares one form-encoded POST that files a report with a description and a cart id, returned as
 * an RxJava Observable.
 */
package com.dordaren.rest.services;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface ReportService {

    @FormUrlEncoded
    @POST("/api/reports")
    Observable<ResponseBody> createReport(@Field("description")String description, @Field("cartId")String cartId);
}
