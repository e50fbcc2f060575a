/*
 * Wraps the days. The list starts empty, so a forecast without daily data still gives a list.
 */
package com.hb.developer.weather.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {
    private ArrayList<DataDay> data = new ArrayList<>();

    public ArrayList<DataDay> getData() {
        return data;
    }
}
