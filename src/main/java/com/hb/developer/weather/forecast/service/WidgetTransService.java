/*
 * Keeps the translucent-style widget set filled with weather in the same way WidgetService does,
 * with its own requester, location finder and timer. A WIDGET_REFRESH start hands an address to
 * loadWeather, which reuses stored weather under 30 minutes old or requests an hourly forecast
 * tagged with the place key. onWeatherReceived stores a parsed forecast and redraws after a
 * second, while onWeatherError uses fetchKey to mark places with nothing stored in
 * WidgetStore.refreshing. A CURRENT_LOCATION_IP answer becomes a saved address whose weather is
 * loaded at once. A minute tick and a 30-minute handler message also redraw the widgets.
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
 * Serves as listener for its own WeatherRequester and callback for its own Handler; loadWeather
 * relies on onCreate having set context, fetcher and locationFinder.
 */
public class WidgetTransService extends Service implements Handler.Callback, WeatherListener {
    /**
     * Code of the periodic refresh message; pending messages are removed by this code.
     */
    private final int refreshWhat = 22;
    private WeatherRequester fetcher;
    // The place key of the last forecast asked for: WeatherRequester reports errors without it.
    private String fetchKey = "";
    private LocationFinder locationFinder;
    private Handler handler;
    /**
     * Holds the service itself once onCreate runs; helper calls and the delayed redraws use it.
     */
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationFinder = new LocationFinder(this);
        fetcher = new WeatherRequester(this);
        // 1800000 ms equals 30 minutes, so the first timed redraw comes half an hour after
        // creation.
        scheduleRefresh(1800000L);

        // register receiver to update system time
        try {
            // The system sends ACTION_TIME_TICK every minute only to receivers registered in code,
            // which keeps the widget clock current.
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
                    // With no address in the extras the value is null; the log line then throws
                    // and the catch skips the load.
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
        // Returns null, so the service cannot be bound and is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops the queued refresh message so no timed redraw outlives the service.
        cancelRefresh();

        // Unregister time tick receiver
        try {
            // Throws if the receiver never got registered in onCreate; that failure is ignored.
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
                // isScreenOn stays true if the power state cannot be read, so the load still goes
                // ahead.
                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // isInteractive is available from API 21; earlier releases use isScreenOn.
                        isScreenOn = powerManager.isInteractive();
                    } else {
                        isScreenOn = powerManager.isScreenOn();
                    }
                } catch (Exception ignored) {
                }

                // Screen off: this address is neither loaded nor redrawn.
                if (isScreenOn) {
                    // Auto detect current location
                    if (address.isCurrentAddress && address.getGeometry() == null) {
                        // A current-location entry lacking coordinates starts detection rather
                        // than a fetch; weather follows when a CURRENT_LOCATION_IP answer supplies
                        // coordinates.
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
                        // Read before the zero check below, which may discard it.
                        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, lat, lng);

                        // Either coordinate being exactly 0 skips reuse and fetch alike: lat 0
                        // with lng 32 does nothing.
                        if (lat != 0 && lng != 0) {
                            // Weather data stored less than 30 minutes ago => use stored data
                            if (weather != null && (System.currentTimeMillis() - weather.getUpdatedTime()) < 1800000L) {
                                // For example, weather saved 25 minutes ago (1500000 ms) is reused
                                // here, while weather saved 40 minutes ago is fetched again.
                                WidgetStore.clearAddress(WeatherUtils.getLocationKey(lat, lng));
                                // Posted on the main looper, so widgets redraw 1 s after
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
                                // The tag must be set before the request so the answer returns
                                // with this key.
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
            // fetchKey is set first because onWeatherError reads it, not its message argument; the
            // empty message is never used.
            onWeatherError(RequestType.WEATHER_REQUEST, -1, "");
        }
    }

    @Override
    public void onWeatherReceived(RequestType type, String response, String tag) {
        if (type.equals(RequestType.WEATHER_REQUEST)) {
            // A null parse skips storage and redraw, so the widgets stay as they were.
            WeatherEntity weather = WeatherUtils.parseWeatherEntity(response);

            if (weather != null) {
                // The timestamp makes the 30-minute check in loadWeather count from this fetch.
                weather.setUpdatedTime(System.currentTimeMillis());

                // Add data to storage
                if (tag != null) {
                    // With a null tag nothing is stored, yet clearAddress and the refreshing check
                    // below still receive it.
                    ApplicationModules.getInstants().saveWeatherData(context, tag, weather);
                }
                WidgetStore.clearAddress(tag);
                // Redraw waits one second after clearAddress, matching the reuse branch of
                // loadWeather.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // refresh widgets
                        WeatherUtils.refreshWidgets(context);
                    }
                }, 1000L);

                // A success removes the key that an earlier onWeatherError added for a place with
                // nothing stored.
                if (WidgetStore.refreshing.contains(tag)) {
                    WidgetStore.refreshing.remove(tag);
                }
            }
        } else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
            // Null on bad input. The try below then fails and, as a failed lookup, this ends here.
            LocationNetwork locationNetwork = parseLocation(response);

            Address currentAddress = new Address();
            // Flagged as current location; with geometry filled in below, loadWeather will fetch
            // rather than start detection again.
            currentAddress.isCurrentAddress = true;

            try {
                // City and country are joined by a comma, for example Paris,France.
                currentAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
                currentAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // Stored under KEY_OBJECT_ADDRESS, the key NotificationService also reads for the
                // current location.
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                // The fallback name is set on a local object that the return discards, so nothing
                // is saved or redrawn.
                currentAddress.setFormatted_address(getString(R.string.txt_advertisement));
                return;
            }
            // refresh widgets
            WeatherUtils.refreshWidgets(context);
            // The new address already has coordinates, so this call goes straight to the reuse or
            // fetch path.
            loadWeather(currentAddress);

        }
    }

    /**
     * Converts text to JsonObject and then to LocationNetwork; any exception is printed and null
     * is returned.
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
            // Read from fetchKey, since the message argument names no place.
            String tag = fetchKey;
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, tag);
            // Cached places keep their stored weather on screen; a key added below is removed
            // again after a later successful fetch.
            if (weather == null) {
                // Add to pending list if there's no cache data
                WidgetStore.refreshing.add(tag);
            }
            // Runs whether or not weather was stored, and the redraw after it is immediate.
            WidgetStore.clearAddress(tag);
            // refresh widgets
            WeatherUtils.refreshWidgets(context);
        }
    }

    /**
     * Redraws with the service's own context field instead of the broadcast's parameter.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logd("Refresh clock");
            WeatherUtils.refreshWidgets(WidgetTransService.this.context);
        }
    };

    /********************** Periodic refresh *****************************************************************************/
    public void scheduleRefresh(long delay) {
        if (handler == null) {
            // Made on first use on the calling thread's looper, the thread that ran onCreate, with
            // this service as its callback.
            handler = new Handler(this);
        }
        // Removing the queued refresh first keeps at most one refresh message pending, so repeated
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
                    // Schedules the next refresh 30 minutes on, a chain that ends when onDestroy
                    // calls cancelRefresh.
                    scheduleRefresh(1800000L);
                }
                break;
            }
            default:
                break;
        }
        // False lets Handler go on to its own handleMessage, which is empty for a plain Handler.
        return false;
    }
}
