package com.hb.developer.weather.forecast.weather.listeners.error;

/**
 * An activity's distance unit callback (WeatherConfig.DistanceUnit).
 */
public interface DistanceUnitListener {
    void onDistanceSettingsChanged();
}
