package com.hb.developer.weather.forecast.activities;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherListener;

/**
 * Base of the weather screens (MainActivity, MyLocationActivity): tracks the activity in front,
 * routes the back key through handleBackPress / onCloseRequested, and passes the network results on
 * as onRequestSucceeded / onRequestFailed.
 */
public abstract class BaseActivity extends com.hb.developer.weather.forecast.base.BaseActivity
        implements WeatherListener, Response.ErrorListener {

    private static BaseActivity currentActivity;

    /**
     * The activity created or resumed last.
     */
    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentActivity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * The back key; by default a close request.
     */
    public void handleBackPress() {
        onCloseRequested();
    }

    /**
     * Closes the screen, as back does.
     */
    public void onCloseRequested() {
        super.onBackPressed();
    }

    @Override
    public void onWeatherReceived(RequestType requestType, String response, String callbackToken) {
        onRequestSucceeded(requestType, response, callbackToken);
    }

    @Override
    public void onWeatherError(RequestType requestType, int code, String message) {
        onRequestFailed(requestType, code, message);
    }

    public void onRequestSucceeded(RequestType type, String response, String callbackToken) {
    }

    public void onRequestFailed(RequestType type, int statusCode, String message) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
