/*
 * Gson holder that pairs an int sponsored value with the string read from sponsor_code.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class SponsorDatasModel {

    public int sponsored;
    @SerializedName("sponsor_code")
    public String sponsorCode;
}
