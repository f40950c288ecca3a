/*
 * Holds an employee's profile fields and builds a partial JSON body from them for an update.
 */
package com.dordaren.rest.models;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class EmployeeModel {
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String role;
    public boolean activated;
    public boolean validated;
    public String picture;

    /**
     * Adds only the fields that TextUtils.isEmpty finds neither null nor empty. For example, role
     * "manager", firstName "" and everything else null gives {"role":"manager"}. The activated and
     * validated flags are never sent.
     */
    public JsonObject getObjectForUpdate() {
        JsonObject object = new JsonObject();

        if (!TextUtils.isEmpty(this.role)) {
            object.addProperty("role", this.role);
        }
        if (!TextUtils.isEmpty(this.firstName)) {
            object.addProperty("firstName", this.firstName);
        }
        if (!TextUtils.isEmpty(this.lastName)) {
            object.addProperty("lastName", this.lastName);
        }
        if (!TextUtils.isEmpty(this.picture)) {
            object.addProperty("picture", this.picture);
        }
        if (!TextUtils.isEmpty(this.email)) {
            object.addProperty("email", this.email);
        }
        if (!TextUtils.isEmpty(this.phone)) {
            object.addProperty("phone", this.phone);
        }

        return object;
    }
}
