/*
 * Keeps the signed-in user's session in key-value preferences through PreferencesUser and exposes
 * it as static getters and setters, so no instance is ever created. OpenSession and
 * OpenSessionWithFacebook both go through savProfil, which stores email, token and, for an
 * employee, the store fields via SavStore. Both then set the connected flag, store the credentials
 * for their own sign-in route and re-save the location. ClearSession removes the identity,
 * credential, store and access keys but leaves location, distance, frequency and tutorial keys in
 * place.
 */
package com.dordaren.model;

import com.crashlytics.android.Crashlytics;
import com.dordaren.rest.models.CreateStoreModel;
import com.dordaren.rest.models.EmployeModel;
import com.dordaren.rest.models.SigninModel;
import com.dordaren.rest.models.StoreModel;
import com.dordaren.util.Configuration;
import com.dordaren.util.PreferencesUser;

public class Session {
	/**
	 * Each constant is a preferences key; all of them share the same prefix so they do not collide
	 * with other keys in the same store.
	 */
	public static final String SHARED_PREFERENCES_IS_CONNECTED = "com.dordaren.model.user.is_connected";
	public static final String SHARED_PREFERENCES_MAIL = "com.dordaren.model.user.username";
	public static final String SHARED_PREFERENCES_PASSWORD = "com.dordaren.model.user.password";
	public static final String SHARED_PREFERENCES_TOKEN = "com.dordaren.model.user.token";
	public static final String SHARED_PREFERENCES_LATITUDE = "com.dordaren.model.user.latitude";
	public static final String SHARED_PREFERENCES_LONGITUDE = "com.dordaren.model.user.longitude";
	public static final String SHARED_PREFERENCES_FB_TOKEN = "com.dordaren.model.user.fb_token";
	public static final String SHARED_PREFERENCES_FB_ID = "com.dordaren.model.user.fb_id";
	public static final String SHARED_PREFERENCES_ID_STORE = "com.dordaren.model.user.id_store";
	public static final String SHARED_PREFERENCES_IS_STORE_ACTIVATED = "com.dordaren.model.user.is_store_activated";
	public static final String SHARED_PREFERENCES_IS_STORE_VALIDATED = "com.dordaren.model.user.is_store_validated";
	public static final String SHARED_PREFERENCES_ACCESS_TYPE = "com.dordaren.model.user.access_type";
	public static final String SHARED_PREFERENCES_DISTANCE_MAX  = "com.dordaren.model.user.distance_max";
	public static final String SHARED_PREFERENCES_FREQUENCE_TYPE  = "com.dordaren.model.user.frequence_type";
	public static final String SHARED_PREFERENCES_HAS_SEEN_TUTORIAL  = "com.dordaren.model.user.has_seen_tutorial";
	
	public static boolean IsSessionOpened(){
		return PreferencesUser.GetBooleanFromSharedPreferences(SHARED_PREFERENCES_IS_CONNECTED);
	}
	
	public static boolean IsSessionOpenedWithFacebook(){
		return !PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_FB_TOKEN).isEmpty();
	}

	/**
	 * A user counts as a store owner as soon as any store id has been saved, whether or not the
	 * store is activated or validated.
	 */
	public static boolean isBusinessMan() {
		return !PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_ID_STORE).equals("");
	}

	public static String getStoreId() {
		return PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_ID_STORE);
	}

	public static boolean isStoreActivated() {
		return PreferencesUser.GetBooleanFromSharedPreferences(SHARED_PREFERENCES_IS_STORE_ACTIVATED);
	}

	public static boolean isStoreValidated() {
		return PreferencesUser.GetBooleanFromSharedPreferences(SHARED_PREFERENCES_IS_STORE_VALIDATED);
	}

	/**
	 * Writes a fixed access value instead of removing the key, unlike ClearSession, which deletes
	 * it.
	 */
	public static void resetAccessType(){
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_ACCESS_TYPE, "no-cgu");
	}

	public static String getAccessType() {
		return PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_ACCESS_TYPE);
	}
	
	public static void setHasSeenTutorial(){
		PreferencesUser.SetBooleanFromSharedPreferences(SHARED_PREFERENCES_HAS_SEEN_TUTORIAL,true);
	}
	public static boolean getHasSeenTutorial(){
		 return PreferencesUser.GetBooleanFromSharedPreferences(SHARED_PREFERENCES_HAS_SEEN_TUTORIAL);
	}

	/**
	 * Keeps the location key, so GetLocation after a logout still returns the last saved position.
	 */
	public static void ClearSession(){
		PreferencesUser.removeKey(SHARED_PREFERENCES_IS_CONNECTED);
		PreferencesUser.removeKey(SHARED_PREFERENCES_MAIL);
		PreferencesUser.removeKey(SHARED_PREFERENCES_PASSWORD);
		PreferencesUser.removeKey(SHARED_PREFERENCES_TOKEN);
		PreferencesUser.removeKey(SHARED_PREFERENCES_FB_TOKEN);
		PreferencesUser.removeKey(SHARED_PREFERENCES_FB_ID);
		PreferencesUser.removeKey(SHARED_PREFERENCES_ID_STORE);
		PreferencesUser.removeKey(SHARED_PREFERENCES_IS_STORE_ACTIVATED);
		PreferencesUser.removeKey(SHARED_PREFERENCES_IS_STORE_VALIDATED);

		PreferencesUser.removeKey(SHARED_PREFERENCES_ACCESS_TYPE);
	}
	
	public static void StoreCreated(CreateStoreModel model) {
		SavStore(model.store);
	}

	/**
	 * savProfil runs first and reads model.profileModel, so model and its profile must be non-null
	 * on entry. The Facebook keys are overwritten with null so this email login replaces any
	 * earlier Facebook session.
	 */
	public static void OpenSession(SigninModel model, String password) {
		savProfil(model);
		PreferencesUser.SetBooleanFromSharedPreferences(SHARED_PREFERENCES_IS_CONNECTED, true);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_PASSWORD, password);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_FB_TOKEN,null);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_FB_ID,null);
		// Leaves any previously stored access type in place when the profile carries none.
		if(model!=null && model.profileModel!=null && model.profileModel.accessType!=null) {
			PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_ACCESS_TYPE, model.profileModel.accessType);
		}
		// Writes back the position GetLocation returns, so unparsable stored coordinates are
		// replaced by the fallback position.
		UpdateLocation(GetLocation());
	}

	/**
	 * Mirror of OpenSession: the password is cleared and the Facebook token and id are stored. The
	 * access type is written without a null check, so model and profileModel must be non-null
	 * here.
	 */
	public static void OpenSessionWithFacebook(SigninModel model, String fbToken, String fbId) {
		savProfil(model);
		PreferencesUser.SetBooleanFromSharedPreferences(SHARED_PREFERENCES_IS_CONNECTED,true);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_PASSWORD, null);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_FB_TOKEN, fbToken);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_FB_ID,fbId);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_ACCESS_TYPE, model.profileModel.accessType);
		UpdateLocation(GetLocation());
	}

	/**
	 * Store fields are saved only when the profile has an employee; otherwise earlier store keys
	 * are left untouched.
	 */
	private static void savProfil(SigninModel model) {
		EmployeModel employe = model.profileModel.employe;

		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_MAIL,model.profileModel.email);
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_TOKEN,model.token);

		if(employe != null) {
			SavStore(model.profileModel.employe.store);
		}
	}

	/**
	 * store must be non-null; its id is the value isBusinessMan and getStoreId read back.
	 */
	private static void SavStore(StoreModel store) {
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_ID_STORE, store.id);
		PreferencesUser.SetBooleanFromSharedPreferences(SHARED_PREFERENCES_IS_STORE_ACTIVATED, store.activated);
		PreferencesUser.SetBooleanFromSharedPreferences(SHARED_PREFERENCES_IS_STORE_VALIDATED, store.validated);
	}

	/**
	 * Coordinates are stored as text and parsed back by GetLocation.
	 */
	public static void UpdateLocation(GeoLoc geoLoc) {
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_LATITUDE, geoLoc.getLatitude().toString());
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_LONGITUDE, geoLoc.getLongitude().toString());
	}

	/**
	 * Double.parseDouble throws on a missing or non-numeric value, and the catch covers both
	 * cases.
	 */
	public static GeoLoc GetLocation() {
		GeoLoc geoLoc = new GeoLoc();
		try{
			geoLoc.setPosition(Double.parseDouble(PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_LATITUDE)),
							   Double.parseDouble(PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_LONGITUDE)));
		}catch(Exception e){
			// The raw stored strings are logged to Crashlytics so a bad value can be seen in crash
			// reports, and the position falls back to 0.0, 0.0.
			e.printStackTrace();
			Crashlytics.log("User.GetLocation Latitude = "+ PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_LATITUDE));
			Crashlytics.log("User.GetLocation Longitude = "+ PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_LONGITUDE));
			geoLoc.setPosition(0.0,0.0);
		}
		return geoLoc;
	}

	public static String GetMail() {
		return PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_MAIL);
	}

	public static String GetFbToken() {
		return PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_FB_TOKEN);
	}

	public static String GetFbId() {
		return PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_FB_ID);
	}

	public static String GetPassword() {
		return PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_PASSWORD);
	}

	public static String GetCurrentToken() {
		return PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_TOKEN);
	}

	public static void SetDistanceMax(Integer distanceMax) {
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_DISTANCE_MAX, distanceMax.toString());
	}

	/**
	 * Lazily seeds the setting: an empty stored value is replaced by the configured default before
	 * decoding, so the decode below always reads a set value. Integer.decode turns "12" into 12
	 * and also accepts hex such as "0x0C".
	 */
	public static Integer GetDistanceMax() {
		if(PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_DISTANCE_MAX).equals(""))
		{
			SetDistanceMax(Configuration.GetDefaultDistance());
		}
		return Integer.decode(PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_DISTANCE_MAX));
	}

	public static void SetFrequencySetting(Integer frequenceSetting) {
		PreferencesUser.setKeyToSharedPreferences(SHARED_PREFERENCES_FREQUENCE_TYPE, frequenceSetting.toString());
	}

	/**
	 * Same lazy seeding as GetDistanceMax, using the default frequency from Configuration.
	 */
	public static Integer GetFrequencySetting() {
		if(PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_FREQUENCE_TYPE).equals(""))
		{
			SetFrequencySetting(Configuration.GetDefaultFrequency());
		}
		return Integer.decode(PreferencesUser.getKeyFromSharedPreferences(SHARED_PREFERENCES_FREQUENCE_TYPE));
	}
}
