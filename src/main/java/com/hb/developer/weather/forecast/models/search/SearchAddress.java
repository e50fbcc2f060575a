/*
 * Serializable search result: a key string and a list of SearchAddressEntity entries, null until
 * assigned.
 */
package com.hb.developer.weather.forecast.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
