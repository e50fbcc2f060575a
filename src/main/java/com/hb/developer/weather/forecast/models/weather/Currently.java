/*
 * Holds one data point of the forecast, with no setters. The current conditions use it directly,
 * and the hourly and daily entries extend it. It is Serializable, so lists of its subclasses can
 * be passed in a Bundle, as the hourly list does.
 */
package com.hb.developer.weather.forecast.models.weather;

import java.io.Serializable;

/**
 * One data point of the forecast: time in seconds, temperatures in °F, wind in mph, precipitation in
 * inches, pressure in hPa, humidity, cloud cover and precipitation chance as fractions.
 */
public class Currently implements Serializable {
    /**
     * Seconds, so multiply by 1000 before using it with millisecond clocks.
     */
    private long time;
    /**
     * Goes through WeatherUtils.getSummaryText before it is put into shared text.
     */
    private String summary;
    /**
     * The key WeatherUtils.getWeatherIcon uses to pick the lock screen background.
     */
    private String icon;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;
    /**
     * Stored in °F. When the share action uses Celsius, 68.4 °F becomes about 20.2 °C and is
     * rounded to 20.
     */
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private int windBearing;
    private double cloudCover;
    private int uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
