/*
 * Stand-in for Google Play services' common.api.Status (play-services-base). Play services is a
 * program installed on a device that Robolectric does not have; the app reads a Status from a
 * failed place picker result (see PlaceAutocomplete.getStatus).
 */
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
