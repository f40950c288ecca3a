/*
 * Stand-in for android-maps-utils' ClusterManager. The clustering library draws on the Google
 * Maps renderer inside Play services, a device program Robolectric does not have. This small
 * working version groups the items on a grid anchored to latitude/longitude whose cells span about
 * 100 dp on screen at the camera's zoom (cell size in degrees = 140.625 / 2^zoom), and hands the
 * groups to its renderer, which puts them on the GoogleMap stand-in as markers.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Registered by the app as the map's camera-idle and marker-click listener. */
public class ClusterManager<T extends ClusterItem> implements
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener {

    // 100 dp of a 256 dp wide world, in degrees of longitude, at zoom 0.
    private static final double CELL_DEGREES_AT_ZOOM_0 = 360.0 * 100 / 256;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    // Whole zoom level the items were last grouped for; -1 before the first grouping.
    private int clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** Replaces the renderer; the old one takes its markers off the map. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Groups the items for the camera's current whole zoom level and redraws them. */
    public void cluster() {
        clusteredZoom = (int) map.getCameraPosition().zoom;
        double cell = CELL_DEGREES_AT_ZOOM_0 / Math.pow(2, clusteredZoom);
        Map<Long, GridCluster<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            long column = (long) Math.floor((position.longitude + 180) / cell);
            long row = (long) Math.floor((position.latitude + 90) / cell);
            cells.computeIfAbsent((column << 32) | row, key -> new GridCluster<>()).items.add(item);
        }
        renderer.onClustersChanged(cells.values());
    }

    /** A zoom to another whole level regroups the items. */
    @Override
    public void onCameraIdle() {
        if ((int) map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    /**
     * No cluster or item click listener is registered (the app sets none), so a click is left
     * unhandled and the map opens the marker's info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /** The items of one grid cell; shown at their mean position. */
    private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
        final List<T> items = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
