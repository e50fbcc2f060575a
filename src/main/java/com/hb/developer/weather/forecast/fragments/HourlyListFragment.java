/*
 * Inflates the details list, builds one adapter from the hourly rows and place data in the
 * arguments plus the unit and clock settings read from the base fragment, and then adds the shared
 * bottom banner if one has been loaded.
 */
package com.hb.developer.weather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.HourlyForecastAdapter;
import com.hb.developer.weather.forecast.models.weather.DataHour;
import com.hb.developer.weather.forecast.utils.BannerUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;

import java.util.ArrayList;

/**
 * The hourly detail list of a place: one row per hour, from the KEY_HOURLY, KEY_TIMEZONE and
 * KEY_OFFSET arguments, with the bottom banner under it.
 */
public class HourlyListFragment extends BaseWeatherFragment {
    /**
     * Null until onCreateView has run, so a call to showBottomBanner before then adds nothing.
     */
    private LinearLayout bannerLayout;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_details, container, false);
        Bundle args = getArguments();
        // Needs the arguments bundle to be set before the view is created, with the list stored
        // under KEY_HOURLY.
        ArrayList<DataHour> hours = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        ListView listView = (ListView) rootView.findViewById(R.id.lv_details);
        // The Bundle's getInt gives 0 when KEY_OFFSET is absent.
        listView.setAdapter(new HourlyForecastAdapter(getActivity(), hours, args.getString("KEY_TIMEZONE"),
                args.getInt("KEY_OFFSET"), isFahrenheit(), isKmDistance(), isTimeFormat12H()));
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        showBottomBanner();
        return rootView;
    }

    public void showBottomBanner() {
        if (bannerLayout != null && WeatherConfig.bottomBanner != null)
            BannerUtils.addAdView(bannerLayout, WeatherConfig.bottomBanner);
    }
}
