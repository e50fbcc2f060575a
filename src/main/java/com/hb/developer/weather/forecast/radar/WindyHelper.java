/*
 * Supports the Windy radar mode. createRadarTypes lists one type per WindyLayer with the constant
 * name as key, and getLabel, toOverlayId and getUnitLabel map such a name back to a label, an
 * overlay id and a unit. The two builders return a self-contained HTML page that loads Leaflet and
 * the Windy boot script for the given point. buildWindyHtml expects the id from toOverlayId and
 * the unit from getUnitLabel, which is how RadarSelector calls it. The page size comes from the
 * mutable static size fields at build time.
 */
package com.hb.developer.weather.forecast.radar;

import android.content.Context;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.radar.RadarType;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class WindyHelper {

    /**
     * Constant names are the stored keys, and each string mapper below compares against them, so a
     * new constant needs a branch in every mapper or it falls to that mapper's default.
     */
    public enum WindyLayer {
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS;
    }

    /**
     * Read in pixels each time buildWindyHtml runs, so assigning new values changes every page
     * built afterwards but none already built.
     */
    public static int width = 360;
    public static int height = 560;

    /**
     * The same for buildCompactWindyHtml, whose box defaults to 360 by 200 pixels.
     */
    public static int compactWidth = 360;
    public static int compactHeight = 200;


    public static String toOverlayId(String key) {

        // Unmatched names fall back to "temp", and HUMIDITY maps to "rh", the id buildWindyHtml
        // checks to choose its level. Only the WIND test is case-sensitive, and a null key throws
        // NullPointerException.
        return key.equals(WindyLayer.WIND.toString()) ?
                "wind" :
                    key.equalsIgnoreCase(WindyLayer.RAIN_SNOW.toString()) ?
                            "rain" :
                            key.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString()) ?
                                    "temp" :
                                    key.equalsIgnoreCase(WindyLayer.CLOUDS.toString()) ?
                                            "clouds" :
                                            key.equalsIgnoreCase(WindyLayer.HUMIDITY.toString()) ?
                                                    "rh" :
                                                    key.equalsIgnoreCase(WindyLayer.PRESSURE.toString()) ?
                                                            "pressure" :
                                                            key.equalsIgnoreCase(WindyLayer.WAVES.toString()) ?
                                                                    "waves" :
                                                                    key.equalsIgnoreCase(WindyLayer.CURRENTS.toString()) ?
                                                                            "currents" :
                                                                            "temp";
    }

    public static String getUnitLabel(AppSettings settings, String type) {

        // Each unit except temperature is chosen by whether the wind setting equals "Mph",
        // ignoring case. For example, PRESSURE gives "inHg" with windSpeed "mph" and "hPa" with
        // "km/h". RAIN_SNOW, HUMIDITY, CURRENTS and unknown names all get "hPa".
        return type.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString()) ?
                settings.temperature.equalsIgnoreCase("F") ? "°F" : "°C" :
                type.equalsIgnoreCase(WindyLayer.WIND.toString()) ?
                        settings.windSpeed.equalsIgnoreCase("Mph") ? "mph" : "km/h":
                type.equalsIgnoreCase(WindyLayer.PRESSURE.toString()) ?
                        settings.windSpeed.equalsIgnoreCase("Mph") ? "inHg" : "hPa":
                type.equalsIgnoreCase(WindyLayer.CLOUDS.toString()) ?
                        settings.windSpeed.equalsIgnoreCase("Mph") ? "in" : "mm" :
                type.equalsIgnoreCase(WindyLayer.WAVES.toString()) ?
                        settings.windSpeed.equalsIgnoreCase("Mph") ? "ft" : "m":
                        "hPa";
    }

    public static List<RadarType> createRadarTypes(Context context) {

        // Eight entries in enum order. The wind and humidity labels have every colon stripped by
        // the literal-colon regex, the same way getLabel strips them, so both methods give
        // identical text for a key.
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(
                context.getString(R.string.wind).replaceAll("\\:",""),
                WindyLayer.WIND.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_rain_snow),
                WindyLayer.RAIN_SNOW.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.settings_temperature),
                WindyLayer.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_clouds),
                WindyLayer.CLOUDS.toString(),
                R.drawable.ic_clouds_radar,
                R.drawable.ic_clouds_radar_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.details_weather_humidity).replaceAll("\\:",""),
                WindyLayer.HUMIDITY.toString(),
                R.drawable.ic_humidity,
                R.drawable.ic_humidity_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_pressure),
                WindyLayer.PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_waves),
                WindyLayer.WAVES.toString(),
                R.drawable.ic_waves,
                R.drawable.ic_waves_active));

        radarTypes.add(new RadarType(
                context.getString(R.string.lbl_currents),
                WindyLayer.CURRENTS.toString(),
                R.drawable.ic_currents,
                R.drawable.ic_currents_active));

        return radarTypes;
    }

    public static String getLabel(Context context, String type) {

        // Returns the same text createRadarTypes uses for each key, but an unmatched type gives an
        // empty string rather than a default label.
        return type.equals(WindyLayer.WIND.toString()) ?
                context.getString(R.string.wind).replaceAll("\\:","") :
                type.equalsIgnoreCase(WindyLayer.RAIN_SNOW.toString()) ?
                        context.getString(R.string.lbl_rain_snow) :
                        type.equalsIgnoreCase(WindyLayer.TEMPERATURE.toString()) ?
                                context.getString(R.string.settings_temperature) :
                                type.equalsIgnoreCase(WindyLayer.CLOUDS.toString()) ?
                                        context.getString(R.string.lbl_clouds) :
                                        type.equalsIgnoreCase(WindyLayer.HUMIDITY.toString()) ?
                                                context.getString(R.string.details_weather_humidity).replaceAll("\\:","") :
                                                type.equalsIgnoreCase(WindyLayer.PRESSURE.toString()) ?
                                                        context.getString(R.string.lbl_pressure) :
                                                        type.equalsIgnoreCase(WindyLayer.WAVES.toString())?
                                                                context.getString(R.string.lbl_waves) :
                                                                type.equalsIgnoreCase(WindyLayer.CURRENTS.toString())?
                                                                        context.getString(R.string.lbl_currents): "";
    }

    /**
     * type must be an overlay id from toOverlayId, not a WindyLayer name. It goes into the script
     * both quoted and as a property name (W.overlays.<type>), so it must be a plain identifier.
     * Neither type nor metric may contain a single quote.
     */
    public static String buildWindyHtml(String type, double lat, double lon, String metric) {

        // Logs the overlay id, such as "rh", rather than the layer name.
        DebugLog.loge("radar_type: " + type);

        // The humidity overlay is shown at the 550h level, all others at the surface
        String level = type.equals("rh") ? "550h" : "surface";

        // lat and lon are concatenated as Java doubles, so 48.85 and 2.35 appear as "lat: 48.85,
        // lon: 2.35". The div is width by height pixels, 360 by 560 by default, and the negative
        // margins shift it 8 pixels up and left. The inline script only defines windytyInit and
        // windytyMain and calls neither; the boot script tag comes after it, so both names exist
        // before that script can run. With type "rh", windytyMain sets overlay 'rh', calls
        // W.overlays.rh.setMetric and sets level '550h'.
        return "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + height + "px; width: " + width + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + lat + ", lon: " + lon + ", zoom: 7,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('" + type + "');\n" +
                "\t\tW.overlays." + type +  ".setMetric('" + metric + "');\n" +
                "\t\tW.setLevel('" + level + "');\n"+
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
    }

    /**
     * Always shows the wind overlay at surface level with zoom 5, whatever type is passed, inside
     * a compactWidth × compactHeight box. metric should therefore be a wind unit such as
     * "km/h".
     */
    public static String buildCompactWindyHtml(String type, double lat, double lon, String metric) {

        // The page text is duplicated from buildWindyHtml and differs only in the size fields, the
        // zoom and the hard-coded wind overlay and surface level, so a change to the shared markup
        // must be made in both builders.
        return "<html>\n" +
                "  <head>\n" +
                "    <script src=\"https://cdnjs.cloudflare.com/ajax/libs/leaflet/0.7.7/leaflet.js\"></script>\n" +
                "    <style type=\"text/css\">\n" +
                "      #windyty {    height: " + compactHeight + "px; width: " + compactWidth + "px; \n" +
                "                    margin-left: -8px; margin-right: 8px;\n" +
                "                    position: relative;\n" +
                "                    margin-top: -8px; }\n" +
                "    </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"windyty\"></div>\n" +
                "    \n" +
                "    <script type=\"text/javascript\">\n" +
                "          \n" +
                "      var windytyInit = {\n" +
                "        key: 'YOUR_WINDY_API_KEY',\n" +
                "        lat: " + lat + ", lon: " + lon + ", zoom: 5,\n" +
                "      }  \n" +
                "\n" +
                "      function windytyMain(map) {\n" +
                "\t  \n" +
                "\t\tW.setOverlay('wind');\n" +
                "\t\tW.overlays.wind.setMetric('" + metric + "');\n" +
                "\t\tW.setLevel('surface');\n" +
                "        \n" +
                "      }\n" +
                "    </script>\n" +
                "    \n" +
                "\n" +
                "    <script async defer src=\"https://api.windytv.com/v2.3/boot.js\"></script> \n" +
                "  </body>\n" +
                "</html>";
    }
}
