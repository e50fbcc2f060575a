package com.hb.developer.weather.forecast.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.FamousCity;
import com.hb.developer.weather.forecast.models.GeoPlace;

import java.util.ArrayList;
import java.util.HashMap;

public class GeoPlaceStore {

    private static final String KEY_GEO_PLACES = "KEY_GEO_PLACES";

    /**
     * Stores the famous cities from their JSON list (ApplicationModules.getFamousCities reads them).
     */
    public static void saveFamousCities(Context context, String json) {
        ArrayList<FamousCity> cities = new Gson().fromJson(json,
                new TypeToken<ArrayList<FamousCity>>() {
                }.getType());
        PreferenceHelper.saveObjectSPR(cities, "KEY_FAMOUS_CITIES", context);
    }

    /**
     * The country the IP lookup placed the device in.
     */
    public static void saveCountry(Context context, String country) {
        PreferenceHelper.saveStringSPR("KEY_COUNTRY", country, context);
    }

    /**
     * Remembers a looked-up place under its coordinates as given (the callers round them alike),
     * so getPlace finds it again when the geocoder cannot answer.
     */
    public static synchronized void saveGeoPlace(Context context, GeoPlace place) {
        HashMap<String, GeoPlace> places = places(context);
        places.put(key(place.latitude, place.longitude), place);
        PreferenceHelper.saveObjectSPR(places, KEY_GEO_PLACES, context);
    }

    /**
     * The place saved under these coordinates, or null.
     */
    public static synchronized GeoPlace getPlace(Context context, String latitude, String longitude) {
        return places(context).get(key(latitude, longitude));
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, GeoPlace> places(Context context) {
        HashMap<String, GeoPlace> places = (HashMap<String, GeoPlace>) PreferenceHelper.getObjectSPR(KEY_GEO_PLACES,
                new TypeToken<HashMap<String, GeoPlace>>() {
                }.getType(), context);
        return places == null ? new HashMap<String, GeoPlace>() : places;
    }

    private static String key(String latitude, String longitude) {
        return latitude + "," + longitude;
    }
}
