package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Card holder details sent before a card registration. email is set only when the form shows it;
 * phone always exists, and its fields stay null (not sent) when no number is typed.
 */
public class AddPaymentUserRequest {

    @SerializedName("email")
    public String email;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("phone")
    public Phone phone = new Phone();

    /**
     * Same keys as PhoneModel: prefix "+33" and number "612345678".
     */
    public static class Phone {
        @SerializedName("international_prefix")
        public String prefix;

        @SerializedName("number")
        public String number;
    }
}
