/*
 * Carries a registration id and data; getFields returns them as pairs named Id and
 * RegistrationData.
 */
package com.qualeno.android.sdk.model;

public class CardRegistrationRequest extends RequestObject {
    private String Id;
    private String RegistrationData;

    public CardRegistrationRequest(String id, String registrationData) {
        Id = id;
        RegistrationData = registrationData;
    }
}
