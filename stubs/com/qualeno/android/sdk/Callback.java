// Stand-in for the payment provider SDK's result callback (com.qualeno.android.sdk.Callback): the
// SDK is a billing service and is not served here. success gets the card registration data,
// failure a MangoError; both are called on the main looper.
package com.qualeno.android.sdk;

import com.qualeno.android.sdk.domain.service.ServiceCallback;
import com.qualeno.android.sdk.model.CardRegistration;

public interface Callback extends ServiceCallback<CardRegistration> {
}
