package com.hb.developer.weather.forecast.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.service.ServiceLockScreen;
import com.hb.developer.weather.forecast.widgets.KWidgetProvider;
import com.hb.developer.weather.forecast.widgets.NewWidgetProviderTrans;
import com.hb.developer.weather.forecast.widgets.WidgetProvider;
import com.hb.developer.weather.forecast.widgets.WidgetProviderTrans;
import com.utility.UtilsLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherUtils {

    /**
     * The request code the overlay permission screen answers with (MainActivity.onActivityResult).
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 1102;

    private static final String[] COMPASS_POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private static final Class<?>[] WIDGET_PROVIDERS = {WidgetProviderTrans.class, WidgetProvider.class,
            NewWidgetProviderTrans.class, KWidgetProvider.class};

    private static MaterialDialog loadingDialog;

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
        return UtilsLib.getDateTime(millis, pattern);
    }

    /**
     * An instant in milliseconds, formatted in the place's time zone id (the device's zone when
     * the id is missing).
     */
    public static String formatTime(long millis, String timeZoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZoneId != null && !timeZoneId.isEmpty()) {
            format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return format.format(new Date(millis));
    }

    /**
     * The label of a forecast day, from its time in seconds as the models hold it: the weekday
     * name in the place's zone.
     */
    public static String getDayLabel(long timeSeconds, String timeZoneId, Context context) {
        return formatTime(timeSeconds * 1000L, timeZoneId, "EEEE");
    }

    public static MaterialDialog createLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context).progress(true, 0).cancelable(false).build();
    }

    /**
     * Shows one loading dialog with the message, replacing any still shown; hideLoading closes it.
     */
    public static void showLoading(Context context, String message) {
        hideLoading();
        try {
            loadingDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0)
                    .cancelable(false).build();
            loadingDialog.show();
        } catch (Exception e) {
            loadingDialog = null;
        }
    }

    public static void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        } catch (Exception ignored) {
        }
        loadingDialog = null;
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

    // Units: the models hold °F, mph, inches and hPa.

    public static double toCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static double toMillimeters(double inches) {
        return inches * 25.4;
    }

    /**
     * Whole mmHg, ready to show.
     */
    public static long toMmHg(double hpa) {
        return Math.round(hpa * 0.750062);
    }

    /**
     * Whole hPa, ready to show.
     */
    public static long toHpa(double hpa) {
        return Math.round(hpa);
    }

    /**
     * Atmospheres to three decimals, ready to show.
     */
    public static double toAtm(double hpa) {
        return Math.round(hpa / 1013.25 * 1000) / 1000.0;
    }

    /**
     * Whole mbar (1 hPa is 1 mbar), ready to show.
     */
    public static long toMbar(double hpa) {
        return toHpa(hpa);
    }

    /**
     * The icon of a weather icon name (clear-day, rain, ...); clear-day for an unknown name.
     */
    public static int getWeatherIcon(String icon) {
        if (icon == null)
            return R.drawable.weather_clear_day;
        switch (icon) {
            case "clear-night":
                return R.drawable.weather_clear_night;
            case "rain":
                return R.drawable.weather_rain;
            case "snow":
                return R.drawable.weather_snow;
            case "sleet":
                return R.drawable.weather_sleet;
            case "wind":
                return R.drawable.weather_wind;
            case "fog":
                return R.drawable.weather_fog;
            case "cloudy":
                return R.drawable.weather_cloudy;
            case "partly-cloudy-day":
                return R.drawable.weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.weather_partly_cloudy_night;
            default:
                return R.drawable.weather_clear_day;
        }
    }

    /**
     * The screen background of a weather icon name; bg1 for an unknown name.
     */
    public static int getBackgroundResource(String icon) {
        if (icon == null)
            return R.drawable.bg1;
        switch (icon) {
            case "clear-day":
                return R.drawable.bg_clear_day;
            case "clear-night":
                return R.drawable.bg_clear_night;
            case "rain":
                return R.drawable.bg_rain;
            case "snow":
                return R.drawable.bg_snow;
            case "sleet":
                return R.drawable.bg_sleet;
            case "wind":
                return R.drawable.bg_wind;
            case "fog":
                return R.drawable.bg_fog;
            case "cloudy":
                return R.drawable.bg_cloudy;
            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;
            default:
                return R.drawable.bg1;
        }
    }

    /**
     * The server's summary as it is ("" when there is none).
     */
    public static String getSummaryText(String summary, Context context) {
        return summary == null ? "" : summary;
    }

    /**
     * The 16-point compass direction of a bearing in degrees, e.g. 200 gives "SSW".
     */
    public static String getWindDirection(int bearing, Context context) {
        int degrees = ((bearing % 360) + 360) % 360;
        return COMPASS_POINTS[(int) Math.round(degrees / 22.5) % 16];
    }

    /**
     * A radar legend temperature, as the Celsius labels show theirs.
     */
    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    public static boolean isNetworkAvailable(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Redraws every home-screen widget of the app's providers that is placed.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (Class<?> provider : WIDGET_PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids != null && ids.length > 0) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.setClass(context, provider);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(intent);
            }
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, ServiceLockScreen.class));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the app may draw over other apps (always before API 23).
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the overlay permission screen for this app (API 23+); it answers with REQUEST_OVERLAY_PERMISSION.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
        }
    }

    /**
     * The user's choice of the full geocoded address over the short "region, country" form.
     */
    public static boolean isShowFullAddress(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_SHOW_FULL_ADDRESS", context, false);
    }

    /**
     * Shows a drawable or a colour resource in the image view.
     */
    public static void setBackground(Context context, int resId, ImageView imageView) {
        imageView.setImageDrawable(ContextCompat.getDrawable(context, resId));
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (manager == null)
            return;
        if (visible) {
            if (view != null)
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            if (view == null)
                view = activity.getWindow().getDecorView();
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sizes a dialog's content view to percent of the screen width and gives it the colour.
     */
    public static void setDialogSize(Context context, View view, int percent, int color) {
        int width = DisplayUtils.getScreenWidth(context) * percent / 100;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = width;
        }
        view.setLayoutParams(params);
        view.setMinimumWidth(width);
        view.setBackgroundColor(color);
    }

    /**
     * Puts the fragment in the container under the tag, replacing whatever it held.
     */
    public static void addFragment(FragmentManager fragmentManager, String tag, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    /**
     * The text of an asset file ("" when it cannot be read).
     */
    public static String readAssetText(Context context, String name) {
        InputStream input = null;
        try {
            input = context.getAssets().open(name);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return output.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (Exception ignored) {
            }
        }
    }
}
