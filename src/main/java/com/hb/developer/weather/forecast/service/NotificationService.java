/*
 * Keeps one weather notification in step with stored and fetched forecasts for a single place.
 * onHandleIntent hands each intent to updateWeather, which picks the place either from the saved
 * current-location object or from the first saved address. It then reads stored weather for those
 * coordinates and draws it through showNotification. When a fetch is needed, WeatherRequester
 * answers through onWeatherReceived or onWeatherError, which draw, store and release the latch
 * that updateWeather waits on. The fields address, weather and formattedAddress carry state
 * between these steps, so showNotification draws whatever weather was assigned last.
 */
package com.hb.developer.weather.forecast.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.Currently;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherListener;
import com.hb.developer.weather.forecast.network.WeatherRequester;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;

/**
 * IntentService that shows or clears the ongoing temperature notification, id 1122. It shows
 * stored weather first and fetches new data only when the stored copy is 15 minutes old or more.
 * Each intent waits for its fetch's answer, so the service does not stop before it and the next
 * intent does not change the address while the answer is handled.
 */
public class NotificationService extends IntentService implements Response.ErrorListener, WeatherListener {
    /**
     * Replaced on each updateWeather call; onWeatherReceived reads it again to know under which
     * coordinates to store the fetched forecast.
     */
    private Address address = new Address();
    /**
     * Set from storage in updateWeather or from the parsed response in onWeatherReceived, and read
     * by showNotification.
     */
    private WeatherEntity weather;
    /**
     * Place name shown under the temperature, taken from the address whose coordinates were used.
     */
    private String formattedAddress;
    // Counted down once the fetch has answered, on the main thread.
    private CountDownLatch answered;

    /**
     * The name passed to IntentService labels its worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on its worker thread one intent at a time, so the blocking wait
        // inside updateWeather holds back later intents but never the main thread.
        updateWeather();
    }

    public void updateWeather() {
        // When true the place is the saved current-location object, otherwise the first entry of
        // the saved address list.
        boolean autoGetCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // The anonymous TypeToken subclass captures the Address type so getObjectSPR can rebuild
        // the stored object.
        Type addressType = new TypeToken<Address>() {
        }.getType();
        // Cleared first so that an address left from an earlier intent is never reused when
        // neither source yields one.
        address = null;

        if (autoGetCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else {
            // A null or empty list leaves address null, which clears the notification below.
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() > 0)
                address = Preference.getAddressList(this).get(0);
        }

        if (address == null) {
            // clear notification when didn't get current location
            NotificationManagerCompat.from(this).cancel(1122);
        }

        // An address without geometry or location fails this check but passed the one above: the
        // notification is neither cleared nor redrawn, and nothing is fetched.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            // set address as formatted address of a location
            formattedAddress = address.getFormatted_address();

            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();

            // Get weather data from storage
            weather = ApplicationModules.getInstants().getWeatherData(this, lat, lon);
            // With nothing stored, no notification is drawn until a fetch answers.
            if (weather != null) {
                showNotification();

                // Weather data stored less than 15 minutes ago => no update needed
                if ((System.currentTimeMillis() - weather.getUpdatedTime()) < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    // 900000 ms is 15 minutes: data stored 10 minutes ago (600000 ms) ends here
                    // without a fetch, while data 20 minutes old (1200000 ms) is shown first and
                    // then refreshed.
                    return;
                }
            }

            // See update for weather data in server
            if (WeatherUtils.isNetworkAvailable(this)) {
                // The latch is made before the request starts, so a callback that arrives at once
                // counts down this latch and not an older or null one; with a count of 1, either
                // callback releases it.
                answered = new CountDownLatch(1);
                // This request type is what lets onWeatherReceived recognise the answer as meant
                // for the notification.
                WeatherRequester requester = new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, this);
                requester.getWeatherData(lat, lon, -1L);
                try {
                    // An interrupt ends the wait and the method returns without the answer;
                    // offline, no latch is made and nothing waits.
                    answered.await();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * The annotation marks this method as needing API 16, where Notification.Builder.build
     * appeared. Called from updateWeather and onWeatherReceived, it draws whatever the weather
     * field holds at that moment.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {
        // Remove notification when option uncheck
        if (!PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            // With the option off, any shown notification is removed even when fresh weather has
            // just arrived.
            NotificationManagerCompat.from(this).cancel(1122);

        } else if (weather != null) {
            // Rounded whole degrees; after the remapping below it serves only as the small icon
            // level, while the text keeps the signed value.
            int temp;
            String strTemperature;
            Currently currently = weather.getCurrently();
            // parseBoolean yields false for null or any text other than true, so Celsius is the
            // default.
            boolean isFahrenheitScale = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            if (isFahrenheitScale) {
                // The stored temperature is used as is for Fahrenheit and passed through toCelsius
                // otherwise, so it is held in Fahrenheit.
                temp = (int) Math.round(currently.getTemperature());
                strTemperature = temp + "\u00B0F (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

                // replace temperature for icon notification
                if (-130 <= temp && temp <= -1) {
                    // Negative readings move above the positive range, so each maps to its own
                    // icon level: -1 becomes 141, -5 becomes 145 and -130 becomes 270; readings
                    // below -130 stay negative.
                    temp = 140 - temp;
                }
            } else {
                temp = (int) Math.round(WeatherUtils.toCelsius(currently.getTemperature()));
                strTemperature = temp + "\u00B0C (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";

                // replace temperature for icon notification
                if (-60 <= temp && temp <= -1) {
                    // The same remapping with an offset of 60: -1 becomes 61, -5 becomes 65 and
                    // -60 becomes 120; readings below -60 stay negative.
                    temp = 60 - temp;
                }
            }

            // The custom layout is filled by the text and image calls further down, before build
            // turns it into the notification content.
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the notification opens MainActivity; FLAG_ACTIVITY_NEW_TASK is needed
            // because a service has no activity task of its own.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            Notification.Builder mBuilder = new Notification.Builder(this);
            if (isFahrenheitScale) {
                // The second argument is the icon level, the remapped temperature, which picks the
                // image within the drawable for that scale.
                mBuilder.setSmallIcon(R.drawable.temp_image_f, temp);
            } else {
                mBuilder.setSmallIcon(R.drawable.temp_image_c, temp);
            }
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setContent(remoteViews);
            mBuilder.setOngoing(true);

            // The time shown is when the notification was drawn, not when the weather was stored;
            // 24-hour by default, replaced by a 12-hour form with an AM/PM marker when that option
            // is set.
            String strTimeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            if (isTwelveHourFormat()) {
                strTimeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }

            remoteViews.setTextViewText(R.id.tv_temperature_second, strTemperature);
            remoteViews.setTextViewText(R.id.tv_address_second, formattedAddress);
            remoteViews.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getWeatherIcon(currently.getIcon()));
            // The same weather icon fills both the large and the small image view.
            remoteViews.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getWeatherIcon(currently.getIcon()));
            remoteViews.setTextViewText(R.id.tv_time_system, strTimeSystem);

            Notification notification = mBuilder.build();

            // Keep notification from being cleared
            notification.flags |= Notification.FLAG_NO_CLEAR;

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id 1122 replaces the earlier notification instead of adding
            // another.
            mNotificationManager.notify(1122, notification);
        }
    }

    public boolean isTwelveHourFormat() {
        // The option is stored as text, so only a stored value of true, in any letter case,
        // selects 12-hour time.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onWeatherReceived(RequestType type, String response, String tag) {
        // Any other request type skips drawing and saving but still reaches the countdown below.
        if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // A null result leaves the field null, so showNotification draws nothing new and the
            // earlier notification stays, or is removed if the option is off.
            weather = WeatherUtils.parseWeatherEntity(response);

            // Show notification
            showNotification();

            // Add data to storage: combine with address details
            if (weather != null) {
                // Stamped now so the next intent's 15-minute check measures from this fetch.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());

                    // Geometry and location were checked non-null in updateWeather before the
                    // fetch; the coordinates go to saveWeatherData as strings.
                    String lat = String.valueOf(address.getGeometry().getLocation().getLat());
                    String lon = String.valueOf(address.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstants().saveWeatherData(this, lat, lon, weather);
                }
            }
        }
        // Runs for every request type, so updateWeather is released even when the answer is not
        // for the notification.
        answered.countDown();
    }

    @Override
    public void onWeatherError(RequestType type, int errorType, String tag) {
        // An error releases the wait without touching the notification, which keeps any stored
        // weather drawn earlier.
        answered.countDown();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
