/*
 * Picks the Windy or the Dark Sky helper, for both the type list and the page, from one static
 * flag.
 */
package com.hb.developer.weather.forecast.radar;

import android.content.Context;

import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.radar.RadarType;

import java.util.List;

public class RadarSelector {

    // Chooses between the Windy overlays and the Dark Sky map
    public static boolean useWindy = true;

    public static List<RadarType> getRadarTypes(Context context) {

        return (useWindy) ? WindyHelper.createRadarTypes(context) : RadarHelper.createRadarTypes(context);

    }

    public static String buildRadarHtml(String radarType, double lat, double lng, AppSettings appSettings) {

        // Keys from one helper's list only map correctly through that same helper, so useWindy
        // must not change between listing types and building the page. The Windy branch returns a
        // whole HTML page, while the Dark Sky branch returns only a URL.
        return useWindy ? WindyHelper.buildWindyHtml(WindyHelper.toOverlayId(radarType), lat, lng, WindyHelper.getUnitLabel(appSettings, radarType)) :
                RadarHelper.buildDarkSkyUrl(RadarHelper.toKey(radarType), lat, lng, RadarHelper.getUnitSuffix(appSettings, radarType)) ;

    }
}
