/*
 * Stand-in for Google Play services' location.LocationListener (play-services-location). Play
 * services is a program installed on a device that Robolectric does not have; this listener
 * receives the updates FusedLocationProviderApi forwards from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
