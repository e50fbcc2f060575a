/*
 * Receives the outcome of a weather or location request: either the reply text with a caller
 * token, or an error code and message.
 */
package com.hb.developer.weather.forecast.network;

public interface WeatherListener {
    void onWeatherReceived(RequestType requestType, String response, String callbackToken);

    void onWeatherError(RequestType requestType, int code, String message);

}
