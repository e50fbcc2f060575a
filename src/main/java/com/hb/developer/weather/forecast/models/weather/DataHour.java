package com.hb.developer.weather.forecast.models.weather;

/**
 * One hour of the hourly forecast; the same fields as the current conditions.
 */
public class DataHour extends Currently {
}
