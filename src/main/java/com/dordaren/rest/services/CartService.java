/*
 * Declares the Retrofit endpoints that read, change, validate and pay a user's cart. Most methods
 * return a Call to execute or enqueue. checkPromoCode returns an RxJava Observable instead, which
 * needs an RxJava call adapter on the Retrofit instance and sends the request only on
 * subscription.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.envelops.UpdateOrdersRequestEnvelop;
import com.dordaren.rest.envelops.UpdateOrdersResponseEnvelop;
import com.dordaren.rest.envelops.ValidateOrdersRequestEnvelop;
import com.dordaren.rest.envelops.ValidateOrdersResponseEnvelop;
import com.dordaren.rest.models.CartGroupModel;
import com.dordaren.rest.models.CartPaymentModel;
import com.dordaren.rest.models.CheckPromoCodeModel;
import com.dordaren.rest.models.OrderModel;
import com.dordaren.rest.models.PayCartModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CartService {

    @GET("/api/users/me/cart")
    Call<CartGroupModel> getMyCart();

    @PATCH("/api/users/me/cart/{id}")
    Call<ResponseBody> cancelCart(@Path("id")String id);

    @GET("/api/users/me/cart/previous")
    Call<CartGroupModel> getCartHistory();

    @GET("/api/mango/payment/recap/{id}")
    Call<CartPaymentModel> getCartRecap(@Path("id")String id);

    /**
     * The cart id goes in the path, and the payment details travel as the request body, serialized
     * by the configured converter.
     */
    @POST("/api/mango/payin/{id}")
    Call<ResponseBody> payCart(@Path("id")String id, @Body PayCartModel payCartModel);

    @PUT("/api/orders/updateCart")
    Call<UpdateOrdersResponseEnvelop> updateCart(@Body UpdateOrdersRequestEnvelop envelop);

    @POST("/api/orders/validateCart")
    Call<ValidateOrdersResponseEnvelop> validateOrdersWithDigits(@Body ValidateOrdersRequestEnvelop envelop);

    /**
     * deliveryRequested is sent as the literal text true or false in the query string.
     */
    @GET("/api/carts/{id}/promo")
    Observable<CheckPromoCodeModel> checkPromoCode(@Path("id")String id, @Query("code")String promoCode, @Query("deliveryRequested")boolean isDelivery);

    @PATCH("/api/orders/cart/{id}")
    Call<ResponseBody> confirmCart(@Path("id")String id);

    /**
     * quantity is a boxed Integer, so a null value drops the field from the form body; the deal id
     * is sent under the name deal.
     */
    @FormUrlEncoded
    @POST("/api/orders/cart")
    Call<OrderModel> addToCart(@Field("deal")String id, @Field("quantity")Integer quantity);

}
