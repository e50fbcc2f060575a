package com.hb.developer.weather.forecast.weather.pager;

import android.support.v4.view.ViewPager;

import com.hb.developer.weather.forecast.adapter.WeatherPagerAdapter;
import com.hb.developer.weather.forecast.models.location.Address;

import java.util.ArrayList;

/**
 * Loads the page that is selected (its place's weather and title), and keeps the looping pager
 * going round: resting on the copy of the last page before the first one moves to that last page,
 * and the copy of the first one after the last moves to the first.
 */
public class WeatherPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final WeatherPagerAdapter pagerAdapter;
    private final ArrayList<Address> addresses;

    public WeatherPageChangeListener(ViewPager viewPager, WeatherPagerAdapter pagerAdapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // after the pager has made the page
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.updateFragment(position);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE || addresses.size() < 2)
            return;
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            viewPager.setCurrentItem(addresses.size(), false);
        } else if (current == addresses.size() + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
