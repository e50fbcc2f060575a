package com.hb.developer.weather.forecast.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.Currently;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;

import java.util.List;

/**
 * Share, rate and store links. Each works from any context: outside an Activity the intent gets
 * FLAG_ACTIVITY_NEW_TASK.
 */
public class AppActions {

    // the maker's name on the store
    private static final String DEVELOPER_NAME = "HB Developer";
    private static final String STORE_APP_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * A share chooser with the app's name and store link.
     */
    public static void shareApp(Context context) {
        share(context, context.getString(R.string.app_name) + ": " + STORE_APP_URL + context.getPackageName());
    }

    /**
     * A share chooser with the weather now at the first place (as the lock screen shows it) and
     * the store link; the app's own text when nothing is stored.
     */
    public static void shareDetails(Context context) {
        String details = null;
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (!addresses.isEmpty()) {
            Address address = addresses.get(0);
            if (address.getGeometry() != null && address.getGeometry().getLocation() != null) {
                WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context,
                        address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                if (weather != null && weather.getCurrently() != null) {
                    Currently currently = weather.getCurrently();
                    boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
                    long temperature = Math.round(fahrenheit ? currently.getTemperature()
                            : WeatherUtils.toCelsius(currently.getTemperature()));
                    details = address.getFormatted_address() + ": " + temperature + (fahrenheit ? "°F" : "°C")
                            + ", " + WeatherUtils.getSummaryText(currently.getSummary(), context);
                }
            }
        }
        if (details == null) {
            shareApp(context);
        } else {
            share(context, details + "\n" + context.getString(R.string.app_name) + ": "
                    + STORE_APP_URL + context.getPackageName());
        }
    }

    /**
     * The app's store page, in the store app when there is one.
     */
    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    /**
     * The maker's apps on the store.
     */
    public static void openMoreApps(Context context) {
        String query = "pub:" + Uri.encode(DEVELOPER_NAME);
        open(context, "market://search?q=" + query, "https://play.google.com/store/search?q=" + query);
    }

    /**
     * The store page of the Pro app (this package + ".pro").
     */
    public static void openProVersion(Context context) {
        openStorePage(context, context.getPackageName() + ".pro");
    }

    private static void openStorePage(Context context, String packageName) {
        open(context, "market://details?id=" + packageName, STORE_APP_URL + packageName);
    }

    private static void open(Context context, String uri, String fallbackUri) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            try {
                start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            start(context, Intent.createChooser(intent, context.getString(R.string.app_name)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
