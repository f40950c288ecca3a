/*
 * Builds one Retrofit client for the API base URL taken from string resources, and creates a typed
 * proxy for each REST service interface, returned by plain getters. Both constructors do the same
 * setup. They build a Gson with a fixed date pattern and a GeoLoc serializer, and an OkHttp client
 * that runs the session interceptor and then a request-line logger. They also add RxJava call
 * adapters so service methods can return observables. The second constructor differs only by a
 * read timeout in seconds. Every proxy comes from the one Retrofit instance, so all of them share
 * its client, interceptors and converters.
 */
package com.dordaren.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dordaren.consumer.R;
import com.dordaren.model.GeoLoc;
import com.dordaren.rest.services.AuthService;
import com.dordaren.rest.services.CartService;
import com.dordaren.rest.services.DeviceService;
import com.dordaren.rest.services.EanService;
import com.dordaren.rest.services.PaymentMethodService;
import com.dordaren.rest.services.ProductService;
import com.dordaren.rest.services.ProfileService;
import com.dordaren.rest.services.ReportService;
import com.dordaren.rest.services.ReservationService;
import com.dordaren.rest.services.SaleService;
import com.dordaren.rest.services.SponsorshipService;
import com.dordaren.rest.services.TraderDealService;
import com.dordaren.rest.services.TraderStoreService;
import com.dordaren.rest.services.UserDealService;
import com.dordaren.rest.services.UserStoreService;
import com.dordaren.rest.utils.SessionInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Nothing is cached across instances: each new RestClient builds its own OkHttp client and
 * therefore its own connection pool.
 */
public class RestClient {

    /* Connectivity */
    private Retrofit mRetrofit;

    /* Rest services */
    private AuthService mAuthService;
    /**
     * Each service field is assigned once, in the constructor, and never reassigned, so a getter
     * returns the same proxy for the life of this client.
     */
    private UserDealService mUserDealService;
    private UserStoreService mUserStoreService;
    private CartService mCartService;
    private SponsorshipService mSponsorshipService;
    private DeviceService mDeviceService;
    private PaymentMethodService mPaymentMethodService;
    private ProfileService mProfileService;
    private TraderDealService mTraderDealService;
    private ProductService mProductService;
    private SaleService mSaleService;
    private TraderStoreService mTraderStoreService;
    private EanService mEanService;
    private ReservationService mReservationService;
    private ReportService mReportService;

    public RestClient(Context context) {
        // The pattern is year-month-day, T, hours, minutes, seconds and milliseconds, then a
        // quoted literal Z. Because the Z is quoted it is matched as text and not read as a zone,
        // so it does not shift the time.
        Gson gson = new GsonBuilder().setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .registerTypeAdapter(GeoLoc.class, new GeoLoc.Serializer()).create();

        // Request lines only: bodies and headers carry credentials and session data
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // OkHttp application interceptors run in the order they are added. The logger therefore
        // sees each request after the session interceptor has handled it, and sees each response
        // before the session interceptor does.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .addInterceptor(new SessionInterceptor())
                .addInterceptor(interceptor);

        // Retrofit rejects a base URL whose path does not end in "/", so a bad resource string
        // fails here at construction and not at the first call. RxJavaCallAdapterFactory.create()
        // runs each request on the thread that subscribes, so callers have to choose a scheduler.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_dordaren_url))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client.build())
                .build();

        // Retrofit checks the annotations of a service interface lazily, when one of its methods
        // is first called, so a malformed endpoint fails at that call and not here.
        mAuthService = mRetrofit.create(AuthService.class);
        mUserDealService = mRetrofit.create(UserDealService.class);
        mUserStoreService = mRetrofit.create(UserStoreService.class);
        mCartService = mRetrofit.create(CartService.class);
        mSponsorshipService = mRetrofit.create(SponsorshipService.class);
        mDeviceService = mRetrofit.create(DeviceService.class);
        mPaymentMethodService = mRetrofit.create(PaymentMethodService.class);
        mProfileService = mRetrofit.create(ProfileService.class);
        mTraderDealService = mRetrofit.create(TraderDealService.class);
        mProductService = mRetrofit.create(ProductService.class);
        mSaleService = mRetrofit.create(SaleService.class);
        mTraderStoreService = mRetrofit.create(TraderStoreService.class);
        mEanService = mRetrofit.create(EanService.class);
        mReservationService = mRetrofit.create(ReservationService.class);
        mReportService = mRetrofit.create(ReportService.class);
    }

    /**
     * Same as the first constructor, plus readTimeout. With a timeout of 30, a response that
     * delivers no new bytes for 30 seconds fails. A value of 0 turns the read timeout off, and a
     * negative value makes OkHttp throw. Connect and write timeouts stay at OkHttp's defaults.
     */
    public RestClient(Context context, int timeout) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .registerTypeAdapter(GeoLoc.class, new GeoLoc.Serializer()).create();

        // Request lines only: bodies and headers carry credentials and session data
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .readTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(new SessionInterceptor())
                .addInterceptor(interceptor);

        mRetrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_dordaren_url))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client.build())
                .build();

        mAuthService = mRetrofit.create(AuthService.class);
        mUserDealService = mRetrofit.create(UserDealService.class);
        mUserStoreService = mRetrofit.create(UserStoreService.class);
        mCartService = mRetrofit.create(CartService.class);
        mSponsorshipService = mRetrofit.create(SponsorshipService.class);
        mDeviceService = mRetrofit.create(DeviceService.class);
        mPaymentMethodService = mRetrofit.create(PaymentMethodService.class);
        mProfileService = mRetrofit.create(ProfileService.class);
        mTraderDealService = mRetrofit.create(TraderDealService.class);
        mProductService = mRetrofit.create(ProductService.class);
        mSaleService = mRetrofit.create(SaleService.class);
        mTraderStoreService = mRetrofit.create(TraderStoreService.class);
        mEanService = mRetrofit.create(EanService.class);
        mReservationService = mRetrofit.create(ReservationService.class);
        mReportService = mRetrofit.create(ReportService.class);
    }

    /**
     * Returns the instance every proxy below was created from, so anything derived from it, such
     * as a response body converter, uses the same Gson setup.
     */
    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public AuthService getAuthService() {
        return mAuthService;
    }

    public UserDealService getUserDealService() {
        return mUserDealService;
    }

    public UserStoreService getUserStoreService() {
        return mUserStoreService;
    }

    public CartService getCartService() {
        return mCartService;
    }

    public SponsorshipService getSponsorshipService() {
        return mSponsorshipService;
    }

    public DeviceService getDeviceService() {
        return mDeviceService;
    }

    public PaymentMethodService getPaymentMethodService() {
        return mPaymentMethodService;
    }

    public ProfileService getProfileService() {
        return mProfileService;
    }

    public TraderDealService getTraderDealService() {
        return mTraderDealService;
    }

    public ProductService getProductService() {
        return mProductService;
    }

    public SaleService getSaleService() {
        return mSaleService;
    }

    public TraderStoreService getTraderStoreService() {
        return mTraderStoreService;
    }

    public EanService getEanService() {
        return mEanService;
    }

    public ReservationService getReservationService() {
        return mReservationService;
    }

    public ReportService getReportService() {
        return mReportService;
    }

}
