/*
 * Serializable search hit holding an address name, a country name and coordinates, defaulting to
 * empty strings and zero.
 */
package com.hb.developer.weather.forecast.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;

}
