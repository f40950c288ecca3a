/*
 * Holds a user profile that can be built from a JSONObject, passed between Android components as a
 * Parcel, and kept in shared preferences as a JSON string. saveProfile turns the profile into JSON
 * through Serializer.ProfileToJson and writes it under one fixed preference key. getProfile reads
 * that string back, parses it and rebuilds the profile through the JSONObject constructor. That
 * constructor fills only id, email, names, picture and phone, so createdAt, firstTime, accessType
 * and employe come back from a stored profile at their Java defaults.
 */
package com.dordaren.rest.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.dordaren.util.PreferencesUser;
import com.dordaren.util.Serializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel implements Parcelable {

    /**
     * saveProfile writes under this key and getProfile reads from it, so both sides of the round
     * trip depend on it.
     */
    private static final String SHARED_PREFERENCE_PROFILE_SERIALIZED = "com.model.profilemodel.serialized";

    @SerializedName("id")
    public String id;
    @SerializedName("email")
    public String email;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("picture")
    public String urlPicture;
    @SerializedName("firstTime")
    public boolean firstTime;
    @SerializedName("access")
    public String accessType;
    public EmployeModel employe;
    @SerializedName("phone")
    public PhoneModel phone;

    public ProfileModel(JSONObject jsonProfile) throws JSONException{

        JSONObject jsonPhone = null;

        // Each missing key leaves its field as an empty string rather than null, so readers of a
        // rebuilt profile get "" for absent data.
        if (jsonProfile.has("id")) id = jsonProfile.getString("id"); else id = "";
        if (jsonProfile.has("email")) this.email = jsonProfile.getString("email"); else email = "";
        if (jsonProfile.has("firstName")) this.firstName = jsonProfile.getString("firstName"); else this.firstName = "";
        if (jsonProfile.has("lastName")) this.lastName = jsonProfile.getString("lastName"); else this.lastName = "";
        if (jsonProfile.has("picture")) this.urlPicture = jsonProfile.getString("picture"); else this.urlPicture = "";

        // getJSONObject throws JSONException when "phone" exists but is not an object. When the
        // key is absent, phone stays null rather than becoming an empty PhoneModel.
        if (jsonProfile.has("phone")) jsonPhone = jsonProfile.getJSONObject("phone");

        if (jsonPhone != null) {
            this.phone = new PhoneModel();
            if (jsonPhone.has("international_prefix")) this.phone.internationalPrefix = jsonPhone.getString("international_prefix"); else this.phone.internationalPrefix = "";
            if (jsonPhone.has("number")) this.phone.number = jsonPhone.getString("number"); else this.phone.number = "";
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one method without the
     * other shifts every later field.
     */
    protected ProfileModel(Parcel in) {
        id = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        createdAt = in.readString();
        urlPicture = in.readString();
        // firstTime travels as a single byte: 1 for true, 0 for false.
        firstTime = in.readByte() != 0;
        accessType = in.readString();
        employe = in.readParcelable(EmployeModel.class.getClassLoader());
        phone = in.readParcelable(PhoneModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(createdAt);
        dest.writeString(urlPicture);
        dest.writeByte((byte) (firstTime ? 1 : 0));
        dest.writeString(accessType);
        dest.writeParcelable(employe, flags);
        dest.writeParcelable(phone, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };

    /**
     * If the serializer throws JSONException, nothing is written to preferences.
     */
    public static void saveProfile(ProfileModel profile) throws JSONException{
        PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCE_PROFILE_SERIALIZED, Serializer.ProfileToJson(profile).toString());
    }

    public static ProfileModel getProfile() throws JSONException{
        // new JSONObject throws JSONException when the stored text does not parse as a JSON
        // object.
        JSONObject jsonObjectProfile = new JSONObject(PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCE_PROFILE_SERIALIZED));
        return new ProfileModel(jsonObjectProfile);
    }
}
