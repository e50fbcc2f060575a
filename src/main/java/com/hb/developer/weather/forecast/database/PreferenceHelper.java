/*
 * A static wrapper over the default SharedPreferences. The boolean and string readers go through
 * getAll() and String.valueOf, so they accept a value stored under either type. The int readers
 * call getInt directly, and objects are stored as Gson JSON strings. Every write uses apply(), so
 * the new value can be read at once while the disk write finishes in the background.
 */
package com.hb.developer.weather.forecast.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings, in the default shared preferences. A value saved as a boolean reads back as
 * the text "true"/"false", and the text "true" reads back as a boolean, so the two forms meet.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        return getBooleanSPR(key, context, false);
    }

    public static boolean getBooleanSPR(String key, Context context, boolean defaultValue) {
        // Reading through getAll() avoids the ClassCastException that getBoolean throws on a
        // string value. Example: a stored "true" gives true, and "yes" gives false.
        Object value = prefs(context).getAll().get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringKey(String key, Context context) {
        Object value = prefs(context).getAll().get(key);
        // A missing key gives "", which Boolean.parseBoolean reads as false.
        return value == null ? "" : String.valueOf(value);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return getIntSPR(key, context, 0);
    }

    public static int getIntSPR(String key, Context context, int defaultValue) {
        // Unlike the readers above, getInt throws ClassCastException if the key holds a value of
        // another type.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Stored as JSON; null when nothing is stored or the JSON does not read as that type.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        try {
            // Gson returns null for a null string, so a missing key gives null without reaching
            // the catch.
            return new Gson().fromJson(prefs(context).getString(key, null), type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        // Saving null stores the JSON "null", which getObjectSPR reads back as null.
        prefs(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    public static String getRadarType(Context context) {
        return getStringKey("KEY_RADAR_TYPE", context);
    }

    public static void setRadarType(Context context, String radarType) {
        saveStringSPR("KEY_RADAR_TYPE", radarType, context);
    }

    public static String getApiKeyFindLocation(Context context) {
        return getStringKey("KEY_API_FIND_LOCATION", context);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR("KEY_API_FIND_LOCATION", apiKey, context);
    }
}
