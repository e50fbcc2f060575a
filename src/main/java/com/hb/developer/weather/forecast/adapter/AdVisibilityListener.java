/*
 * Shows the banner ad view stored in WeatherConfig.adView once an ad loads, and hides it with GONE
 * so it takes no layout space when loading fails; the base handlers run first in both cases.
 */
package com.hb.developer.weather.forecast.adapter;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.hb.developer.weather.forecast.weather.WeatherConfig;

class AdVisibilityListener extends AdListener {

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        WeatherConfig.adView.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        WeatherConfig.adView.setVisibility(View.VISIBLE);
    }
}
