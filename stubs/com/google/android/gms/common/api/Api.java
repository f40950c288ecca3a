/*
 * Stand-in for Google Play services' common.api.Api (play-services-base). Play services is a
 * program installed on a device that Robolectric does not have; an Api here is only the name of
 * a service a GoogleApiClient is built with (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {

    // Shown when debugging only.
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
