/*
 * Reads the error message from a JSON error body through Gson.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class ErrorModel {
    @SerializedName("error")
    String error;

    public String getError() {
        return error;
    }
}
