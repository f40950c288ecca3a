/*
 * Plain Gson holder for user settings: an around-deals notification value, a push flag and a
 * maximum distance.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class SettingsModel {
    @SerializedName("around_deals_notification")
    public int aroundDealNotification;
    @SerializedName("push")
    public boolean push;
    @SerializedName("distanceMax")
    public int distanceMax;
}
