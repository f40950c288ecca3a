package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Trader sign-up, filled over the two steps: the person first, then the store (name, postal code
 * in address.zipcode, optional reason).
 */
public class TraderSignupRequest {
    @SerializedName("email")
    public String email;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("storeName")
    public String storeName;

    @SerializedName("address")
    public AddressModel address;

    @SerializedName("reasonSignup")
    public String reasonSignup;
}
