// Stand-in for the payment provider SDK's error codes (com.qualeno.android.sdk.model.ErrorCode):
// the SDK is a billing service and is not served here. Codes for failures on this side; a refusal
// by the card registration URL keeps the code it answered.
package com.qualeno.android.sdk.model;

public enum ErrorCode {
    SDK_ERROR("sdk_error"),
    NETWORK_ERROR("network_error"),
    SERVER_ERROR("server_error");

    private final String value;

    ErrorCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
