/*
 * Turns a ProfileModel into an org.json JSONObject with the keys id, firstName, lastName, email
 * and picture. A nested phone object is added only when the profile has a phone.
 */
package com.dordaren.util;

import com.dordaren.rest.models.ProfileModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Serializer {

    public static JSONObject ProfileToJson( ProfileModel profile) throws JSONException {
        JSONObject jsonModel = new JSONObject();
        jsonModel.put("id", profile.id);
        jsonModel.put("firstName", profile.firstName);
        jsonModel.put("lastName", profile.lastName);
        jsonModel.put("email", profile.email);
        jsonModel.put("picture", profile.urlPicture);
        // Without a phone, no phone key is added at all. A profile that has one gets
        // international_prefix and number nested inside it.
        if (profile.phone != null) {
            JSONObject jsonMobileModel = new JSONObject();
            jsonMobileModel.put("international_prefix", profile.phone.internationalPrefix);
            jsonMobileModel.put("number", profile.phone.number);
            jsonModel.put("phone", jsonMobileModel);
        }
        return jsonModel;
    }
}
