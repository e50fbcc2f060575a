package com.hb.developer.weather.forecast.weather.listener.weather;

/**
 * A weather view's life cycle, as its screen goes through it.
 */
public interface WeatherListener {
    void onResume();

    void onPause();

    void onDestroy();
}
