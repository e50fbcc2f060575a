package com.hb.developer.weather.forecast.utils;

import android.content.Context;

import com.hb.developer.weather.forecast.database.PreferenceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times at a place. Offsets are the place's offset from UTC in milliseconds: the instant is
 * shifted by it and formatted as UTC, so the text shows the place's wall clock.
 */
public class DateFormatUtils {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static String formatTime(long millis, int offsetMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(UTC);
        return format.format(new Date(millis + offsetMillis));
    }

    /**
     * The time at the offset in the user's time format (KEY_FORMAT_TIME_12H).
     */
    public static String formatTime(long millis, int offsetMillis, Context context) {
        boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        return formatTime(millis, offsetMillis, is12h ? "hh:mm a" : "HH:mm");
    }

    /**
     * The date at the offset in the device's date format.
     */
    public static String formatDate(long millis, int offsetMillis, Context context) {
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        format.setTimeZone(UTC);
        return format.format(new Date(millis + offsetMillis));
    }

    /**
     * The date and the time at the offset, in the device's date format and the user's time format.
     */
    public static String formatDateTime(long millis, int offsetMillis, Context context) {
        return formatDate(millis, offsetMillis, context) + " " + formatTime(millis, offsetMillis, context);
    }

    /**
     * The time now at the offset.
     */
    public static String formatCurrentTime(int offsetMillis, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /**
     * Now on the device's clock, with the pattern.
     */
    public static String formatCurrentDate(Context context, String pattern) {
        return WeatherUtils.formatTime(System.currentTimeMillis(), pattern);
    }

    /**
     * Today's date on the device's clock, in the device's date format.
     */
    public static String getCurrentDate(Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date());
    }
}
