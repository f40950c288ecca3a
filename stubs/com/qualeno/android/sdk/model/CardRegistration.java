// Stand-in for the payment provider SDK's card registration (com.qualeno.android.sdk.model.
// CardRegistration): the SDK is a billing service and is not served here. Holds the registration
// data the card registration URL answered ("data=..."), which the app hands to its backend.
package com.qualeno.android.sdk.model;

public class CardRegistration {
    private final String registrationData;

    public CardRegistration(String registrationData) {
        this.registrationData = registrationData;
    }

    public String getRegistrationData() {
        return registrationData;
    }
}
