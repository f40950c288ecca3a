/*
 * Stand-in for android-maps-utils' ClusterItem. The clustering library draws on the Google Maps
 * renderer inside Play services, a device program Robolectric does not have; its stand-in here
 * groups items on the GoogleMap stand-in (see ClusterManager).
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** Something placed on the map that may be grouped with its neighbours. */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
