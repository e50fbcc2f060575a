/*
 * Builds one place's daily detail list from the fragment's arguments and adds the bottom banner.
 * onCreateView inflates the layout and reads the serialized list of days, the timezone and the
 * offset. It passes them to WeatherDetailsAdapter along with the unit flag from the base fragment.
 * It then keeps the banner container and calls showBottomBanner.
 */
package com.hb.developer.weather.forecast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.WeatherDetailsAdapter;
import com.hb.developer.weather.forecast.models.weather.DataDay;
import com.hb.developer.weather.forecast.utils.BannerUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;

import java.util.ArrayList;

/**
 * The daily detail list of a place: one row per day, from the KEY_DAY, KEY_TIMEZONE and
 * KEY_OFFSET arguments, with the bottom banner under it.
 */
public class DailyListFragment extends BaseWeatherFragment {
    private LinearLayout bannerLayout;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_details, container, false);
        Bundle args = getArguments();
        // Arguments are required, and KEY_DAY must have been put as an ArrayList of DataDay; the
        // cast is unchecked because getSerializable returns a plain Serializable.
        ArrayList<DataDay> days = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        ListView listView = (ListView) rootView.findViewById(R.id.lv_details);
        // A missing KEY_OFFSET reads as 0.
        listView.setAdapter(new WeatherDetailsAdapter(getActivity(), days, args.getString("KEY_TIMEZONE"),
                args.getInt("KEY_OFFSET"), isFahrenheit(), true, false));
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        showBottomBanner();
        return rootView;
    }

    public void showBottomBanner() {
        // Does nothing until onCreateView has set the container, and while WeatherConfig has no
        // bottom banner.
        if (bannerLayout != null && WeatherConfig.bottomBanner != null)
            BannerUtils.addAdView(bannerLayout, WeatherConfig.bottomBanner);
    }
}
