package com.hb.developer.weather.forecast.weather.listener.error;

/**
 * Marks a weather page or lock screen page that shows weather.
 */
public interface WeatherErrorListener {
}
