/*
 * Finds the device's location with an IP lookup, first fetching and storing the lookup's API key
 * when none is saved. detectLocation either starts requestApiKey or sends the lookup with the
 * stored key; a successful key reply saves the key and calls detectLocation again. Each request
 * arms a 10-second timeout on the Handler, and each reply removes both timeouts. A timeout that
 * fires while its ready flag is still false cancels its tagged requests and reports error -101.
 * Results reach the WeatherListener given to the constructor.
 */
package com.hb.developer.weather.forecast.network;

import android.content.Context;
import android.os.Handler;

import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFinder {

    /**
     * Static, so every instance shares the same 10000 ms limit for both the key request and the
     * lookup request.
     */
    private static int timeoutMs = 10000;

    private WeatherListener listener;
    /**
     * True while a key request is outstanding, which stops detectLocation from starting a second
     * one; the key reply and the key timeout clear it.
     */
    private boolean apiKeyRequested = false;
    private RequestType locationType = RequestType.CURRENT_LOCATION_IP;
    /**
     * volatile so that writes from the reply callbacks and timeout tasks are visible to any thread
     * reading isLocating.
     */
    private volatile boolean locating = false;
    /**
     * The ready flags start true and drop to false only while their request is pending; each
     * timeout task acts only when its own flag is still false.
     */
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkReady = true;
    private Handler handler;

    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Skipped when the reply has already arrived, because the reply sets networkReady back
            // to true.
            if (!networkReady) {
                DebugLog.loge("Cancel get location from network");
                locating = false;
                // The tag matches the one detectLocation gives the lookup request, so only that
                // request is cancelled.
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                if (listener != null) {
                    listener.onWeatherError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };

    Runnable apiKeyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!apiKeyReady) {
                DebugLog.loge("Cancel get API key");
                locating = false;
                apiKeyRequested = false;
                // Clearing apiKeyRequested lets a later detectLocation try for a key again.
                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                if (listener != null) {
                    listener.onWeatherError(locationType, -101, "Detect current location failed.");
                }
            }
        }
    };


    public LocationFinder(WeatherListener listener) {
        this.listener = listener;
        // A no-argument Handler binds to the Looper of the constructing thread, so the finder must
        // be built on a thread that has one, and the timeouts run on that thread.
        handler = new Handler();
    }

    public boolean isLocating() {
        return locating;
    }

    public void detectLocation(final Context context) {
        if (context != null) {
            String apiKeyFindLocation = PreferenceHelper.getApiKeyFindLocation(context);
            // A key request goes out only when no key is stored and none is pending; otherwise the
            // lookup is sent with whatever key is stored.
            if (apiKeyFindLocation.isEmpty() && !apiKeyRequested) {
                requestApiKey(context);
            } else {
                DebugLog.logd("getAddressFromNetwork");
                String locationUrl = ApiUrls.buildIpFindUrl(apiKeyFindLocation);
                // Marks the lookup as pending before sending, so the timeout task can tell whether
                // the reply has come.
                networkReady = false;
                locating = true;
                NetworkRequests request = new NetworkRequests();
                request.getWeatherRequestWithContext(context, locationUrl, "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean statusSuccess, Object data) {
                        locating = false;
                        networkReady = true;
                        // Both timeouts are removed because this reply ends whichever wait is
                        // armed.
                        handler.removeCallbacks(networkTimeoutTask);
                        handler.removeCallbacks(apiKeyTimeoutTask);

                        if (statusSuccess) {
                            DebugLog.logd("response: " + data);
                            // A reply counts as a location only if its text is non-empty and
                            // contains country_code; anything else is reported as error -101.
                            if (data != null && !String.valueOf(data).isEmpty() && String.valueOf(data).contains("country_code")) {
                                listener.onWeatherReceived(locationType, String.valueOf(data), "");
                            } else {
                                if (listener != null) {
                                    listener.onWeatherError(locationType, -101, "Detect current location failed.");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onWeatherError(locationType, -101, "Detect current location failed.");
                            }
                        }

                    }
                });

                try {
                    // Any earlier timeout is removed first, so only one 10-second wait is armed at
                    // a time, measured from this send.
                    handler.removeCallbacks(networkTimeoutTask);
                    handler.removeCallbacks(apiKeyTimeoutTask);
                    handler.postDelayed(networkTimeoutTask, timeoutMs);
                } catch (Exception e) {

                }

            }
        }
    }

    private void requestApiKey(final Context context) {
        // The flags are set before sending, so a second detectLocation call or the timeout task
        // sees the key request as pending.
        apiKeyRequested = true;
        apiKeyReady = false;
        locating = true;
        String urlEndpoint = ApiUrls.buildApiKeyUrl();
        NetworkRequests networkRequests = new NetworkRequests();
        networkRequests.getWeatherRequest(urlEndpoint, "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
            @Override
            public void onResponse(boolean statusSuccess, Object data) {
                apiKeyReady = true;
                apiKeyRequested = false;
                handler.removeCallbacks(networkTimeoutTask);
                handler.removeCallbacks(apiKeyTimeoutTask);

                if (statusSuccess) {
                    String apiKey = String.valueOf(data);
                    DebugLog.logd("apiKey received");
                    // Text that is empty or contains com.android.volley or Exception is treated as
                    // a failed reply rather than a key.
                    if (!apiKey.isEmpty() && !apiKey.contains("com.android.volley") && !apiKey.contains("Exception")) {
                        // The key is written only when it differs from the stored one.
                        if (!apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context))) {
                            PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                        }
                        // Calling detectLocation again now finds a stored key and goes on to the
                        // lookup; locating stays true through this handoff.
                        detectLocation(context);
                    } else {
                        if (listener != null) {
                            locating = false;
                            listener.onWeatherError(locationType, -101, "Detect current location failed.");
                        }
                    }
                } else {
                    locating = false;
                    if (listener != null) {
                        listener.onWeatherError(locationType, -101, "Detect current location failed.");
                    }
                }

            }
        });
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            // This arms the key timeout in place of any lookup timeout, so a key request that
            // hangs past 10 seconds is cancelled and reported.
            handler.postDelayed(apiKeyTimeoutTask, timeoutMs);
        } catch (Exception e) {

        }
    }
}
