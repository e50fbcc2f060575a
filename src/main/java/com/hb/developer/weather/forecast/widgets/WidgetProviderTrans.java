/*
 * Draws and drives the transparent-style weather widget. onUpdate loads the time format and units
 * into fields, then draws each widget with updateWidget. updateWidget picks the widget's address
 * through WidgetNavigator and fills a RemoteViews with time, date, address and either the current
 * or the matching hourly conditions. It also wires the Next, Previous and Refresh buttons to
 * broadcasts aimed back at this provider. onReceive handles those broadcasts: Next and Previous
 * move the stored position, and Refresh clears the location from WidgetStore.refreshing, marks the
 * widget as refreshing and starts the refresh service for the address. Stored positions and
 * refresh markers live in WidgetStore, so the provider keeps only per-call fields.
 */
package com.hb.developer.weather.forecast.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.SettingActivity;
import com.hb.developer.weather.forecast.utils.DateFormatUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.DataHour;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.service.WidgetTransService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Weather forecast widgets: transparent background
 */
public class WidgetProviderTrans extends AppWidgetProvider {
    /**
     * Extra key under which a button broadcast carries its action name. onReceive reads this
     * extra, not the intent action.
     */
    private static final String ACTION_WIDGET = "com.hb.developer.weather.forecastWIDGET_ACTION";
    private static final String ACTION_NEXT = "WIDGET_NEXT";
    private static final String ACTION_PREVIOUS = "WIDGET_PREVIOUS";
    private static final String ACTION_REFRESH = "WIDGET_REFRESH";
    /**
     * Same text as ACTION_REFRESH but a different role: it is both the extra key and the value
     * that startRefreshService puts on the service intent.
     */
    private static final String WIDGET_REFRESH = "WIDGET_REFRESH";
    /**
     * Extra key for the Address handed to the refresh service.
     */
    private static final String ADDRESS_ENTITY = "ADDRESS_ENTITY";

    /**
     * Created lazily in updateWidget and onReceive. The system may use a new provider instance for
     * each broadcast, so no field here should be counted on to survive between broadcasts.
     */
    private WidgetNavigator navigator;
    /**
     * Defaults used until loadPreferences overwrites them. updateWidget compares against the exact
     * strings "C" and "12h".
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    private String distanceUnit = "Kmh";
    private int addressCount = 0;

    /**
     * Update widget
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null) {
            navigator = new WidgetNavigator();
        }
        // The position Next and Previous stored for this widget; -1 for a new widget. selectAddress
        // clamps the index, so a new widget shows the first address, and it also stores the chosen
        // address for this widget.
        Address address = navigator.selectAddress(context, WidgetStore.getAddressPosition(context, appWidgetId), appWidgetId);
        // Filled layout. It is replaced below by the empty layout when there is no address to
        // show.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_trans);
        // selectAddress returns null only when the saved address list is empty.
        if (address == null) {
            views = buildEmptyViews(context, appWidgetId);
        } else {
            boolean needRefresh = false;
            // Key checked against WidgetStore.refreshing when no weather is cached.
            String location = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            WeatherEntity weatherEntity = navigator.getWeatherEntity(context, address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());

            String date = DateFormatUtils.formatCurrentDate(context, "EEE") + " " + DateFormatUtils.getCurrentDate(context);
            // Device offset in milliseconds at this moment: the raw zone offset, plus the DST
            // saving while daylight time is in force. For example, a raw 3,600,000 plus a
            // 3,600,000 saving gives 7,200,000.
            int timeZoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffset += TimeZone.getDefault().getDSTSavings();
            }
            // The header time uses the device offset and is set even when no weather is cached.
            String time = DateFormatUtils.formatCurrentTime(timeZoneOffset, "HH:mm");
            //if user use 12h timeFormat
            if (timeFormat.equals("12h")) {
                time = DateFormatUtils.formatCurrentTime(timeZoneOffset, "hh:mm a");
            }
            views.setTextViewText(R.id.tv_date_time, time);
            views.setTextViewText(R.id.tv_day_widget, date);
            views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

            if (weatherEntity != null) {
                int offset;
                try {
                    // The stored offset is in hours and may be fractional: "5.5" becomes 5.5 ×
                    // 3,600,000 = 19,800,000 ms. A null or unparsable value throws and falls back
                    // to 0.
                    offset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    offset = 0;
                }
                // the device's own offset is used whenever the stored one differs
                if (offset != timeZoneOffset) {
                    offset = timeZoneOffset;
                }
                String currentTime = DateFormatUtils.formatCurrentTime(offset, "HH:mm");
                //if user use 12h timeFormat
                if (timeFormat.equals("12h")) {
                    currentTime = DateFormatUtils.formatCurrentTime(offset, "hh:mm a");
                }

                // Both timestamps are cut to year, month, day and hour, so they match when they
                // fall in the same clock hour. 10:05 and 10:55 compare equal; 09:59 and 10:00 do
                // not.
                String localDateHour = DateFormatUtils.formatCurrentTime(offset, "yyMMddHH");
                // The weather times are multiplied by 1000L to get milliseconds, which also makes
                // the product a long.
                String dateHour = DateFormatUtils.formatTime(weatherEntity.getCurrently().getTime() * 1000L, offset, "yyMMddHH");


                // The current conditions cover another hour, so the hourly entry for the present
                // hour is used instead. If none matches, summary, icon and temperature stay as the
                // layout has them.
                if (dateHour == null || !localDateHour.equals(dateHour)) {
                    List<String> hourDatas = new ArrayList<>();
                    List<DataHour> dataHours = weatherEntity.getHourly().getData();

                    boolean inRange = false;
                    DataHour hour = null;
                    // After a break, hour is the matching entry. Without a match it is left at the
                    // last entry, which is why inRange, not hour, decides whether it is shown.
                    for (int i = 0; i < dataHours.size(); i++) {
                        hour = dataHours.get(i);
                        if (hour == null) {
                            continue;
                        }
                        String dateH = DateFormatUtils.formatTime(hour.getTime() * 1000L, offset, "yyMMddHH");
                        if (localDateHour.equals(dateH)) {
                            inRange = true;
                            break;
                        }
                    }

                    if (inRange) {
                        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                        views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getSummaryText(hour.getSummary(), context));

                        views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(hour.getIcon()));
                        if (temperatureUnit.equals("C")) {
                            // The stored temperature is shown as is under "O F", so the Celsius
                            // path converts it. It is rounded before toCelsius and again after.
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius(Math.round(hour.getTemperature()))));
                            views.setTextViewText(R.id.tv_temperature_type, "O C");
                        } else {
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(hour.getTemperature()));
                            views.setTextViewText(R.id.tv_temperature_type, "O F");
                        }
                        // Clears any bitmap set on the background view.
                        views.setImageViewBitmap(R.id.iv_background_widget, null);

                    }

                    // data older than 30 minutes: fetch it again
                    if (System.currentTimeMillis() - weatherEntity.getUpdatedTime() >= 30 * 60 * 1000) {
                        startRefreshService(context, address);
                    }
                } else {
                    // The current conditions fall in the present hour, so they are shown directly.
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getSummaryText(weatherEntity.getCurrently().getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon()));

                    if (temperatureUnit.equals("C")) {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.toCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    views.setImageViewBitmap(R.id.iv_background_widget, null);
                }

            } else {
                // A location in WidgetStore.refreshing had a fetch fail with nothing cached, so the
                // service is not started again for it until Refresh.
                if (!WidgetStore.refreshing.contains(location)) {
                    //not refreshing yet, fetch the data now
                    startRefreshService(context, address);
                    // Makes the refresh animation show on this draw, even before the widget has a
                    // refresh marker in WidgetStore.
                    needRefresh = true;
                }

                // Placeholders while no weather is cached for the address.
                views.setTextViewText(R.id.tv_address_widget, "--");
                views.setTextViewText(R.id.tv_summary_widget, "--");
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIcon(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(""));
                views.setTextViewText(R.id.tv_temperature_widget, "");
                views.setTextViewText(R.id.tv_temperature_type, "");
            }

            // One broadcast per button, each kept distinct per widget and action by
            // createActionIntent.
            PendingIntent pendingNextintent = createActionIntent(context, appWidgetId, ACTION_NEXT);
            PendingIntent pendingPreviousintent = createActionIntent(context, appWidgetId, ACTION_PREVIOUS);
            PendingIntent pendingRefreshintent = createActionIntent(context, appWidgetId, ACTION_REFRESH);

            views.setOnClickPendingIntent(R.id.iv_next_widget, pendingNextintent);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingPreviousintent);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingRefreshintent);
            DebugLog.loge("isWidgetRefreshing: " + WidgetStore.isRefreshing(appWidgetId));
            // WidgetStore holds a non-empty location for this widget after Refresh is tapped,
            // until that entry is reset to empty. For that span the spinner replaces the refresh
            // icon.
            if (WidgetStore.isRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }

            //show the refresh animation while the data for this address is being fetched.
            if (needRefresh) {
                // Overrides the marker check above, since a fetch was just started.
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent activityIntent = new Intent(context, SettingActivity.class);
            // Using the widget id as the action keeps each widget's activity PendingIntent
            // separate. With request code 0 and FLAG_UPDATE_CURRENT, intents differing only in
            // extras would share one PendingIntent and overwrite each other's address.
            activityIntent.setAction(String.valueOf(appWidgetId));
            activityIntent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            /**
             * FLAG_ACTIVITY_SINGLE_TOP: open more than one activity with same intent if not used.
             */
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the widget body opens SettingActivity with this widget's address.
            views.setOnClickPendingIntent(R.id.ll_widget, PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Pushes whichever views were built, filled or empty, to this widget.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Load application preferences
     */
    public void loadPreferences(Context context) {
        // read the time format and units from the stored preferences
        boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",context));
        // parseBoolean gives true only for "true", ignoring case. A missing or any other value
        // gives false, so absent settings mean 24h and Celsius.
        if (is12h) {
            timeFormat = "12h";
        } else {
            timeFormat = "24h";
        }

        boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",context));
        if (fahrenheit) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
        // A missing setting gives Mph, not the Kmh the field starts with.
        boolean kilometers = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE",context));
        if (kilometers) {
            distanceUnit = "Kmh";
        } else {
            distanceUnit = "Mph";
        }
    }

    /**
     * Empty address for showing in widget
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        // Shown when no address is saved. The time comes straight from the current millis through
        // UtilsLib, not from the offset logic used for the filled layout.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        String date = DateFormatUtils.formatCurrentDate(context, "EEE") + " " + DateFormatUtils.getCurrentDate(context);
        views.setTextViewText(R.id.tv_day_widget_empty, date);
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        // Unlike the filled layout's intent, this one gets no FLAG_ACTIVITY_CLEAR_TASK.
        Intent intent = new Intent(context, SettingActivity.class);
        // The widget id serves as the action for the same PendingIntent separation as in
        // updateWidget, and is also sent as an extra to SettingActivity.
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        /**
         * FLAG_ACTIVITY_SINGLE_TOP: open more than one activity with same intent if not used.
         */
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Action for widgets
     */
    private PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        // getClass() aims the broadcast at the runtime provider class, so a subclass receives its
        // own button taps.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The bare action name travels as an extra, and onReceive compares it with the ACTION_
        // constants.
        intent.putExtra(ACTION_WIDGET, action);
        // Appending the widget id, e.g. "WIDGET_NEXT42", makes the intents differ for
        // PendingIntent matching, which ignores extras. Without it, every widget's button would
        // share one PendingIntent carrying the latest widget id.
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Start Widget Trans Service
     */
    public void startRefreshService(Context context, Address address) {
        // getServiceClass lets a subclass send the refresh to another service.
        Intent intent = new Intent(context, getServiceClass());
        intent.putExtra(WIDGET_REFRESH, WIDGET_REFRESH);
        intent.putExtra(ADDRESS_ENTITY, address);
        context.startService(intent);
    }

    /**
     * The service that refreshes this provider's widgets
     */
    protected Class<?> getServiceClass() {
        return WidgetTransService.class;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        try {
            // Started with no extras when the first widget of this provider is placed. Any failure
            // to start is logged, so enabling still completes.
            context.startService(new Intent(context, getServiceClass()));
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Runs when the last widget is removed. It drops the stored positions and the
            // in-memory markers, then stops the service only if it is running.
            WidgetStore.clear(context);
            if (WeatherUtils.isServiceRunning(context, getServiceClass())) {
                context.stopService(new Intent(context, getServiceClass()));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        // super runs after the cleanup.
        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Settings are read once per update, before any widget is drawn, so all widgets in one
        // pass share the same units and time format.
        addressCount = ApplicationModules.getAddressList(context).size();
        // Load preferences
        loadPreferences(context);
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // An exception in one widget is logged so the remaining widgets are still drawn.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // super dispatches the standard widget broadcasts to onUpdate, onEnabled and onDisabled.
        // The code after it handles only the button broadcasts.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            String action = "";
            // Stays -1 when the broadcast carries no widget id.
            int appWidgetId = -1;

            Bundle bundle = intent.getExtras();
            if (bundle.containsKey(ACTION_WIDGET)) {
                action = String.valueOf(bundle.getString(ACTION_WIDGET, ""));
            }
            if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }

            // A broadcast with extras but without ACTION_WIDGET leaves the action empty, and
            // nothing further happens.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if (navigator == null) {
                    navigator = new WidgetNavigator();
                }
                if (action.equals(ACTION_NEXT)) {
                    navigator.next(context, appWidgetId);
                }
                if (action.equals(ACTION_PREVIOUS)) {
                    navigator.previous(context, appWidgetId);
                }
                if (action.equals(ACTION_REFRESH)) {
                    // The key saved by the navigator for this widget, or an empty string when none
                    // is stored.
                    String location = WidgetStore.getAddressId(context, appWidgetId);
                    // Removing the key lets updateWidget start automatic fetches for this location
                    // again.
                    if (WidgetStore.refreshing.contains(location)) {
                        WidgetStore.refreshing.remove(location);
                    }
                    // Marks the widget as refreshing, so the redraw that follows shows the
                    // spinner.
                    WidgetStore.setAddressId(appWidgetId, location);
                    WeatherUtils.refreshWidgets(context);

                    // An empty or unparsable key finds no address, so no service is started. For
                    // example, "" splits to [""] and fails to parse.
                    Address address = findAddress(context, location);
                    if (address != null) {
                        startRefreshService(context, address);
                    }
                }
            }
        }
    }

    /**
     * Expects a "lat,lng" key and returns the first saved address with that key. Returns null when
     * the key cannot be parsed or nothing matches.
     */
    public Address findAddress(Context context, String location) {
        try {
            List<Address> addresses = ApplicationModules.getAddressList(context);
            // A key such as "12.3456,78.9" splits into two numbers. A key without a comma throws
            // on the second index, and the method returns null.
            String[] latlng = location.split("\\,");
            double lat = Double.parseDouble(latlng[0]);
            double lng = Double.parseDouble(latlng[1]);
            for (int i = 0; i < addresses.size(); i++) {
                // An address without usable geometry is skipped rather than ending the search.
                try {
                    // keys round to four decimals: compare keys, not the exact coordinates
                    if (WeatherUtils.getLocationKey(addresses.get(i).getGeometry().getLocation().getLat(),
                            addresses.get(i).getGeometry().getLocation().getLng()).equals(WeatherUtils.getLocationKey(lat, lng))) {
                        return addresses.get(i);
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        return null;
    }
}
