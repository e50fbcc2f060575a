package com.hb.developer.weather.forecast.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherUtils {

    /**
     * The proxy's request parameter: the whole request string, URL-encoded.
     */
    public static String encodeParam(String request) {
        return encodeUrl(request);
    }

    /**
     * The proxy answers with the service's body as it is.
     */
    public static String processResponse(String response) {
        return response;
    }

    public static String encodeUrl(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static MaterialDialog createLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context).progress(true, 0).cancelable(false).build();
    }

    /**
     * The forecast answer as a WeatherEntity; null when it does not read as one.
     */
    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The key of a place: "lat,lng" to four decimals.
     */
    public static String getLocationKey(double latitude, double longitude) {
        return String.format(Locale.US, "%.4f,%.4f", latitude, longitude);
    }
}
