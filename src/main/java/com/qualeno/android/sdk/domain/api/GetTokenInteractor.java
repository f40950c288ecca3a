/*
 * Turns card details, card type, user and currency into a checkout token string, delivered to
 * Callback's success or error method.
 */
package com.qualeno.android.sdk.domain.api;

import com.qualeno.android.sdk.model.MangoError;

public interface GetTokenInteractor {
    void execute(Callback callback, String cardNumber, String expirationDate, String cvv, String cardType, String userId, String currency);

    interface Callback {
        void onGetTokenSuccess(String checkoutToken);

        void onGetTokenError(MangoError mangoError);
    }
}
