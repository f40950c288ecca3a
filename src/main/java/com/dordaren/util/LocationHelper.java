/*
 * Formats the session's location and maximum distance as text.
 */
package com.dordaren.util;

import com.dordaren.model.Session;

public class LocationHelper {

    /**
     * Latitude 48.85 and longitude 2.35 give "48.85|2.35"; null when the session has no location.
     */
    public static String buildPipedLocation() {
        return Session.GetLocation() != null ? Session.GetLocation().getLatitude() + "|" + Session.GetLocation().getLongitude() : null;
    }

    public static String getStrDistanceMax() {
        // intValue truncates, so 12.7 gives "12"; with no session value the text is "10".
        return Session.GetDistanceMax() != null ? String.valueOf(Session.GetDistanceMax().intValue()) : String.valueOf(10);
    }

}
