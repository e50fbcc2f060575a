/*
 * Holds app-wide static state: ad views and flags that several screens set and read, and three
 * unit settings that pass a change on to the screens registered with them. A screen registers with
 * addListener on TemperatureUnit, DistanceUnit or TimeFormat. The code that changes a unit calls
 * notifyChanged on that setting, which chooses the callbacks by the interfaces each listener
 * implements. ClockUpdater reuses TimeFormat's registrations, so a clock is redrawn on the minute
 * tick only if its screen registered with TimeFormat and implements ClockTickListener.
 */
package com.hb.developer.weather.forecast.weather;

import com.chanel.lib.ExitAdConfig;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hb.developer.weather.forecast.weather.listener.change.ClockTickListener;
import com.hb.developer.weather.forecast.weather.listener.timeformat.TimeFormatListener;
import com.hb.developer.weather.forecast.weather.listener.update.WeatherUpdateListener;
import com.hb.developer.weather.forecast.weather.listeners.error.DistanceUnitListener;
import com.hb.developer.weather.forecast.weather.listeners.update.TemperatureUnitListener;

import java.util.ArrayList;
import java.util.List;

public class WeatherConfig {

    // ad unit ids and the ads loaded by MainActivity, shared by the screens that show them
    public static final String BANNER_AD_ID = "banner-weather-forecast";
    public static AdView topBanner;
    public static AdView bottomBanner;
    public static AdView exitBanner;
    public static AdView bannerAdView;
    public static AdView adView;
    public static InterstitialAd giftInterstitial;
    public static ExitAdConfig exitAdConfig = new ExitAdConfig();
    public static boolean adsTwoEnabled = false;
    public static boolean nativeHomeEnabled = false;
    public static boolean nativeHomeLoaded = false;
    public static boolean bannerLoaded = false;

    public static boolean lockScreenRequested = false;
    public static String feedbackEmail = "feedback@weather-forecast.example";

    /**
     * The screens that show a unit; notifyChanged tells each of them that the unit changed.
     */
    public abstract static class UnitSetting {
        /**
         * Typed as Object so that one list can hold screens implementing any of the callback
         * interfaces.
         */
        private final List<Object> listeners = new ArrayList<>();

        /**
         * Adding a listener that is already registered does nothing, so a screen is notified once
         * per change however often it registers.
         */
        public synchronized void addListener(Object listener) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }

        public synchronized void removeListener(Object listener) {
            listeners.remove(listener);
        }

        /**
         * Returns a copy taken under the lock, so callers iterate without holding it and a
         * listener may add or remove itself during a callback without breaking the loop.
         */
        synchronized List<Object> getListeners() {
            return new ArrayList<>(listeners);
        }

        /**
         * Not synchronized: callbacks run on the caller's thread, over a snapshot of the
         * registered listeners.
         */
        public void notifyChanged() {
            for (Object listener : getListeners())
                onChanged(listener);
        }

        protected abstract void onChanged(Object listener);
    }

    public static final UnitSetting TemperatureUnit = new UnitSetting() {
        @Override
        protected void onChanged(Object listener) {
            // Both checks run, so a listener implementing both interfaces gets both calls; one
            // implementing neither is skipped.
            if (listener instanceof WeatherUpdateListener)
                ((WeatherUpdateListener) listener).onTemperatureUnitChanged();
            if (listener instanceof TemperatureUnitListener)
                ((TemperatureUnitListener) listener).onTemperatureSettingsChanged();
        }
    };

    public static final UnitSetting DistanceUnit = new UnitSetting() {
        @Override
        protected void onChanged(Object listener) {
            if (listener instanceof WeatherUpdateListener)
                ((WeatherUpdateListener) listener).onDistanceUnitChanged();
            if (listener instanceof DistanceUnitListener)
                ((DistanceUnitListener) listener).onDistanceSettingsChanged();
        }
    };

    public static final UnitSetting TimeFormat = new UnitSetting() {
        @Override
        protected void onChanged(Object listener) {
            if (listener instanceof WeatherUpdateListener)
                ((WeatherUpdateListener) listener).onTimeFormatChanged();
            if (listener instanceof TimeFormatListener)
                ((TimeFormatListener) listener).updateTime();
        }
    };

    /**
     * The minute tick: each screen that shows the time (registered with TimeFormat) redraws its clock.
     */
    public static final ClockUpdater clockUpdater = new ClockUpdater();

    public static class ClockUpdater {
        public void update() {
            // Walks a snapshot of TimeFormat's listeners and skips those that aren't
            // ClockTickListener.
            for (Object listener : TimeFormat.getListeners()) {
                if (listener instanceof ClockTickListener)
                    ((ClockTickListener) listener).updateCurrentTime();
            }
        }
    }
}
