/*
 * Wraps one private SharedPreferences file in static calls that read and write booleans, strings
 * and floats across the app. init must run before any other method, because each one uses the
 * shared m_sharedPreferences field, which starts as null. Writes use apply, so the in-memory
 * values change at once and are saved to disk in the background.
 */
package com.dordaren.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUser {
    private static SharedPreferences m_sharedPreferences = null;

    public static void init(Context context) {
        m_sharedPreferences = context.getSharedPreferences("com.dordaren.consumer", Context.MODE_PRIVATE);
    }

    public static void removeKey(String key) {
        SharedPreferences.Editor ed = m_sharedPreferences.edit();
        ed.remove(key);
        ed.apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean GetBooleanFromSharedPreferences(String key) {
        return m_sharedPreferences.getBoolean(key, false);
    }

    public static void SetBooleanFromSharedPreferences(String key, boolean value) {
        SharedPreferences.Editor ed = m_sharedPreferences.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }

    /**
     * A missing key reads as the empty string.
     */
    public static String getKeyFromSharedPreferences(String key) {
        return m_sharedPreferences.getString(key, "");
    }

    public static void setKeyToSharedPreferences(String key, String value) {
        SharedPreferences.Editor ed = m_sharedPreferences.edit();
        ed.putString(key, value);
        ed.apply();
    }

    public static float getFloatFromSharedPreferences(String key) {
        // -42 marks a missing value
        return m_sharedPreferences.getFloat(key, -42.0f);
    }

    public static void setFloatToSharedPreferences(String key, float value) {
        SharedPreferences.Editor ed = m_sharedPreferences.edit();
        ed.putFloat(key, value);
        ed.apply();
    }
}
