/*
 * Handles a scheduled alarm by posting notification 1100 with the current temperature and summary
 * for one saved place. Work happens only when the intent carries HOUR_OF_DAY and that hour matches
 * the clock within the hour's first five minutes. loadWeather picks the place, keeps it in the
 * address field and the cached reading in weatherData, and posts from that cache. When a refresh
 * is needed, it asks WeatherRequester with this service as the listener. The listener callbacks
 * then reuse those two fields, repost the notification, save the new reading, and release the
 * latch that loadWeather waits on.
 */
package com.hb.developer.weather.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.Currently;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherListener;
import com.hb.developer.weather.forecast.network.WeatherRequester;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;

/**
 * Runs on the IntentService worker thread. It posts the weather notification for a scheduled hour,
 * shows cached data first and refreshes it when the cache is older than 15 minutes. The service
 * stops when onHandleIntent returns, so onHandleIntent waits for the refresh's answer.
 */
public class AlarmService extends IntentService implements Response.ErrorListener,
        WeatherListener {

    /**
     * Replaced at the start of every loadWeather, before any callback can read it.
     */
    private Address address = new Address();
    /**
     * Notification title, set from the chosen address before the first showNotification call.
     */
    private String addressName;
    private WeatherEntity weatherData;
    // Counted down once the refresh has answered, on the main thread.
    private CountDownLatch answered;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("HOUR_OF_DAY"))
            return;

        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // Hour and minute come from formatting the current time with the HH and mm patterns and
        // parsing the result, giving 0–23 and 0–59.
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinutes);

        // Example: an alarm for hour 7 that runs at 07:03 loads weather; delivered at 07:06 or
        // 08:01, the intent is ignored.
        if (hour == currentHour && currentMinutes <= 5) {
            loadWeather();
        }
    }

    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String info;

        // With no weather data nothing is posted, and any earlier notification stays as it was.
        if (weatherData != null) {
            Currently currently = weatherData.getCurrently();
            // Temperature is shown in Celsius by default; only the preference string "true" (in
            // any case) switches to the raw value with °F, so 71.6 shows as 72°F.
            info = Math.round(WeatherUtils.toCelsius(currently.getTemperature()))
                    + "°C (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey(
                    "KEY_FAHRENHEIT_TEMPERATURE", this)))
                info = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

            // FLAG_UPDATE_CURRENT keeps valid the same PendingIntent (request code 0) that the ongoing
            // notification of NotificationService holds.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            int icon = WeatherUtils.getWeatherIcon(currently.getIcon());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(addressName)
                    .setContentText(info)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            notification = builder.build();
            // The fixed id 1100 makes each post replace the previous one and lets loadWeather
            // remove it with the same id.
            notificationManager.notify(1100, notification);
        }
    }

    private void loadWeather() {
        boolean isUseCurrentLocation = PreferenceHelper
                .getBooleanSPR("KEY_CURRENT_LOCATION", this);

        Type type = new TypeToken<Address>() {
        }.getType();
        // Reset so that a place found for an earlier intent cannot be reused when the lookup below
        // finds nothing.
        address = null;
        // With current location on, the stored address object is used; otherwise the first entry
        // of the saved address list, if there is one.
        if (isUseCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
        }else{
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0){
                address = Preference.getAddressList(this).get(0);
            }
        }

        // With no usable place, the last weather notification is removed.
        if (address == null) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1100);
        }

        // A place without geometry or location neither cancels nor updates the notification.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null){

            addressName = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();

            // The cached reading is posted first, so the notification appears even when offline;
            // showNotification does nothing if nothing is cached.
            weatherData = ApplicationModules.getInstants()
                    .getWeatherData(this, lat, lng);
            // use stored data on database
            showNotification();

            // 900000 ms is 15 × 60 × 1000: a reading updated 10 minutes ago (600000 ms) ends the
            // work here, while one 20 minutes old goes on to a refresh.
            if (weatherData != null && (System.currentTimeMillis()
                    - weatherData.getUpdatedTime() < 900000L)) {
                DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(
                        weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                return;
            }

            // When offline, the cached notification stays and no latch is created.
            if (WeatherUtils.isNetworkAvailable(this)) {
                // The latch is created before the request starts so that even a fast callback
                // finds it; an interrupt ends the wait early.
                answered = new CountDownLatch(1);
                WeatherRequester weatherRequester = new WeatherRequester(
                        RequestType.NOTIFI_WEATHER, this);
                weatherRequester
                        .getWeatherData(lat, lng, 0);
                try {
                    answered.await();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onWeatherReceived(RequestType requestType, String response, String tag) {
        if (requestType
                .equals(RequestType.NOTIFI_WEATHER)) {
            // The notification is reposted from the parsed reply; if parsing gives null,
            // showNotification posts nothing and nothing is saved.
            weatherData = WeatherUtils.parseWeatherEntity(response);
            showNotification();
            if (weatherData != null) {
                // Stamping the arrival time lets alarms within the next 900000 ms reuse this
                // reading instead of refreshing.
                weatherData
                        .setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(address.getGeometry().getLocation().getLng());

                    // cache data weather
                    ApplicationModules.getInstants()
                            .saveWeatherData(this, lat, lng,
                                    weatherData);

                }
            }
        }
        // Counted down last so the worker thread resumes only after the reading is saved; this
        // happens for every request type.
        answered.countDown();
    }

    @Override
    public void onWeatherError(RequestType requestType, int status,
                               String message) {
        // An error only releases the wait, so the notification keeps showing cached data if there
        // was any.
        answered.countDown();
    }
}
