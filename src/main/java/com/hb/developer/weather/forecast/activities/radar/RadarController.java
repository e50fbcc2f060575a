/*
 * Callback through which the layer picker reports the radar type the user chose.
 */
package com.hb.developer.weather.forecast.activities.radar;

import com.hb.developer.weather.forecast.models.radar.RadarType;

public interface RadarController {
    void onRadarTypeChanged(RadarType item);
}
