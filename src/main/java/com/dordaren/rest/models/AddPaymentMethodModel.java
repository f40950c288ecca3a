/*
 * Response to adding a payment method. Under "precard" it holds the pre-registration data, an
 * access key, a card registration URL and the pre-registration id, read from capitalized JSON
 * keys.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class AddPaymentMethodModel {

    @SerializedName("precard")
    public AddPaymentMethodPreCardModel preCard;

    public class AddPaymentMethodPreCardModel {

        @SerializedName("PreregistrationData")
        public String preRegistrationData;

        @SerializedName("AccessKey")
        public String accessKey;

        @SerializedName("CardRegistrationURL")
        public String cardRegistrationUrl;

        @SerializedName("Id")
        public String preCardRegistrationId;

    }
}
