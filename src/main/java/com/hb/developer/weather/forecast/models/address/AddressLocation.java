/*
 * Holds one geocoding result. The address text and geometry are read through getters only, while
 * the component list is a public field.
 */
package com.hb.developer.weather.forecast.models.address;

import com.hb.developer.weather.forecast.models.location.Geometry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One result of the geocode answer: formatted_address, geometry.location and address_components.
 */
public class AddressLocation implements Serializable {
    /**
     * Starts empty, so a result without components gives an empty list instead of null.
     */
    public ArrayList<Components> address_components = new ArrayList<>();
    private String formatted_address;
    private Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
