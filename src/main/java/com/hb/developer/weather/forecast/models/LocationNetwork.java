/*
 * Holds a place found by the network lookup. It has no setters and no constructor arguments, so
 * its fields keep null or 0 unless deserialization fills them.
 */
package com.hb.developer.weather.forecast.models;

import java.io.Serializable;

/**
 * The IP lookup's answer: city, country, latitude, longitude.
 */
public class LocationNetwork implements Serializable {
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
