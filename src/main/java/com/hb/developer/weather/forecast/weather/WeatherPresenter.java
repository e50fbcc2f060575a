package com.hb.developer.weather.forecast.weather;

import com.hb.developer.weather.forecast.fragments.BaseWeatherFragment;

/**
 * The presenter of a weather screen, bound to it for its lifetime.
 */
public class WeatherPresenter {
    private final BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
