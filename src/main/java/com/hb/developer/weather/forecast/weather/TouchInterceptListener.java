package com.hb.developer.weather.forecast.weather;

/**
 * The lock screen's unlock bar: a touch on it keeps the pages from taking the gesture, and a full
 * slide unlocks.
 */
public interface TouchInterceptListener {
    void disallowTouchIntercept();

    void unlock();
}
