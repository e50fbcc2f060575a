/*
 * Builds Volley GET requests that return the body as a UTF-8 string and hands them to the
 * application's shared request queue under a tag. Four entry points share one pattern: build a
 * StringRequest with success and error listeners, override parseNetworkResponse, turn off response
 * caching, optionally cancel earlier requests with the same tag, then enqueue. They differ in what
 * reaches the caller: either a ResponseCallback flag with processed text or the error, or a
 * WeatherListener call carrying the request type, a tag, and a numeric status on failure. Results
 * arrive later through Volley's delivery, never as return values.
 */
package com.hb.developer.weather.forecast.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Holds no state, so one instance can issue any number of requests; every result goes to the
 * listener or callback passed with that call.
 */
public class NetworkRequests {

    /**
     * On success the callback receives the output of WeatherUtils.processResponse, with null
     * replaced by an empty string so the callback never gets null text on that path.
     */
    public void getWeatherRequest(final String url, final String tagUrl,
                                  final boolean isCancelBefore, final ResponseCallback callback) {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String responseWeather = WeatherUtils.processResponse(response);
                DebugLog.logd("response: " + responseWeather);
                if (callback != null)
                    callback.onResponse(true, responseWeather == null ? "" : responseWeather);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                if (callback != null)
                    callback.onResponse(true, error);
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> resObj = null;

                try {
                    resObj = Response.success(new String(response.data,
                            "UTF-8"), HttpHeaderParser
                            .parseCacheHeaders(response));
                } catch (Exception e) {

                }

                return resObj;
            }

        };

        int socketTimeout = 5000;// 5 seconds
        // A 5000 ms initial timeout with zero retries and a 0 backoff multiplier gives exactly one
        // attempt: a server silent for 5 s ends in a TimeoutError with no second try.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                0.0F);

        strReq.setRetryPolicy(policy);

        // Volley neither stores this response nor serves it from its cache, so each call goes to
        // the network.
        strReq.setShouldCache(false);

        // If getting or using the queue throws, the exception is swallowed and the request is
        // never sent, so neither listener runs.
        try {
            // Cancelling by tag before enqueueing drops any still-pending request with the same
            // tag, and Volley delivers nothing to a cancelled request's listeners, so only the
            // newest call reports back.
            if (isCancelBefore)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tagUrl);
            BaseApplication.getInstance().addToRequestQueue(strReq, tagUrl);
        } catch (Exception e) {
        }

        // Logged right after enqueueing, so the time marks when the request was queued, not when
        // it finished.
        DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
    }

    /**
     * Same request setup as getWeatherRequest, but results go to a WeatherListener with
     * requestType echoed back and an empty tag; the processed response is passed on unchanged, so
     * it may be null.
     */
    public void getWeatherRequestWithCallback(final String url, final String tagUrl,
                                  final boolean isCancelBefore, final WeatherListener listener, final RequestType requestType) {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String responseWeather = WeatherUtils.processResponse(response);
                DebugLog.logd("response: " + responseWeather);
                if (listener != null)
                    listener.onWeatherReceived(requestType, responseWeather, "");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",error.toString());
                if (listener != null) {

                    // Each VolleyError subclass maps to its own status code, all with the same
                    // message; NoConnectionError is tested before NetworkError because it is a
                    // NetworkError subclass and would otherwise be reported as 102.
                    if (error instanceof TimeoutError) {
                        listener.onWeatherError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onWeatherError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onWeatherError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onWeatherError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onWeatherError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onWeatherError(requestType, 103, "Network Error");
                    }
                }
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> resObj = null;

                try {
                    resObj = Response.success(new String(response.data,
                            "UTF-8"), HttpHeaderParser
                            .parseCacheHeaders(response));
                } catch (Exception e) {

                }

                return resObj;
            }

        };

        int socketTimeout = 5000;// 5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                0.0F);

        strReq.setRetryPolicy(policy);

        strReq.setShouldCache(false);

        try {
            if (isCancelBefore)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tagUrl);
            BaseApplication.getInstance().addToRequestQueue(strReq, tagUrl);
        } catch (Exception e) {
        }
    }

    /**
     * Identical to getWeatherRequestWithCallback except that the caller's tag is passed back on
     * success, so a listener receiving several replies can tell them apart, and the enqueue time
     * is logged only when queueing did not throw.
     */
    public void getWeatherRequestWithTag(final String url, final String tagUrl,
                                            final boolean isCancelBefore, final WeatherListener listener,
                                         final RequestType requestType, final String tag) {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String responseWeather = WeatherUtils.processResponse(response);
                DebugLog.logd("response: " + responseWeather);
                if (listener != null)
                    listener.onWeatherReceived(requestType, responseWeather, tag);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",error.toString());
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                if (listener != null) {

                    if (error instanceof TimeoutError) {
                        listener.onWeatherError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onWeatherError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onWeatherError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onWeatherError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onWeatherError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onWeatherError(requestType, 103, "Network Error");
                    }
                }
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> resObj = null;

                try {
                    resObj = Response.success(new String(response.data,
                            "UTF-8"), HttpHeaderParser
                            .parseCacheHeaders(response));
                } catch (Exception e) {

                }

                return resObj;
            }

        };

        int socketTimeout = 5000;// 5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                0.0F);

        strReq.setRetryPolicy(policy);

        strReq.setShouldCache(false);

        try {
            if (isCancelBefore)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tagUrl);
            BaseApplication.getInstance().addToRequestQueue(strReq, tagUrl);

            DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other three, the body reaches the callback unprocessed, a failure reports false
     * with the error's text, and no retry policy is set, so Volley's default timeout and retry
     * count apply.
     */
    public void getWeatherRequestWithContext(final Context context, final String url, final String tagUrl,
                                  final boolean isCancelBefore, final ResponseCallback callback) {

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (callback != null)
                    callback.onResponse(true, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (callback != null)
                    callback.onResponse(false, String.valueOf(error));
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> resObj = null;

                try {
                    resObj = Response.success(new String(response.data,
                            "UTF-8"), HttpHeaderParser
                            .parseCacheHeaders(response));
                } catch (Exception e) {

                }

                return resObj;
            }

        };

        strReq.setShouldCache(false);

        try {
            if (isCancelBefore)
                BaseApplication.getInstance().getRequestQueue().cancelAll(tagUrl);
            BaseApplication.getInstance().addToRequestQueue(strReq, tagUrl);
        } catch (Exception e) {
        }
    }
}
