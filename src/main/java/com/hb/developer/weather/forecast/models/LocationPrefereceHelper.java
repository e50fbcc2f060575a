/*
 * Saves and reads one int, a location position, through PreferenceHelper under the key "POSITION";
 * PreferenceHelper decides what the getter returns before any save.
 */
package com.hb.developer.weather.forecast.models;

import android.content.Context;

import com.hb.developer.weather.forecast.database.PreferenceHelper;

public class LocationPrefereceHelper {

    public void setLocationPosition(int position, Context mContext) {
        PreferenceHelper.saveIntSPR("POSITION", position, mContext);
    }

    public int getLocationPosition(Context mContext) {
        return PreferenceHelper.getIntSPR("POSITION", mContext);
    }
}
