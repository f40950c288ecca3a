/*
 * Parses date-time text with Joda's DateTime(Object) constructor and formats or returns the
 * result.
 */
package com.dordaren.util;

import android.text.TextUtils;

import org.joda.time.DateTime;

public class DateHelper {

	public static String getHour(String dateMs) {
		if (TextUtils.isEmpty(dateMs)) {
			return "";
		}

		// Text the constructor cannot parse throws here, unlike getDateTime, which returns null.
		DateTime dateTime = new DateTime(dateMs);

		return dateTime.toString(HOUR_FORMAT);
	}

	public static DateTime getDateTime(String dateMs) {
        if (dateMs != null) {
            try {
                return new DateTime(dateMs);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
	
	private static final String HOUR_FORMAT = "HH:mm";
	
}
