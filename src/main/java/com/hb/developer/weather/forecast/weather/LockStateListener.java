/*
 * Callback reporting that locking was turned on or off, with a source string.
 */
package com.hb.developer.weather.forecast.weather;

public interface LockStateListener {
    void onLockStateChanged(boolean enabled, String source);
}
