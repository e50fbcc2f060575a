package com.hb.developer.weather.forecast.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hb.developer.weather.forecast.weather.WeatherConfig;

/**
 * The app's ads: banners, the exit dialog's banner and the gift interstitial, each already loading.
 */
public class BannerUtils {

    private static final String INTERSTITIAL_AD_ID = "interstitial-weather-forecast";

    public static AdRequest adRequest = new AdRequest.Builder().build();

    public static AdView createBanner(Context context, AdListener listener) {
        return loadBanner(context, AdSize.SMART_BANNER, WeatherConfig.BANNER_AD_ID, listener);
    }

    /**
     * The larger banner the exit dialog shows.
     */
    public static AdView createExitBanner(Context context, AdListener listener) {
        return loadBanner(context, AdSize.MEDIUM_RECTANGLE, WeatherConfig.BANNER_AD_ID, listener);
    }

    public static InterstitialAd createInterstitial(Context context) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(INTERSTITIAL_AD_ID);
        interstitial.loadAd(adRequest);
        return interstitial;
    }

    /**
     * Moves the ad into the container, out of any layout that held it before, in place of any ad the
     * container held.
     */
    public static void addAdView(LinearLayout container, AdView adView) {
        if (container == null || adView == null)
            return;
        if (adView.getParent() instanceof ViewGroup)
            ((ViewGroup) adView.getParent()).removeView(adView);
        container.removeAllViews();
        container.addView(adView);
    }

    /**
     * A new banner with the unit id in the container; it hides itself when no ad comes.
     */
    public static void showBanner(LinearLayout container, String adUnitId) {
        if (container == null)
            return;
        final AdView adView = new AdView(container.getContext());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);
        addAdView(container, adView);
    }

    private static AdView loadBanner(Context context, AdSize size, String adUnitId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(listener);
        adView.loadAd(adRequest);
        return adView;
    }
}
