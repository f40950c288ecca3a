/*
 * Describes the device, its push and token identifiers and the app version, which Gson writes as
 * JSON with snake_case keys. It is not Parcelable.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class DeviceModel {
    @SerializedName("device_name")
    public String deviceName;

    @SerializedName("os_version")
    public String osVersion;

    @SerializedName("one_signal_user_id")
    public String oneSignalUserId;

    @SerializedName("device_token")
    public String deviceToken;

    @SerializedName("platform")
    public String platform;

    @SerializedName("dordaren_version_name")
    public String dordarenVersionName;

    /**
     * A primitive int, so Gson writes 0 when it was never set instead of leaving it out.
     */
    @SerializedName("dordaren_version_number")
    public int dordarenVersionNumber;
}
