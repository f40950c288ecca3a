/*
 * Finds the fragment's required map view in the inflated layout and clears it on unbind. Because
 * target is set to null first, a second unbind throws; the parent binding then clears its own
 * fields.
 */
package com.dordaren.fragments.consumer.deal;

import android.view.View;

import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.dordaren.consumer.R;

public class MapDealsFragment_ViewBinding extends AbstractDealsFilterFragment_ViewBinding {
	private MapDealsFragment target;

	public MapDealsFragment_ViewBinding(MapDealsFragment target, View source) {
		super(target, source);

		this.target = target;

		target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", MapView.class);
	}

	@Override
	public void unbind() {
		MapDealsFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mMapView = null;

		super.unbind();
	}
}
