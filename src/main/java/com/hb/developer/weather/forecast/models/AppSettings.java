/*
 * Holds two unit choices as strings: temperature defaults to "C" and wind speed to "Kmh", and the
 * two-argument constructor replaces both.
 */
package com.hb.developer.weather.forecast.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
