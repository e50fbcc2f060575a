package com.hb.developer.weather.forecast.weather.listeners.update;

/**
 * An activity's temperature unit callback (WeatherConfig.TemperatureUnit).
 */
public interface TemperatureUnitListener {
    void onTemperatureSettingsChanged();
}
