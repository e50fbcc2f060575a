/*
 * Holds a minimum and maximum temperature pair as ints, both set by its only constructor.
 */
package com.hb.developer.weather.forecast.models.radar;

public class RadarModel {

    public int minTemperature = 0;
    public int maxTemperature = 0;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }

}
