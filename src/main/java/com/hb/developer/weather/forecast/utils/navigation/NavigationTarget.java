package com.hb.developer.weather.forecast.utils.navigation;

/**
 * Where a drawer row sends the radar screen (NavigationDrawerFragment2.ActionListener.onAction).
 */
public enum NavigationTarget {
    HOME,
    MANAGER_LOCATION,
    WEATHER_FORECAST
}
