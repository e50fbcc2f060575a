/*
 * Base class for the app's weather screens. It implements the network, error, unit-change and
 * clock listeners with empty handlers for subclasses to override, and adds shared helpers for unit
 * preferences and toasts. onCreate builds a WeatherPresenter around the fragment and registers it
 * with the temperature, distance and time-format settings, and onDestroy removes those three
 * registrations, so a subclass that overrides either method must call super. getContext is
 * replaced so that every helper and subclass gets its context from BaseActivity's current activity
 * instead of from the fragment's host.
 */
package com.hb.developer.weather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.activities.BaseActivity;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherListener;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.hb.developer.weather.forecast.weather.WeatherPresenter;
import com.hb.developer.weather.forecast.weather.listener.change.ClockTickListener;
import com.hb.developer.weather.forecast.weather.listener.error.WeatherErrorListener;
import com.hb.developer.weather.forecast.weather.listener.update.WeatherUpdateListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, WeatherListener,
        WeatherUpdateListener, WeatherErrorListener, ClockTickListener {
    public MainActivity mainActivity;
    private WeatherPresenter weatherPresenter;

    public BaseWeatherFragment() {
        // Read once at construction, so the field keeps whichever MainActivity instance existed at
        // that moment.
        this.mainActivity = MainActivity.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherPresenter = new WeatherPresenter(this);
        WeatherConfig.TemperatureUnit.addListener(this);
        WeatherConfig.DistanceUnit.addListener(this);
        WeatherConfig.TimeFormat.addListener(this);
    }

    @Override
    public void onDestroy() {
        WeatherConfig.TemperatureUnit.removeListener(this);
        WeatherConfig.DistanceUnit.removeListener(this);
        WeatherConfig.TimeFormat.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onWeatherReceived(RequestType requestType, String valueReceived, String cacheId) {

    }

    @Override
    public void onWeatherError(RequestType requestType, int statusCode, String message) {

    }

    @Override
    public Context getContext() {
        // Returns BaseActivity's current activity, which can differ from getActivity(). This is
        // the Context every helper below passes on.
        return BaseActivity.getCurrentActivity();
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onDistanceUnitChanged() {
    }

    @Override
    public void updateCurrentTime() {
    }

    @Override
    public void onTimeFormatChanged() {
    }

    /**
     * Each setting is stored as a string, and Boolean.parseBoolean gives true only for "true" in
     * any letter case, so a missing or null value reads as false.
     */
    public boolean isTimeFormat12H() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext()));
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of failing.
        Toast toast = Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG);
        toast.show();
    }
}
