/*
 * Generated view binding: the constructor runs the superclass bindings, then finds the required
 * MapView by id and assigns it to the fragment. unbind nulls that field once, throws if called
 * again, then lets the superclass clear its own.
 */
package com.dordaren.fragments.consumer.store;

import android.view.View;

import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.dordaren.consumer.R;

public class MapStoresFragment_ViewBinding extends AbstractStoresFilterFragment_ViewBinding {
  private MapStoresFragment target;

  public MapStoresFragment_ViewBinding(MapStoresFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", MapView.class);
  }

  @Override
  public void unbind() {
    MapStoresFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;

    super.unbind();
  }
}
