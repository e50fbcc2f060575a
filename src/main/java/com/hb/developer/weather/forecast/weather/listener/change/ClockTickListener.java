package com.hb.developer.weather.forecast.weather.listener.change;

/**
 * A weather page's clock: called each minute (WeatherConfig.clockUpdater).
 */
public interface ClockTickListener {
    void updateCurrentTime();
}
