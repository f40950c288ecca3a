/*
 * A request body carrying the current password and the new one entered twice, serialized by Gson.
 */
package com.dordaren.rest.models;

import com.google.gson.annotations.SerializedName;

public class PasswordUpdateRequest {
    @SerializedName("currentPassword")
    public String currentPassword;

    @SerializedName("newPassword")
    public String newPassword;

    @SerializedName("verifyPassword")
    public String verifyPassword;
}
