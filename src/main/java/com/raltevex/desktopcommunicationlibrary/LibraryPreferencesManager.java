/*
 * Wraps the app's default SharedPreferences in static getters and setters that the library uses
 * for the persisted send queue and the port override. initialize must run with a Context before
 * any other method, or each access throws a RuntimeException. Writes use apply, so they show in
 * memory at once and reach storage in the background.
 */
package com.raltevex.desktopcommunicationlibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Library Shared Preferences Manager class that handles saving and retrieving local variables
 *
 */

public class LibraryPreferencesManager {

    private static SharedPreferences preferences = null;

    public static void initialize(Context context) {
        if (preferences == null) {
            // Only the first Context is used; later calls keep the existing instance.
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

    }

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            throw new RuntimeException("SharedPreferences class not correctly instantiated please call SharedPreferences.initialize(context) in the Application class onCreate.");
        } else {
            return preferences;
        }
    }

    static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static double getDouble(String key, double defaultValue) {
        // Reads a double stored as its raw long bits; the default goes through the same
        // conversion, so a missing key returns defaultValue unchanged.
        return Double.longBitsToDouble(getPreferences().getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    static void remove(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }

    public static SharedPreferences.Editor clear() {
        // Returns the editor without committing; nothing is removed until the caller calls apply
        // or commit on it.
        return getPreferences().edit().clear();
    }

}
