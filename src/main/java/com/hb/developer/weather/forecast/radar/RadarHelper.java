/*
 * Supports the Dark Sky radar mode. createRadarTypes lists one selectable type per RadarField and
 * uses the constant's name as its key. That same name later comes back as the type string that
 * toKey turns into a map field and getUnitSuffix turns into a units suffix. buildDarkSkyUrl joins
 * the field, coordinates and suffix into an embed address, and createRadarModels separately builds
 * a fixed list of twenty five-unit ranges. All methods are static and share no state.
 */
package com.hb.developer.weather.forecast.radar;

import android.content.Context;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.radar.RadarModel;
import com.hb.developer.weather.forecast.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarHelper {

    /**
     * The constant names, not the lower-case forms below, are the keys stored in each RadarType,
     * so renaming a constant changes the strings that toKey and getUnitSuffix compare against.
     */
    enum RadarField {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI;
    }

    public static String toKey(String key) {

        // Maps a constant name to the map field name; for example, "WIND_GUST" gives "wind_gust",
        // and any unmatched key falls back to "temperature". Only the first test is
        // case-sensitive, but a lower-case "temperature" still ends at the same default. A null
        // key throws NullPointerException.
        return key.equals(RadarField.TEMPERATURE.toString()) ?
                "temperature" :
                key.equalsIgnoreCase(RadarField.APPARENT_TEMPERATURE.toString()) ?
                        "apparent_temperature":
                key.equalsIgnoreCase(RadarField.RADAR.toString()) ?
                        "radar" :
                key.equalsIgnoreCase(RadarField.PRECIPITATION_RATE.toString()) ?
                        "precipitation_rate" :
                key.equalsIgnoreCase(RadarField.WIND_SPEED.toString()) ?
                        "wind_speed" :
                key.equalsIgnoreCase(RadarField.WIND_GUST.toString()) ?
                        "wind_gust" :
                key.equalsIgnoreCase(RadarField.DEW_POINT.toString()) ?
                        "dew_point" :
                key.equalsIgnoreCase(RadarField.UV_INDEX.toString()) ?
                        "uv_index" :
                key.equalsIgnoreCase(RadarField.SEA_LEVEL_PRESSURE.toString()) ?
                        "sea_level_pressure" :
                key.equalsIgnoreCase(RadarField.OZONE.toString()) ?
                        "ozone" :
                key.equalsIgnoreCase(RadarField.EMOJI.toString()) ?
                        "emoji" :
                            "temperature";
    }

    public static List<RadarType> createRadarTypes(Context context) {

        // Entries are added in the enum's declaration order, one per constant, eleven in total.
        // Each pairs a localized label, the constant name as key, a plain drawable and its active
        // variant. Radar and precipitation rate share the rain icons.
        List<RadarType> radarTypes = new ArrayList<>();

        radarTypes.add(new RadarType(context.getString(R.string.lbl_temperature),
                RadarField.TEMPERATURE.toString(),
                R.drawable.ic_temperature_radar,
                R.drawable.ic_temperature_radar_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_fell_live),
                RadarField.APPARENT_TEMPERATURE.toString(),
                R.drawable.ic_fell_like,
                R.drawable.ic_fell_like_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_radar),
                RadarField.RADAR.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_forecast),
                RadarField.PRECIPITATION_RATE.toString(),
                R.drawable.ic_rain,
                R.drawable.ic_rain_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind_speed),
                RadarField.WIND_SPEED.toString(),
                R.drawable.ic_wind,
                R.drawable.ic_wind_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind_gust),
                RadarField.WIND_GUST.toString(),
                R.drawable.ic_wind_gusts,
                R.drawable.ic_wind_gusts_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_dew_point),
                RadarField.DEW_POINT.toString(),
                R.drawable.ic_swell,
                R.drawable.ic_swell_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_index_uv),
                RadarField.UV_INDEX.toString(),
                R.drawable.ic_uv_index,
                R.drawable.ic_uv_index_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_msl_pressure),
                RadarField.SEA_LEVEL_PRESSURE.toString(),
                R.drawable.ic_perssure,
                R.drawable.ic_perssure_active));

        // The regex "\\:" matches a literal colon, so every colon is removed from the ozone label.
        radarTypes.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:",""),
                RadarField.OZONE.toString(),
                R.drawable.ic_ozone,
                R.drawable.ic_ozone_active));

        radarTypes.add(new RadarType(context.getString(R.string.lbl_emoji),
                RadarField.EMOJI.toString(),
                R.drawable.ic_low_cloud,
                R.drawable.ic_low_cloud_active));



        return radarTypes;
    }

    // Unit suffix passed to the map as its default units, chosen from the user's settings
    public static String getUnitSuffix(AppSettings settings, String type) {

        // Temperature types give "_f" when the temperature setting is "F" in any case, and "_c"
        // otherwise. Wind types give "_mph" or "_kmph" from the wind setting. Radar and
        // precipitation give "_inph" or "_mmph", also chosen by the wind setting. Every other
        // type, such as OZONE, gets "_hpa". For example, WIND_SPEED with windSpeed "mph" yields
        // "_mph".
        return type.equalsIgnoreCase(RadarField.TEMPERATURE.toString()) ||
                type.equalsIgnoreCase(RadarField.APPARENT_TEMPERATURE.toString()) ?
                        settings.temperature.equalsIgnoreCase("F") ? "_f" : "_c" :
                        type.equalsIgnoreCase(RadarField.WIND_SPEED.toString()) ||
                                type.equalsIgnoreCase(RadarField.WIND_GUST.toString()) ?
                            settings.windSpeed.equalsIgnoreCase("Mph") ? "_mph" : "_kmph" :
                            type.equalsIgnoreCase(RadarField.RADAR.toString()) ||
                                    type.equalsIgnoreCase(RadarField.PRECIPITATION_RATE.toString()) ?
                                settings.windSpeed.equalsIgnoreCase("Mph") ? "_inph" : "_mmph" : "_hpa";
    }

    public static List<RadarModel> createRadarModels() {

        // The loop starts at -50 and steps by 5 while below 50, giving twenty pairs from (-50,
        // -45) up to (45, 50), each ending where the next begins.
        List<RadarModel> models = new ArrayList<>();

        for (int i = -50; i < 50; i = i + 5) {
            models.add(new RadarModel(i, i+5));
        }

        return models;
    }

    public static String buildDarkSkyUrl(String type, double lat, double lng, String unitSuffix) {

        StringBuilder builder = new StringBuilder();

        builder.append("https://maps.darksky.net/");

        try {
            // Take type "wind_speed", lat 10.5, lng -3.0 and suffix "_kmph": the text after the
            // base address is
            // "@wind_speed,10.5,-3.0,7.js?embed=true&timeControl=false&fieldControl=false&defaultField=wind_speed&defaultUnits=_kmph".
            // Doubles are appended in Double.toString form, and type appears both in the path and
            // as defaultField.
            builder.append("@").append(type);
            builder.append(",").append(lat);
            builder.append(",").append(lng);
            builder.append(",7.js");

            builder.append("?embed=true&timeControl=false&fieldControl=false");

            builder.append("&defaultField=").append(type);
            builder.append("&defaultUnits=").append(unitSuffix);


        }catch (Exception e) {
        }

        // The text starts with a fixed address, so trim can only remove trailing whitespace from
        // unitSuffix.
        return builder.toString().trim();
    }
}
