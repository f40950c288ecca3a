/*
 * Stand-in for Google Play services' LocationServices (play-services-location). Play services is
 * a program installed on a device that Robolectric does not have, so the real fused provider
 * never connects; this one reads Android's own LocationManager (see FusedLocationProviderApi).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
