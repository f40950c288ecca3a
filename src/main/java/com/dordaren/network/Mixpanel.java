/*
 * Wraps one shared MixpanelAPI instance behind static methods for sending analytics events and
 * user profile data. init must run before any other method, because each one dereferences
 * m_mixpanel and would throw NullPointerException while it is still null. The Track methods are
 * fixed shortcuts over sendTracking that send named events with no properties. IdentifyPeople
 * links later events and profile updates to a user id.
 */
package com.dordaren.network;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dordaren.rest.models.ProfileModel;

import org.json.JSONObject;

public class Mixpanel {
	private static final String STAGGING_MIXPANEL_TOKEN = "YOUR_STAGING_MIXPANEL_TOKEN";
	private static final String PROD_MIXPANEL_TOKEN = "YOUR_PROD_MIXPANEL_TOKEN";


	private static final String TRACK_OPEN_APP = "App Open";
	private static final String TRACK_DISPLAY_TICKET = "D - Receipt";
	private static final String TRACK_I_WANT_IT = "A - I want it";
	private static final String TRACK_CLICK_DETAIL_BUTTON = "A - See details";
	private static final String TRACK_CLICK_DEAL_IMAGE = "A - Deal Image";
	private static final String TACK_SIGNIN_WITH_EMAIL = "A - Sign In Email";
	private static final String TACK_SIGNIN_WITH_FACEBOOK = "A - Sign In Facebook";

	/**
	 * Set only by init; every other method reads it.
	 */
	private static MixpanelAPI m_mixpanel;
	/**
	 * Private so the class is used only through its static methods.
	 */
	private Mixpanel(){
	}

	public static void init(Context context) {		
		// Always uses the production token; the staging one is not passed here.
		m_mixpanel =MixpanelAPI.getInstance(context, PROD_MIXPANEL_TOKEN);
	}

	public static void sendTracking(String strEvent, JSONObject properties) {
			m_mixpanel.track(strEvent, properties);
	}

	public static void flush(){
			m_mixpanel.flush();
	}
	
	/**
	 * Sets the event identity and the people identity to the same profile id so events and profile
	 * properties are joined. Each call adds 1 to the "Connection" counter, so calling it on every
	 * sign-in counts sign-ins. The "$" names are Mixpanel's reserved profile fields, and the final
	 * flush sends the queued data right away.
	 */
	public static void IdentifyPeople(ProfileModel profile) {
		m_mixpanel.identify(profile.id);
		m_mixpanel.getPeople().increment("Connection", 1);
		m_mixpanel.getPeople().identify(profile.id);
		m_mixpanel.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
		m_mixpanel.getPeople().set("$email",profile.email);
		m_mixpanel.getPeople().set("$created",profile.createdAt);
		m_mixpanel.getPeople().set("$first_name",profile.firstName);
		m_mixpanel.getPeople().set("$last_name",profile.lastName);		
		m_mixpanel.getPeople().set("$picture",profile.urlPicture);
		m_mixpanel.flush();
	}

	public static void updatePeople(ProfileModel profile) {
		m_mixpanel.getPeople().set("$first_name",profile.firstName);
		m_mixpanel.getPeople().set("$last_name",profile.lastName);
	}

	/**
	 * Passes the amount through unchanged as a charge with no extra properties.
	 */
	public static void addCharges(Double cents) {
		m_mixpanel.getPeople().trackCharge(cents, null);
	}

	public static void setPicture(String pathPicture) {
		m_mixpanel.getPeople().set("$picture",pathPicture);		
	}

	public static void TrackOpenApp(){
		sendTracking(TRACK_OPEN_APP, null);
	}

	/**
	 * One detail opening produces two separate events, so counts for both names rise together.
	 */
	public static void TrackOpenDealDetail(){
		sendTracking(TRACK_I_WANT_IT, null);
		sendTracking(TRACK_CLICK_DETAIL_BUTTON, null);		
	}

	public static void TrackConnectWithFacebook(){
		sendTracking(TACK_SIGNIN_WITH_FACEBOOK, null);
	}
	public static void TrackConnectWithEmail(){
		sendTracking(TACK_SIGNIN_WITH_EMAIL, null);
	}
}
