/*
 * Decides which saved address each home-screen widget shows, and steps it forward or backward
 * through the list from ApplicationModules.getAddressList, wrapping at both ends. Every choice is
 * persisted through WidgetStore.save as a location key plus a list index under the widget id, so
 * the next draw and later taps start from it. next and previous then call
 * WeatherUtils.refreshWidgets so the widgets redraw from the stored choice. selectAddress only
 * stores and returns the address and leaves the drawing to its caller.
 */
package com.hb.developer.weather.forecast.widgets;

import android.content.Context;

import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetNavigator {
    /**
     * Delegates to the shared ApplicationModules instance. updateWidget reads a null result as no
     * weather for the location and starts a fetch for it.
     */
    public WeatherEntity getWeatherEntity(Context context, Object latitude, Object longitude) {
        return ApplicationModules.getInstants().getWeatherData(context, latitude, longitude);
    }

    /**
     * Clamps the requested index into the list, stores the chosen address for the widget and
     * returns it. With three addresses, -1 (no stored record) becomes 0 and 5 becomes 2. An empty
     * list stores an empty key with index 0 and returns null, which makes the caller draw the
     * empty layout.
     */
    public Address selectAddress(Context context, int position, int appWidgetId) {
        Address address = null;
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            if(position < 0){
                position =  0;
            }
            if(position >= addresses.size()){
                position = addresses.size() - 1;
            }
            address = addresses.get(position);
            // The key is stored next to the index because the Refresh action looks the address up
            // by key, not by position.
            String loc = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WidgetStore.save(context, appWidgetId, loc, position);

        } else {
            WidgetStore.save(context, appWidgetId, "", 0);
        }
        return address;
    }

    /**
     * Moves one address forward and wraps to the first. With three addresses, a stored 2 goes to 0
     * and a stored 0 goes to 1. A missing record reads as -1, so it also lands on 0. With no
     * addresses nothing is saved, but the widgets are still redrawn.
     */
    public void next(Context context, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetStore.getAddressPosition(context, appWidgetId);

        DebugLog.logd("[" + appWidgetId + "]: " + addressPosition);
        if (!addresses.isEmpty()) {
            //check if current position is last position, then get first address.
            if (addressPosition >= addresses.size() - 1) {
                Address address = addresses.get(0);
                String loc = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                WidgetStore.save(context, appWidgetId, loc, 0);
            } else {
                Address address = addresses.get(addressPosition + 1);
                String loc = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                WidgetStore.save(context, appWidgetId, loc, addressPosition + 1);
            }
        }

        WeatherUtils.refreshWidgets(context);
        // Reads the position back from storage, so the log shows what was actually persisted.
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStore.getAddressPosition(context, appWidgetId));
    }

    /**
     * Moves one address back and wraps to the last. With three addresses, a stored 0, a missing
     * record (-1) or a stored 5 beyond the list all go to index 2. A stored 2 goes to 1.
     */
    public void previous(Context context, int appWidgetId) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        int addressPosition = WidgetStore.getAddressPosition(context, appWidgetId);

        DebugLog.logd("[" + appWidgetId + "]: " + addressPosition);
        if (!addresses.isEmpty()) {
            if (addressPosition <= 0 || addressPosition > addresses.size() - 1) {
                //current position is the first one or out of range, then get last.
                Address address = addresses.get(addresses.size() - 1);
                String loc = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                WidgetStore.save(context, appWidgetId, loc, addresses.size() - 1);
            } else {
                Address address = addresses.get(addressPosition - 1);
                String loc = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                WidgetStore.save(context, appWidgetId, loc, addressPosition - 1);
            }

        }

        // Redraws after the save, as next does, so the widget shows the new address.
        WeatherUtils.refreshWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStore.getAddressPosition(context, appWidgetId));
    }
}
