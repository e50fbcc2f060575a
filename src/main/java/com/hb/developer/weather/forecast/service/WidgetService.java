/*
 * Keeps home-screen widgets filled with weather and redraws them on a timer. onStartCommand passes
 * an address from the WIDGET_REFRESH extras to loadWeather, which reuses stored weather under 30
 * minutes old or asks WeatherRequester for an hourly forecast tagged with the place key. Answers
 * come back through onWeatherReceived, which stores and redraws, or onWeatherError, which reads
 * fetchKey and marks the place in WidgetStore.refreshing when nothing is stored. A
 * current-location answer builds, saves and loads a new address. Apart from fetches, widgets
 * redraw each minute through the time-tick receiver and every 30 minutes through a
 * self-rescheduling handler message.
 */
package com.hb.developer.weather.forecast.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.utils.LockScreenManager;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.LocationNetwork;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.models.location.Location;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.LocationFinder;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherListener;
import com.hb.developer.weather.forecast.network.WeatherRequester;
import com.hb.developer.weather.forecast.widgets.WidgetStore;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

/**
 * Listener for its own WeatherRequester and callback for its own refresh Handler; onCreate must
 * run before loadWeather, since it sets context, fetcher and locationFinder.
 */
public class WidgetService extends Service implements Handler.Callback, WeatherListener {
    /**
     * Message code for the periodic refresh; scheduleRefresh and cancelRefresh remove pending
     * messages by this code.
     */
    private final int refreshWhat = 22;
    private WeatherRequester fetcher;
    // The place key of the last forecast asked for: WeatherRequester reports errors without it.
    private String fetchKey = "";
    private LocationFinder locationFinder;
    private Handler handler;
    /**
     * Set to the service itself in onCreate; the helper calls and the delayed redraws all use it.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationFinder = new LocationFinder(this);
        fetcher = new WeatherRequester(this);
        // 1800000 ms is 30 minutes, so the first timed redraw comes half an hour after creation.
        scheduleRefresh(1800000L);

        // register receiver to update system time
        try {
            // ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in
            // code, which keeps the widget clock current.
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            DebugLog.logd("register ACTION_TIME_TICK");
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Receive address and auto request weather data
        if (intent != null && intent.getExtras() != null) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("WIDGET_REFRESH")) {
                    // A missing address gives null, the log line then throws, and the catch below
                    // skips the load.
                    Address address = (Address) bundle.getSerializable("ADDRESS_ENTITY");
                    DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
                    loadWeather(address);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: the service is only used through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the pending refresh message so no timed redraw runs after the service ends.
        cancelRefresh();

        // Unregister time tick receiver
        try {
            // Unregistering a receiver that was never registered throws; that case is ignored.
            unregisterReceiver(timeTickReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**************************** Refresh weather and widget ***********************************/
    public void loadWeather(Address address) {
        // Offline, a known place counts as a failed fetch; with a null address nothing happens.
        if (UtilsLib.isNetworkConnect(context)) {
            if (address != null) {
                DebugLog.logd("address_id: " + address.getFormatted_address());
                // Prevent cpu wake up
                boolean isScreenOn = true;
                // Starts true so that a failure to read the power state still lets the load go
                // ahead.
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // isInteractive exists from API 21; older versions use isScreenOn.
                        isScreenOn = powerManager.isInteractive();
                    } else {
                        isScreenOn = powerManager.isScreenOn();
                    }
                } catch (Exception ignored) {
                }

                // With the screen off, nothing is loaded or redrawn for this address.
                if (isScreenOn) {
                    // Auto detect current location
                    if (address.isCurrentAddress && address.getGeometry() == null) {
                        // A current-location entry without coordinates starts detection instead of
                        // a fetch; its weather loads once a CURRENT_LOCATION_IP answer supplies an
                        // address with coordinates.
                        locationFinder.detectLocation(context);
                        // Start location service when needed
                        if (LockScreenManager.getInstance().needsLocationService(context)) {
                            Intent intent = new Intent(context, LocationService.class);
                            context.startService(intent);
                        }
                    } else {
                        // weather data
                        double lat = address.getGeometry().getLocation().getLat();
                        double lng = address.getGeometry().getLocation().getLng();
                        // Looked up before the zero check below, which may discard it.
                        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, lat, lng);

                        // A coordinate of exactly 0 on either axis skips both reuse and fetch: a
                        // place on the equator, such as lat 0 and lng 32, does nothing.
                        if (lat != 0 && lng != 0) {
                            // Weather data stored less than 30 minutes ago => use stored data
                            if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime()) < 1800000L) {
                                // For example, data stored 25 minutes ago (1500000 ms) is reused
                                // here, while 40-minute-old data takes the fetch branch.
                                WidgetStore.clearAddress(WeatherUtils.getLocationKey(lat, lng));
                                // Runs on the main thread's looper. The redraw comes 1 s after
                                // clearAddress.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // refresh widgets
                                        WeatherUtils.refreshWidgets(context);
                                    }
                                }, 1000L);
                            } else {
                                // See update for weather data in server
                                fetchKey = WeatherUtils.getLocationKey(lat, lng);
                                // The tag is set before the request starts so the answer carries
                                // this key.
                                fetcher.setTag(fetchKey);
                                // onWeatherReceived gets this key back as its tag and onWeatherError
                                // reads it from fetchKey: the storage and widget key.
                                fetcher.getWeatherDataHourly(lat, lng, 0L);
                            }
                        }
                    }
                }
            }
        } else if (address != null && address.getGeometry() != null) {
            // offline: as a failed fetch, which ends the spinner Refresh showed
            fetchKey = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
            // The place key is set first because onWeatherError reads fetchKey, not its message
            // argument, so the empty message is never used.
            onWeatherError(RequestType.WEATHER_REQUEST, -1, "");
        }
    }

    @Override
    public void onWeatherReceived(RequestType type, String response, String tag) {
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // A null parse skips storing and redrawing, leaving the widgets as they were.
            WeatherEntity weather = WeatherUtils.parseWeatherEntity(response);

            if (weather != null) {
                // Stamped now so the 30-minute freshness check in loadWeather measures from this
                // fetch.
                weather.setUpdatedTime(System.currentTimeMillis());

                // Add data to storage
                if (tag != null) {
                    // A null tag skips storing, but clearAddress and the refreshing check below
                    // still run with it.
                    ApplicationModules.getInstants().saveWeatherData(context, tag, weather);
                }
                WidgetStore.clearAddress(tag);
                // Delayed one second after clearAddress, as in the reuse branch of loadWeather.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // refresh widgets
                        WeatherUtils.refreshWidgets(context);
                    }
                }, 1000L);

                // Success clears the key that onWeatherError may have added to refreshing.
                if (WidgetStore.refreshing.contains(tag)) {
                    WidgetStore.refreshing.remove(tag);
                }
            }
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            // Returns null on bad input. getCity then throws and, as a failed lookup, this ends
            // here.
            LocationNetwork locationNetwork = parseLocation(response);

            // Marked as current location; because geometry is set below, loadWeather takes the
            // coordinate path instead of starting detection again.
            Address currentAddress = new Address();
            currentAddress.isCurrentAddress = true;

            try {
                // The saved name joins city and country with a comma, for example Paris,France.
                currentAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                currentAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // Saved under KEY_OBJECT_ADDRESS, the same key NotificationService reads when
                // current location is chosen.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // The fallback name lands only on this local object and is dropped by the return,
                // so nothing is saved or redrawn.
                currentAddress.setFormatted_address(getString(R.string.txt_advertisement));
                return;
            }
            // refresh widgets
            WeatherUtils.refreshWidgets(context);
            // Loads weather for the new place; with coordinates set, this call does not loop back
            // into detection.
            loadWeather(currentAddress);

        }
    }

    /**
     * Parses in two steps, text to JsonObject and then to LocationNetwork; any exception on the
     * way is printed and yields null.
     */
    private LocationNetwork parseLocation(String response) {
        LocationNetwork locationNetwork = null;
        try {
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(response, JsonObject.class);
            Type locationType = new TypeToken<LocationNetwork>() {
            }.getType();
            locationNetwork = gson.fromJson(json, locationType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locationNetwork;
    }

    @Override
    public void onWeatherError(RequestType type, int errorType, String message) {
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // The key comes from fetchKey because the message argument carries no place.
            String tag = fetchKey;
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, tag);
            // Places with stored weather keep showing it; a key marked here is removed by
            // onWeatherReceived on a later success.
            if (weather == null) {
                // Add to pending list if there's no cache data
                WidgetStore.refreshing.add(tag);
            }
            // Runs whether or not anything was stored, and the redraw that follows is immediate,
            // with no delay.
            WidgetStore.clearAddress(tag);
            // refresh widgets
            WeatherUtils.refreshWidgets(context);
        }
    }

    /**
     * Redraws with the service's context field rather than the broadcast's context parameter.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            WeatherUtils.refreshWidgets(WidgetService.this.context);
        }
    };

    /********************** Periodic refresh *****************************************************************************/
    public void scheduleRefresh(long delay) {
        if (handler == null) {
            // Created on first use on the thread calling scheduleRefresh, here the one running
            // onCreate, with this service as its callback.
            handler = new Handler(this);
        }
        // Removing any pending refresh first keeps at most one refresh message queued, so repeated
        // calls only move the next refresh.
        handler.removeMessages(refreshWhat);
        Message message = new Message();
        message.what = refreshWhat;
        handler.sendMessageDelayed(message, delay);
    }

    public void cancelRefresh() {
        if (handler != null) {
            handler.removeMessages(refreshWhat);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case refreshWhat: {
                // refresh widgets and schedule the next refresh
                WeatherUtils.refreshWidgets(context);
                if (context != null) {
                    // Reschedules itself every 30 minutes until cancelRefresh runs in onDestroy.
                    scheduleRefresh(1800000L);
                }
                break;
            }
            default:
                break;
        }
        // Returning false lets Handler fall back to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
