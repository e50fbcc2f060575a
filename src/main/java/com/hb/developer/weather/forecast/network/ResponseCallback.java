/*
 * Callback for one network request, receiving a success flag and the reply object; the callers
 * here turn the reply into text with String.valueOf.
 */
package com.hb.developer.weather.forecast.network;

public interface ResponseCallback {
    void onResponse(boolean statusSuccess, Object data);
}
