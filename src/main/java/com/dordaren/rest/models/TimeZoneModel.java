package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the time zone lookup (Google Time Zone API format). Offsets are in seconds; status is
 * "OK" when the other fields are set.
 */
public class TimeZoneModel {
    @SerializedName("dstOffset")
    public int dstOffset;

    @SerializedName("rawOffset")
    public int rawOffset;

    @SerializedName("status")
    public String status;

    @SerializedName("timeZoneId")
    public String timeZoneId;

    @SerializedName("timeZoneName")
    public String timeZoneName;
}
