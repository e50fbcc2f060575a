/*
 * Screen side of the radar presenter: it shows an address, a radar page string, unit settings and
 * the address arrows, and takes layer picks and drawer actions through the interfaces it extends.
 */
package com.hb.developer.weather.forecast.activities.radar;

import com.hb.developer.weather.forecast.base.MvpView;
import com.hb.developer.weather.forecast.fragments.NavigationDrawerFragment2;
import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.location.Address;

public interface RadarView extends RadarController, MvpView,NavigationDrawerFragment2.ActionListener {
    void showAddress(Address address);

    void showRadarUrl(String url);
    void showSettings(AppSettings settings);
    void setNavigationVisible(boolean visible);
}
