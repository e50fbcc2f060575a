package com.hb.developer.weather.forecast.weather;

import com.hb.developer.weather.forecast.weather.listener.update.WeatherUpdateListener;
import com.hb.developer.weather.forecast.weather.listeners.error.WeatherErrorListener;
import com.hb.developer.weather.forecast.weather.listeners.update.WeatherListener;

import java.util.ArrayList;
import java.util.List;

public class WeatherConfig {

    /**
     * The screens that show a unit; notifyChanged tells each of them that the unit changed.
     */
    public abstract static class UnitSetting {
        private final List<Object> listeners = new ArrayList<>();

        public synchronized void addListener(Object listener) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }

        public synchronized void removeListener(Object listener) {
            listeners.remove(listener);
        }

        public void notifyChanged() {
            List<Object> copy;
            synchronized (this) {
                copy = new ArrayList<>(listeners);
            }
            for (Object listener : copy)
                onChanged(listener);
        }

        protected abstract void onChanged(Object listener);
    }

    public static final UnitSetting TemperatureUnit = new UnitSetting() {
        @Override
        protected void onChanged(Object listener) {
            if (listener instanceof WeatherUpdateListener)
                ((WeatherUpdateListener) listener).onWeatherStart();
            if (listener instanceof WeatherListener)
                ((WeatherListener) listener).onWeatherUpdated();
        }
    };

    public static final UnitSetting DistanceUnit = new UnitSetting() {
        @Override
        protected void onChanged(Object listener) {
            if (listener instanceof WeatherUpdateListener)
                ((WeatherUpdateListener) listener).onWeatherCancel();
            if (listener instanceof WeatherErrorListener)
                ((WeatherErrorListener) listener).onWeatherError();
        }
    };

    public static final UnitSetting TimeFormat = new UnitSetting() {
        @Override
        protected void onChanged(Object listener) {
            if (listener instanceof WeatherUpdateListener)
                ((WeatherUpdateListener) listener).onWeatherDone();
        }
    };
}
