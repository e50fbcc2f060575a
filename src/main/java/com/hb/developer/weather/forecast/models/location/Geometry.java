/*
 * Wraps one Location. Callers reach it through getGeometry().getLocation() and check each step for
 * null.
 */
package com.hb.developer.weather.forecast.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {

    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
