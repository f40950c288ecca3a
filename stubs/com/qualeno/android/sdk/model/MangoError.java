// Stand-in for the payment provider SDK's error (com.qualeno.android.sdk.model.MangoError): the
// SDK is a billing service and is not served here. An error code and a readable message.
package com.qualeno.android.sdk.model;

public class MangoError {
    private final String errorCode;
    private final String message;

    public MangoError(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return errorCode + ": " + message;
    }
}
