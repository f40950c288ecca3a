/*
 * Holds one map marker's data in final fields set once by the constructor. The clustering library
 * reads position, title and snippet through the ClusterItem getters, and getIcon is the only
 * accessor outside that interface.
 */
package com.dordaren.markers;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One store on the map: its position, name (marker title), snippet and marker icon, read by
 * StoreClusterRenderer.
 */
public class StoreClusterItem implements ClusterItem {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    /**
     * Not part of ClusterItem, so only code that knows this class can reach it, through getIcon.
     */
    private final BitmapDescriptor mIcon;

    /**
     * No argument is checked, so nulls are stored as given.
     */
    public StoreClusterItem(LatLng position, String title, String snippet, BitmapDescriptor icon) {
        mPosition = position;
        mTitle = title;
        mSnippet = snippet;
        mIcon = icon;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
