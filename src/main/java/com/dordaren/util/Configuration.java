/*
 * Stores server-supplied settings and local overrides in shared preferences through
 * PreferencesUser under fixed keys, and reads them back with numeric fallbacks. SetConfiguration
 * writes the server values that the getters later read, and the distance and frequency getters
 * fall back to 10 and LOW_FREQUENCY when the stored text is empty.
 */
package com.dordaren.util;

import com.dordaren.rest.models.ConfigurationModel;

public class Configuration {

	/**
	 * After this call the distance and frequency keys hold text, "10" or "1" when the server omits
	 * a value, while the CGU link is stored as given.
	 */
	public static void SetConfiguration(ConfigurationModel configmodel) {
		PreferencesUser.setKeyToSharedPreferences(Configuration.CGU_LINK, configmodel.config.cguLink);

		String defaultdistance = configmodel.config.maxDistance != null ? configmodel.config.maxDistance : "10";
		PreferencesUser.setKeyToSharedPreferences(Configuration.MAX_DISTANCE, defaultdistance);

		defaultdistance = configmodel.config.defaultDistance != null ? configmodel.config.defaultDistance : "10";
		PreferencesUser.setKeyToSharedPreferences(Configuration.DEFAULT_DISTANCE, defaultdistance);

		String defaultfrequence = configmodel.config.defaultFrequency != null ? configmodel.config.defaultFrequency : String.valueOf(CheckDealsAlarmHelper.LOW_FREQUENCY);
		PreferencesUser.setKeyToSharedPreferences(Configuration.DEFAULT_FREQUENCE_TYPE, defaultfrequence);
	}

	public static String GetCguLink() {
		return PreferencesUser.getKeyFromSharedPreferences(Configuration.CGU_LINK);
	}

	public static Integer GetMaxDistance() {
		Integer max_distance = 10;
		try {
			// Integer.decode also reads hex and octal forms, so "010" gives 8; any text it
			// rejects, including an empty string, logs a stack trace and keeps 10.
			max_distance = Integer.decode(PreferencesUser.getKeyFromSharedPreferences(Configuration.MAX_DISTANCE));
		} catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		return max_distance;
	}

	public static Integer GetDefaultDistance() {
		// Unlike GetMaxDistance, only an empty value falls back; other non-numeric text throws
		// NumberFormatException to the caller.
		if (PreferencesUser.getKeyFromSharedPreferences(Configuration.DEFAULT_DISTANCE).compareTo("") == 0) {
			return 10;
		}
		return Integer.decode(PreferencesUser.getKeyFromSharedPreferences(Configuration.DEFAULT_DISTANCE));
	}

	public static Integer GetDefaultFrequency() {
		// Same rule as GetDefaultDistance, with LOW_FREQUENCY as the fallback level for
		// CheckDealsAlarmHelper.
		if (PreferencesUser.getKeyFromSharedPreferences(Configuration.DEFAULT_FREQUENCE_TYPE).compareTo("") == 0) {
			return CheckDealsAlarmHelper.LOW_FREQUENCY;
		}
		return Integer.decode(PreferencesUser.getKeyFromSharedPreferences(Configuration.DEFAULT_FREQUENCE_TYPE));
	}

	/**
	 * Server and port are kept as raw strings with no validation.
	 */
	public static void SetCustomServer(String server) {
		PreferencesUser.setKeyToSharedPreferences(Configuration.CUSTOM_SERVER, server);
	}
	public static String GetCustomServer() {
		return PreferencesUser.getKeyFromSharedPreferences(Configuration.CUSTOM_SERVER);
	}
	public static void SetCustomPort(String port) {
		PreferencesUser.setKeyToSharedPreferences(Configuration.CUSTOM_PORT, port);
	}
	public static String GetCustomPort() {
		return PreferencesUser.getKeyFromSharedPreferences(Configuration.CUSTOM_PORT);
	}

	public static void SetModeDebug(boolean mode_debug) {
		PreferencesUser.SetBooleanFromSharedPreferences(Configuration.MODE_DEBUG, mode_debug);
	}

	public static boolean IsModeDebug() {
		return PreferencesUser.GetBooleanFromSharedPreferences(Configuration.MODE_DEBUG);
	}

	/**
	 * Preference keys; each setter and its getter must use the same key.
	 */
	private static final String CGU_LINK = "com.dordaren.util.Configuration.cgu_link";
	private static final String MAX_DISTANCE = "com.dordaren.util.Configuration.max_distance";
	private static final String DEFAULT_DISTANCE = "com.dordaren.util.Configuration.default_distance";
	private static final String DEFAULT_FREQUENCE_TYPE = "com.dordaren.util.Configuration.frequence_type";
	private static final String CUSTOM_SERVER = "com.dordaren.util.Configuration.custom_server";
	private static final String CUSTOM_PORT = "com.dordaren.util.Configuration.custom_port";
	private static final String MODE_DEBUG = "com.dordaren.util.Configuration.mode_debug";
}
