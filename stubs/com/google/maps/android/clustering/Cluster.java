/*
 * Stand-in for android-maps-utils' Cluster. The clustering library draws on the Google Maps
 * renderer inside Play services, a device program Robolectric does not have; see ClusterManager.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/** A group of items lying close together at the map's zoom. */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
