// Stand-in for the payment provider SDK's log level (com.qualeno.android.sdk.model.LogLevel): the
// SDK is a billing service and is not served here. NONE logs nothing, FULL logs each step (card
// data masked).
package com.qualeno.android.sdk.model;

public enum LogLevel {
    NONE,
    FULL
}
