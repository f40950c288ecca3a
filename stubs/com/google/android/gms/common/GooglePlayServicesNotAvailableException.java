/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-base).
 * Play services is a program installed on a device that Robolectric does not have; the app only
 * declares and catches this exception, and the stand-ins here never throw it.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
