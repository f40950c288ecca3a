/*
 * Draws store markers on a Google Map with the maps clustering library. Stores are grouped into a
 * cluster icon only when at least two fall in the same cluster, and each single-store marker takes
 * its title, snippet and icon from its StoreClusterItem.
 */
package com.dordaren.markers;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class StoreClusterRenderer extends DefaultClusterRenderer<StoreClusterItem>
{

    public StoreClusterRenderer(Context context, GoogleMap map, ClusterManager<StoreClusterItem> clusterManager)
    {
        super(context, map, clusterManager);
    }

    /**
     * Dont make it a cluster if the size is only 1
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster<StoreClusterItem> cluster)
    {
        // A cluster of size 1 returns false, so a lone store is drawn as its own marker instead of
        // a cluster bubble.
        if (cluster.getSize() > 1)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onBeforeClusterItemRendered(StoreClusterItem item, MarkerOptions markerOptions)
    {
        // The default setup runs first, so the title, snippet and icon set after it take
        // precedence.
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.title(item.getTitle());
        markerOptions.snippet(item.getSnippet());
        markerOptions.icon(item.getIcon());
    }
}
