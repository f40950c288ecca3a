/*
 * Declares a single Retrofit PUT that sends the device envelope for the signed-in user as the
 * request body.
 */
package com.dordaren.rest.services;

import com.dordaren.rest.envelops.UpdateDeviceRequestEnvelop;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

public interface DeviceService {

    @PUT("/api/users/me/device")
    Call<ResponseBody> updateDeviceData(@Body UpdateDeviceRequestEnvelop envelop);

}
