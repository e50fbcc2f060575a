package com.hb.developer.weather.forecast.weather.listener.update;

/**
 * A weather page's unit callbacks (WeatherConfig): temperature unit, distance and speed units, time
 * format.
 */
public interface WeatherUpdateListener {
    void onTemperatureUnitChanged();

    void onDistanceUnitChanged();

    void onTimeFormatChanged();
}
