package com.hb.developer.weather.forecast.weather.listener.timeformat;

/**
 * A screen that shows the time: called when the 12/24 h setting changes (WeatherConfig.TimeFormat).
 */
public interface TimeFormatListener {
    void updateTime();
}
