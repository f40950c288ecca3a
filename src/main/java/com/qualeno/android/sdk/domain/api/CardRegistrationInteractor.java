/*
 * Registers a card for a user in a given currency from its number and CVV; the result or a
 * MangoError comes back through Callback.
 */
package com.qualeno.android.sdk.domain.api;

import com.qualeno.android.sdk.model.CardRegistration;
import com.qualeno.android.sdk.model.MangoError;

public interface CardRegistrationInteractor {
    void execute(Callback callback, String userId, String currency, String cardNumber, String cvv);

    interface Callback {
        void onCardRegistrationSuccess(CardRegistration cardRegistration);
        void onCardRegistrationError(MangoError mangoError);
    }
}
