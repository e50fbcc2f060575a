/*
 * Keeps each widget's chosen address and its refresh state. The persistent part is one
 * SharedPreference string holding a JSON object keyed by widget id, such as
 * {"42":{"address_id":"12.3456,78.9","address_position":1}}; save rewrites it and the getters
 * parse it on every call. The in-memory part is static: widgetAddresses maps a widget id to the
 * location it is refreshing, refreshing lists locations excluded from automatic fetches, and
 * bitmapCache is emptied by clear. Static state lasts only as long as the process, while the JSON
 * survives restarts.
 */
package com.hb.developer.weather.forecast.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStore {
    private static final String WIDGET_APP_IDS = "com.hb.developer.weather.forecast.WIDGET_APP_IDS";

    private static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Widget id to the location key whose refresh the widget is showing. An empty string means not
     * refreshing.
     */
    private static Map<Integer, String> widgetAddresses = new HashMap<>();
    /**
     * Location keys whose fetch failed with nothing cached, so the provider starts no automatic fetch
     * for them until Refresh; the provider and the services read and edit this list directly.
     */
    public static List<String> refreshing = new ArrayList<>();


    /**
     * True only for a non-empty entry. A widget never marked, or reset by clearAddress, reads as
     * not refreshing.
     */
    public static boolean isRefreshing(int appWidgetId) {
        if (widgetAddresses.containsKey(appWidgetId)) {
            String address = widgetAddresses.get(appWidgetId);
            if (!address.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void clearAddress(String address) {
        // Resets every widget whose address equals the given one.
        for (int widgetId : widgetAddresses.keySet()) {
            String widgetAddress = widgetAddresses.get(widgetId);
            if (widgetAddress.equals(address)) {
                // Replacing the value of an existing key is not a structural change to the
                // HashMap, so doing it while iterating keySet does not throw. Removing entries
                // here would throw.
                widgetAddresses.put(widgetId, "");
            }
        }

    }

    public static void setAddressId(int widgetId, String address) {
        widgetAddresses.put(widgetId, address);
    }

    /**
     * Empties the persisted JSON and both maps. The refreshing list is not touched.
     */
    public static void clear(Context context) {
        try {
            SharedPreference.setString(context, WIDGET_APP_IDS, "");
            bitmapCache.clear();
            widgetAddresses.clear();
        } catch (Exception ex) {

        }
    }

    /**
     * Read-modify-write of the whole JSON: only this widget's entry is replaced, and other
     * widgets' entries are kept. An exception before the write is swallowed and leaves the stored
     * string as it was.
     */
    public static void save(Context context, int appWidgetId, String addressId, int addressPosition) {
        try {
            String appWidgetIds = SharedPreference.getString(context, WIDGET_APP_IDS, "");
            if (appWidgetIds.isEmpty()) {
                appWidgetIds = "{}";
            }
            JSONObject jsonObject = new JSONObject(appWidgetIds);
            JSONObject values = new JSONObject();
            values.put("address_id", addressId);
            values.put("address_position", addressPosition);
            jsonObject.put(String.valueOf(appWidgetId), values);
            SharedPreference.setString(context, WIDGET_APP_IDS, jsonObject.toString());
        } catch (Exception ex) {

        }
    }

    /**
     * Returns an empty string when the widget has no entry or the JSON cannot be read, and logs
     * the failure.
     */
    public static String getAddressId(Context context, int appWidgetId) {
        String result = "";
        try {
            String appWidgetIds = SharedPreference.getString(context, WIDGET_APP_IDS, "");
            if (appWidgetIds.isEmpty()) {
                appWidgetIds = "{}";
            }
            JSONObject jsonObject = new JSONObject(appWidgetIds);
            JSONObject values = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            result = values.getString("address_id");
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return result;
    }

    /**
     * Returns -1 when the widget has no entry, which the navigator turns into the first address.
     * Unlike getAddressId, failures here are not logged.
     */
    public static int getAddressPosition(Context context, int appWidgetId) {
        int result = -1;
        try {
            String appWidgetIds = SharedPreference.getString(context, WIDGET_APP_IDS, "");
            if (appWidgetIds.isEmpty()) {
                appWidgetIds = "{}";
            }
            JSONObject jsonObject = new JSONObject(appWidgetIds);
            JSONObject values = jsonObject.getJSONObject(String.valueOf(appWidgetId));
            result = values.getInt("address_position");
        } catch (Exception ex) {
        }
        return result;
    }

}
