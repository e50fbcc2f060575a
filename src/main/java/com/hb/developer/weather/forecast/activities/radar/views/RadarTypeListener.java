/*
 * Callback through which a radar-type row reports the tapped RadarType.
 */
package com.hb.developer.weather.forecast.activities.radar.views;

import com.hb.developer.weather.forecast.models.radar.RadarType;

public interface RadarTypeListener {
    public void onRadarTypeSelected(RadarType radarType);
}
