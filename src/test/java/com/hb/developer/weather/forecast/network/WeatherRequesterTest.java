/*
 * Calls WeatherRequester.getWeatherData against a WeatherServer started fresh on a free port
 * before each test; its URL goes through the "weather.server" system property, which is cleared
 * afterwards. Each call passes coordinates plus the time of the last update in milliseconds. A
 * value of 0 lies decades back, so the freshness check lets those calls through. The tests check
 * the parsed forecast, the refusal shortly after an update, the refusal of an overlapping request,
 * and recovery after a timeout, using RecordingListener to collect callbacks and pump the looper.
 */
package com.hb.developer.weather.forecast.network;

import android.os.Looper;

import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequesterTest {
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        // With port 0 the server picks a free port, so tests never clash over a fixed one.
        server = WeatherServer.start(0, "Paris");
        System.setProperty("weather.server", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weather.server");
    }

    @Test
    public void forecastForAPlaceIsParsedWithCurrentHourlyAndDailyData() throws Exception {
        RecordingListener listener = new RecordingListener();
        // The last argument of 0 means no recent update, so the request goes out to the server.
        new WeatherRequester(listener).getWeatherData(48.8566, 2.3522, 0);
        listener.await();

        assertEquals(1, listener.received.size());
        assertEquals(RequestType.WEATHER_REQUEST, listener.lastType);
        WeatherEntity weather = WeatherUtils.parseWeatherEntity(listener.received.get(0));
        // The entity keeps coordinates as strings, so they are parsed and compared within 0.001
        // degrees.
        assertEquals(48.8566, Double.parseDouble(weather.getLatitude()), 0.001);
        assertEquals(2.3522, Double.parseDouble(weather.getLongitude()), 0.001);
        assertFalse(weather.getCurrently().getIcon().isEmpty());
        // The answer must hold at least a full day of hourly points and a week of daily ones.
        assertTrue(weather.getHourly().getData().size() >= 24);
        assertTrue(weather.getDaily().getData().size() >= 7);
        assertTrue(weather.getDaily().getData().get(0).getTemperatureMin()
                <= weather.getDaily().getData().get(0).getTemperatureMax());
    }

    @Test
    public void askedAgainWithinFifteenMinutesItAnswersTheErrorCode() {
        RecordingListener listener = new RecordingListener();
        // The last update was five minutes ago, inside the fifteen-minute window. The assertion
        // sits directly after the call with no looper pumping, which shows the error is delivered
        // before getWeatherData returns.
        new WeatherRequester(listener).getWeatherData(48.8566, 2.3522, System.currentTimeMillis() - 5 * 60 * 1000);

        assertEquals(1, listener.errors.size());
        assertEquals(-101, (int) listener.errors.get(0));
    }

    @Test
    public void aSecondRequestWhileOneIsLoadingIsRefused() {
        RecordingListener listener = new RecordingListener();
        WeatherRequester requester = new WeatherRequester(listener);
        requester.getWeatherData(48.8566, 2.3522, 0);
        // Nothing has pumped the looper, so the first request is still loading and this call is
        // refused at once. The first request's answer is never delivered in this test, so received
        // stays empty.
        requester.getWeatherData(48.8566, 2.3522, 0);

        assertEquals(1, listener.errors.size());
        assertEquals(0, listener.received.size());
    }

    @Test
    public void aServerThatDoesNotAnswerGivesTheErrorAfterTheTimeout() throws Exception {
        // A listening socket that never answers, so the request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("weather.server", "http://127.0.0.1:" + silent.getLocalPort());
            RecordingListener listener = new RecordingListener();
            WeatherRequester requester = new WeatherRequester(listener);
            requester.getWeatherData(48.8566, 2.3522, 0);

            // Advancing the main looper's clock by ten seconds lets the request timeout fire.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

            assertEquals(1, listener.errors.size());
            assertEquals(-101, (int) listener.errors.get(0));
            // the timed-out request no longer blocks the next one
            System.setProperty("weather.server", server.getUrl());
            requester.getWeatherData(48.8566, 2.3522, 0);
            listener.await();
            assertEquals(1, listener.received.size());
        }
    }
}
