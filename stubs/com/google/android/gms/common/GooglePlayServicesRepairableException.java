/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-base).
 * Play services is a program installed on a device that Robolectric does not have; the app only
 * declares and catches this exception, and the stand-ins here never throw it.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {

    private final int connectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
