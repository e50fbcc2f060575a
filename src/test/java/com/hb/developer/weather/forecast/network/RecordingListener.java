package com.hb.developer.weather.forecast.network;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what a WeatherListener is told, and runs the main looper until something is told.
 */
class RecordingListener implements WeatherListener {
    final List<String> received = new ArrayList<>();
    final List<Integer> errors = new ArrayList<>();
    final List<String> messages = new ArrayList<>();
    RequestType lastType;

    @Override
    public void onWeatherReceived(RequestType requestType, String response, String callbackToken) {
        lastType = requestType;
        received.add(response);
    }

    @Override
    public void onWeatherError(RequestType requestType, int code, String message) {
        lastType = requestType;
        errors.add(code);
        messages.add(message);
    }

    int calls() {
        return received.size() + errors.size();
    }

    /** Runs the main looper (where Volley delivers) until a call arrives, for at most 15 s. */
    void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        int before = calls();
        while (calls() == before && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
