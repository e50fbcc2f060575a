/*
 * Serializable address record. It holds a formatted address and a Geometry behind accessors, an
 * int id, and public country, city and current-address fields. The two-argument constructor sets
 * only the formatted text and the ad-view flag, so geometry stays null and id stays 0.
 */
package com.hb.developer.weather.forecast.models.location;

import java.io.Serializable;

public class Address implements Serializable {

    private String formatted_address;
    private Geometry geometry;

    private int id;
    /**
     * Starts false; only the two-argument constructor or setAdView changes it.
     */
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;
    public String country = "";
    public String city = "";

    public Address() {
    }

    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }


}
