/*
 * Stand-in for Google Maps' Marker (play-services-maps). The maps library is a renderer inside
 * Play services, a device program Robolectric does not have; a marker here is the state GoogleMap
 * keeps and MapView draws. GoogleMap makes markers; changes are reported to it through onChange.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final Runnable onChange;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;
    private boolean removed;

    /** Stand-in only: called by GoogleMap.addMarker; onChange runs whenever the marker changes. */
    public Marker(MarkerOptions options, Runnable onChange) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.onChange = onChange;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Stand-in only: the marker's image, null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** A marker without a title has no info window, as with the real map. */
    public void showInfoWindow() {
        if (title != null && !removed) {
            infoWindowShown = true;
            onChange.run();
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
        infoWindowShown = false;
        onChange.run();
    }

    /** Stand-in only: true once removed, from itself or by GoogleMap.clear(). */
    public boolean isRemoved() {
        return removed;
    }
}
