/*
 * Request body carrying the reason for cancelling a cart, sent as "reason".
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class CancelCartReasonModel {
    @SerializedName("reason")
    public String reason;
}
