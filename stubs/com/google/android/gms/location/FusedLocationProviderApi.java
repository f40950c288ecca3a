/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location). Play
 * services is a program installed on a device that Robolectric does not have, so the real fused
 * provider never delivers anything. This one fuses Android's LocationManager providers: the last
 * location is the newest last-known fix of the enabled providers, and updates come from every
 * enabled provider. Callers hold the location permission before calling, as with the real API.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    // Each app listener with the LocationManager listener registered for it.
    private final Map<LocationListener, android.location.LocationListener> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last-known location among the enabled providers, or null when none has a fix. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Registers listener for updates delivered on the main looper: from every enabled provider but
     * the passive one (which only repeats the others), or from the passive one alone for
     * PRIORITY_NO_POWER. A new request for the same listener replaces the old one.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        LocationManager manager = locationManager(client);
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        registrations.put(listener, forwarder);
        for (String provider : manager.getProviders(true)) {
            boolean passive = LocationManager.PASSIVE_PROVIDER.equals(provider);
            if (passive == (request.getPriority() == LocationRequest.PRIORITY_NO_POWER)) {
                manager.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = registrations.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        // Same rule as the real API: calls need a connected client.
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
