package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for a profile update: names and phone.
 */
public class ProfileRequest {
    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("phone")
    public PhoneModel phone;
}
