/*
 * Fetches forecast data for a coordinate pair through the proxy URLs from ApiUrls and reports the
 * reply text or error -101 to a WeatherListener. The main and hourly requests each have their own
 * loading flag, timeout task and Handler, so one of each may be in flight at once. A second
 * request of the same kind is refused with an error. getWeatherData and getWeatherDataHourly skip
 * the network when the last update is recent enough. Each request is tagged with GET_WEATHER_DATA
 * plus its request type, so its timeout can cancel it after 10 seconds.
 */
package com.hb.developer.weather.forecast.network;

import android.os.Handler;
import android.util.Log;

import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;

public class WeatherRequester {

    private Handler handler;
    private Handler hourlyHandler;

    private WeatherListener listener;
    /**
     * Set by the two-argument constructor; it names the main request in replies, errors and the
     * queue tag, while the hourly type stays fixed.
     */
    private RequestType requestType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyRequestType = RequestType.WEATHER_REQUEST_HOURLY;
    /**
     * Gate flags: each is set when its request is sent and cleared by that request's reply, its
     * timeout, or setLoading for the main one.
     */
    private boolean loading = false;
    private boolean hourlyLoading = false;
    /**
     * Passed back as the callback token with a successful main reply, so the caller can recognise
     * which request answered.
     */
    private String tag = "";

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the reply already arrived and cleared loading.
            if (loading) {
                DebugLog.loge("Cancel get weather data");
                loading = false;
                // Uses the same tag the request was queued with, so only this kind of request is
                // cancelled.
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + requestType.toString());
                if (listener != null) {
                    listener.onWeatherError(requestType, -101, "");
                }
            }
        }
    };

    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (hourlyLoading) {
                DebugLog.loge("Cancel get weather data hourly");
                hourlyLoading = false;
                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyRequestType.toString());
                if (listener != null) {
                    listener.onWeatherError(hourlyRequestType, -101, "");
                }
            }
        }
    };

    public WeatherRequester(WeatherListener listener) {
        this.listener = listener;
    }

    public WeatherRequester(RequestType requestType, WeatherListener listener) {
        this.listener = listener;
        this.requestType = requestType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Lets a caller clear the main gate directly, so a new request can go out without waiting for
     * the reply or the timeout.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void getWeatherData(double latitude, double longitude, long updatedTime) {
        DebugLog.loge("getWeatherData");
        // Throttle: a positive updatedTime less than 15 minutes (900000 ms) old makes no request
        // and reports error -101. For example, an update 10 minutes ago (600000 ms) returns early,
        // while one 20 minutes ago fetches. A zero or negative updatedTime always fetches.
        if (updatedTime > 0 && (System.currentTimeMillis() - updatedTime) < 15 * 60 * 1000) {
            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: " + "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
        } else {
            requestWeather(latitude, longitude);
        }
    }

    public void getWeatherDataHourly(double latitude, double longitude, long updatedTime) {
        // Same throttle as getWeatherData but with a 30-minute (1800000 ms) window; e.g. an update
        // 20 minutes old returns early here.
        if (updatedTime > 0 && (System.currentTimeMillis() - updatedTime) < 30 * 60 * 1000) {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: " +
                    "\nCurrent Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
                    + "\nUpdated Time: " + WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
        } else {
            requestWeather(latitude, longitude);
        }
    }

    private void requestWeather(double latitude, double longitude) {

        // Only one main request runs at a time: a call made while one is pending gets an immediate
        // error -101 rather than being queued.
        if (loading) {
            if (listener != null) {
                listener.onWeatherError(requestType, -101, "");
            }
        } else {
            // Set before sending, so the timeout task and later calls see the request as pending.
            loading = true;
            String urlEndpoint = ApiUrls.buildForecastUrl(latitude, longitude);
            NetworkRequests networkRequests = new NetworkRequests();
            networkRequests.getWeatherRequest(urlEndpoint, "GET_WEATHER_DATA" + requestType.toString(), true, new ResponseCallback() {
                @Override
                public void onResponse(boolean statusSuccess, Object data) {
                    loading = false;

                    if (statusSuccess) {
                        String response = String.valueOf(data);
                        // A reply is accepted only if its text contains both timezone and hourly;
                        // any other text is reported as error -101.
                        if (response != null && !response.isEmpty() && response.contains("timezone")
                                && response.contains("hourly")) {
                            if (listener != null) {
                                listener.onWeatherReceived(requestType, response, tag);
                            }
                        } else {
                            if (listener != null) {
                                listener.onWeatherError(requestType, -101, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onWeatherError(requestType, -101, "");
                        }
                    }

                }
            });


            // Created lazily on the first request, so it binds to the Looper of the thread making
            // that call, and the timeout runs there.
            if (handler == null) {
                handler = new Handler();
            }
            // Removing the old timeout first restarts the 10-second wait from this send.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 10000);
        }


    }

    public void requestWeatherHourly(double latitude, double longitude, long time) {

        // Hourly requests have their own gate, so one can run alongside a main request.
        if (hourlyLoading) {
            if (listener != null) {
                listener.onWeatherError(hourlyRequestType, -101, "");
            }
        } else {
            hourlyLoading = true;
            String urlEndpoint = ApiUrls.buildHourlyForecastUrl(latitude, longitude, time);
            NetworkRequests networkRequests = new NetworkRequests();
            networkRequests.getWeatherRequest(urlEndpoint, "GET_WEATHER_DATA" + hourlyRequestType.toString(), true, new ResponseCallback() {
                @Override
                public void onResponse(boolean statusSuccess, Object data) {
                    hourlyLoading = false;

                    if (statusSuccess) {
                        String response = String.valueOf(data);
                        if (response != null && !response.isEmpty() && response.contains("timezone")
                                && response.contains("hourly")) {
                            if (listener != null) {
                                // The requested time is returned as the callback token, so the
                                // caller can match the reply to the time it asked for.
                                listener.onWeatherReceived(hourlyRequestType, response, String.valueOf(time));
                            }
                        } else {
                            if (listener != null) {
                                listener.onWeatherError(hourlyRequestType, -101, "");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onWeatherError(hourlyRequestType, -101, "");
                        }
                    }

                }
            });


            // A separate handler and timeout task keep the hourly wait independent of the main
            // one.
            if (hourlyHandler == null) {
                hourlyHandler = new Handler();
            }
            hourlyHandler.removeCallbacks(hourlyTimeoutTask);
            hourlyHandler.postDelayed(hourlyTimeoutTask, 10000);
        }


    }

}
