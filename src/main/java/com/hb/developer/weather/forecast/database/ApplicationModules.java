/*
 * Reads and writes the list of places and the cached weather in preferences through
 * PreferenceHelper. Static methods build the place list from the auto-detect flag, the stored
 * current address and the saved places. Instance methods, reached through the lazily created
 * singleton, store WeatherEntity JSON under "KEY_WEATHER_" plus a location key. Hourly entries use
 * the same keys with a "HOURLY_" prefix.
 */
package com.hb.developer.weather.forecast.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.models.FamousCity;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The places the pages show and the weather cached for them.
 */
public class ApplicationModules {

    /**
     * Created on the first getInstants call; the method is synchronized so two threads cannot
     * create two instances. The instance holds no state of its own.
     */
    private static ApplicationModules instants;

    public static synchronized ApplicationModules getInstants() {
        if (instants == null)
            instants = new ApplicationModules();
        return instants;
    }

    /**
     * The saved places, with the current address first while auto-detect is on; until it has been
     * located, that entry has no geometry, which asks its users for a lookup.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        // With the auto-detect flag off, the list holds only the saved places.
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            Address current = getCurrentAddress(context);
            if (current == null) {
                // A placeholder marked as the current address, with none of its other fields set.
                current = new Address();
                current.isCurrentAddress = true;
            }
            addresses.add(current);
        }
        List<Address> saved = Preference.getAddressList(context);
        // Null when no places have been saved, so the list holds at most the current address.
        if (saved != null)
            addresses.addAll(saved);
        return addresses;
    }

    public static Address getCurrentAddress(Context context) {
        Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                new TypeToken<Address>() {
                }.getType(), context);
        // The current-address flag is set here on every read instead of being taken from the
        // stored JSON.
        if (address != null)
            address.isCurrentAddress = true;
        return address;
    }

    /**
     * The weather cached for a place, by latitude and longitude given as numbers or as text.
     */
    public WeatherEntity getWeatherData(Context context, Object latitude, Object longitude) {
        // Accepts any value whose text parses as a double, such as the Double 51.5 or the String
        // "51.5"; text that is not a number makes locationKey throw NumberFormatException.
        return getWeatherData(context, locationKey(latitude, longitude));
    }

    public WeatherEntity getWeatherData(Context context, String locationKey) {
        return (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_WEATHER_" + locationKey,
                new TypeToken<WeatherEntity>() {
                }.getType(), context);
    }

    public void saveWeatherData(Context context, Object latitude, Object longitude, WeatherEntity weather) {
        saveWeatherData(context, locationKey(latitude, longitude), weather);
    }

    public void saveWeatherData(Context context, String locationKey, WeatherEntity weather) {
        PreferenceHelper.saveObjectSPR(weather, "KEY_WEATHER_" + locationKey, context);
    }

    public WeatherEntity getHourlyWeatherData(Context context, long time) {
        // The time is appended as text, so a save with cacheId "42" matches a read with time 42;
        // both use the key "KEY_WEATHER_HOURLY_42".
        return getWeatherData(context, "HOURLY_" + time);
    }

    public void saveHourlyWeatherData(Context context, String cacheId, WeatherEntity weather) {
        saveWeatherData(context, "HOURLY_" + cacheId, weather);
    }

    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> cities = (List<FamousCity>) PreferenceHelper.getObjectSPR("KEY_FAMOUS_CITIES",
                new TypeToken<ArrayList<FamousCity>>() {
                }.getType(), context);
        // Returns an empty list rather than null when nothing is stored or the JSON cannot be
        // read.
        return cities == null ? new ArrayList<FamousCity>() : cities;
    }

    private static String locationKey(Object latitude, Object longitude) {
        return WeatherUtils.getLocationKey(Double.parseDouble(String.valueOf(latitude)),
                Double.parseDouble(String.valueOf(longitude)));
    }
}
