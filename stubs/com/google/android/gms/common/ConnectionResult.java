/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base). Play services is a
 * program installed on a device; Robolectric has none, so the real client library reports it
 * missing and never connects. This plain stand-in keeps the members the app calls.
 */
package com.google.android.gms.common;

/** Outcome of a Play services check or connection attempt. */
public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + errorCode + "}";
    }
}
