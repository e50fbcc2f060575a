package com.hb.developer.weather.forecast.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.FamousCity;

import java.util.ArrayList;

public class GeoPlaceStore {

    /**
     * Stores the famous cities from their JSON list (ApplicationModules.getFamousCities reads them).
     */
    public static void saveFamousCities(Context context, String json) {
        ArrayList<FamousCity> cities = new com.google.gson.Gson().fromJson(json,
                new TypeToken<ArrayList<FamousCity>>() {
                }.getType());
        PreferenceHelper.saveObjectSPR(cities, "KEY_FAMOUS_CITIES", context);
    }
}
