/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps). The maps library is a
 * renderer inside Play services, a device program Robolectric does not have; MapView.getMapAsync
 * calls this back with its GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
