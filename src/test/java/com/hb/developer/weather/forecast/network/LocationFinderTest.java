/*
 * Tests LocationFinder against a local WeatherServer, whose address reaches the code through the
 * "weather.server" system property, while RecordingListener collects the callbacks and pumps the
 * main looper until one arrives. The three tests cover a full lookup (key request, then IP
 * location), a refused connection followed by a retry that works, and a server that accepts the
 * connection but never replies. After each test, stopServer stops any server and clears the
 * property, so no test inherits another's URL.
 */
package com.hb.developer.weather.forecast.network;

import android.content.Context;
import android.os.Looper;

import com.hb.developer.weather.forecast.database.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {
    /**
     * Robolectric's application context, passed both to the finder and to PreferenceHelper, so the
     * key checks read the same preferences the finder uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null in the timeout test, which never starts a server; the null check in stopServer
     * covers that case.
     */
    private WeatherServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        System.clearProperty("weather.server");
    }

    /**
     * Binds an ephemeral port and closes the socket on return, which leaves a port with nothing
     * listening, so a connection to it is refused at once instead of hanging.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void fetchesTheKeyOnceThenTheIpLocation() throws Exception {
        // With port 0 the server picks a free port; getUrl then carries the real address into the
        // property.
        server = WeatherServer.start(0, "Paris");
        System.setProperty("weather.server", server.getUrl());
        RecordingListener listener = new RecordingListener();
        LocationFinder finder = new LocationFinder(listener);

        finder.detectLocation(context);
        // Checked straight after the call, before anything has pumped the looper, so the lookup is
        // still in flight.
        assertTrue(finder.isLocating());
        listener.await();

        String key = PreferenceHelper.getApiKeyFindLocation(context);
        assertFalse(key.isEmpty());
        assertEquals(RequestType.CURRENT_LOCATION_IP, listener.lastType);
        assertTrue(listener.received.get(0).contains("\"country_code\""));
        assertTrue(listener.received.get(0).contains("Paris"));
        assertFalse(finder.isLocating());

        // the stored key is used as it is: no second key request
        new LocationFinder(listener).detectLocation(context);
        listener.await();
        // Two responses in total, one from each finder, and the key read afterwards is unchanged.
        assertEquals(2, listener.received.size());
        assertEquals(key, PreferenceHelper.getApiKeyFindLocation(context));
    }

    @Test
    public void withNoServerItReportsTheFailureAndALaterCallWorks() throws Exception {
        // Nothing listens here, so the first request fails quickly with a connection error rather
        // than a timeout.
        System.setProperty("weather.server", "http://127.0.0.1:" + closedPort());
        RecordingListener listener = new RecordingListener();
        LocationFinder finder = new LocationFinder(listener);

        finder.detectLocation(context);
        listener.await();
        // The failure arrives as a single onWeatherError call carrying code -101 and this exact
        // message.
        assertEquals(-101, (int) listener.errors.get(0));
        assertEquals("Detect current location failed.", listener.messages.get(0));
        assertFalse(finder.isLocating());

        // The same finder object is used again, showing that a failed lookup leaves it able to
        // start a new one.
        server = WeatherServer.start(0, "Paris");
        System.setProperty("weather.server", server.getUrl());
        finder.detectLocation(context);
        listener.await();
        assertEquals(1, listener.received.size());
        // the key that failed the first time is asked for again
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
    }

    @Test
    public void aTimeoutEndsTheLookup() throws Exception {
        // The socket is bound and listening but never accepts or answers, so only the request
        // timeout can end the lookup. Try-with-resources keeps it open for the whole test.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("weather.server", "http://127.0.0.1:" + silent.getLocalPort());
            RecordingListener listener = new RecordingListener();
            LocationFinder finder = new LocationFinder(listener);
            finder.detectLocation(context);

            // Advances the main looper's clock by ten seconds and runs every task that falls due
            // in that span; the assertions below rely on the timeout firing within it.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

            assertEquals("Detect current location failed.", listener.messages.get(0));
            assertFalse(finder.isLocating());
        }
    }
}
