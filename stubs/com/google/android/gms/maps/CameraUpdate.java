/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps). The maps library is a renderer
 * inside Play services, a device program Robolectric does not have; an update here is a change
 * GoogleMap applies to its current camera position.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {

    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    CameraPosition applyTo(CameraPosition current) {
        return change.apply(current);
    }
}
