/*
 * Holds a latitude and longitude pair that is set once in the constructor and only read
 * afterwards, for example by the weather lookups.
 */
package com.hb.developer.weather.forecast.models.location;

import java.io.Serializable;

public class Location implements Serializable {

    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
