/*
 * Runs location requests either from MainActivity's ivLocation button or by starting
 * LocationService directly, against a WeatherServer started with "Tokyo". The LocationManager
 * shadow has location and both providers enabled, and an optional Geocoder shadow returns a
 * test-chosen list. locate rebuilds the service chain by hand: it starts the service through
 * onStartCommand, idles the main looper, feeds a GPS fix, then finds the FetchAddressIntentService
 * start the service asked for and runs it synchronously. startMain sets up auto-detect with Paris
 * as the current place and London in the database, then leaves the pager on page 2, so tests can
 * see whether a result moves it. Short idles between steps let posted work settle before the next
 * step depends on it.
 */
package com.hb.developer.weather.forecast.service;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.models.location.Location;
import com.hb.developer.weather.forecast.network.RequestType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locate me, from the main screen's location button: with the permission and a device fix,
 * LocationService names the place (the device's geocoder, else the server's reverse geocode) and the
 * main screen closes its progress on that place's page; the geocoder's answers are remembered for
 * when it cannot answer; a failure still ends the wait; without the permission it is asked for and a
 * denial falls back to the IP lookup; with GPS off the settings are offered.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lets tests switch providers on and off and deliver simulated fixes.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private WeatherServer server;

    /** The device's geocoder, answering what the test sets (the framework's answers nothing here). */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; setUp resets it to an
         * empty list, so by default the geocoder names nothing.
         */
        static List<android.location.Address> answer = new ArrayList<>();

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns the same list whatever the coordinates and maxResults.
            return answer;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started fresh for each test; the denied-permission test later shows the IP lookup naming
        // "Tokyo,Japan".
        server = AppDriver.startServer("Tokyo");
        // Location and both providers start enabled, so the GPS-settings dialog appears only in
        // the test that turns GPS off.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Reset here because the static list would otherwise carry one test's answer into the
        // next.
        AnsweringGeocoder.answer = new ArrayList<>();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weather.server");
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static android.location.Location fix(double lat, double lng) {
        android.location.Location location = new android.location.Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        // Stamped with the current time, so the fix is recent when it is delivered.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The next service the app asked to start, checked by name. */
    private Intent nextService(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        // Consumes and skips starts of other services queued before the wanted one. If none
        // matches, the assertion fails and names the missing class.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(app).getNextStartedService();
        assertTrue(type.getSimpleName() + " was not started", intent != null);
        return intent;
    }

    /** Runs LocationService as Android would for this start, gives the device the fix, and runs the address lookup it asks for. */
    private LocationService locate(Intent start, android.location.Location fix) {
        // Creates the service and calls onStartCommand with flags 0 and start id 1, as a real
        // start would.
        LocationService service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1).get();
        // This idle lets the service register for updates before the fix arrives; the later ones
        // let each result be delivered.
        idle(100);
        shadowOf(locationManager).simulateLocation(fix);
        idle(100);
        // The address lookup runs synchronously on the test thread, using the very intent the
        // service started.
        Robolectric.buildIntentService(FetchAddressIntentService.class, nextService(FetchAddressIntentService.class))
                .create().handleIntent();
        idle(100);
        return service;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    private MainActivity startMain() throws Exception {
        // Auto-detect on with Paris as the current place; later tests show that pager page 1 holds
        // the current place.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        PreferenceHelper.saveObjectSPR(place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app);
        Preference.addAddressInDB(app, place("London, United Kingdom", 51.5074, -0.1278));
        MainActivity main = (MainActivity) AppDriver.start(new Intent(app, MainActivity.class));
        // Gives the activity's startup work time to finish before the pager is moved.
        idle(1500);
        main.getViewPager().setCurrentItem(2);
        idle(500);
        assertEquals("London, United Kingdom", title(main));
        return main;
    }

    @Test
    public void locateMeResolvesTheDevicesFixAndTheMainScreenMovesToIt() throws Exception {
        grantLocation();
        final MainActivity main = startMain();
        shadowOf(app).clearStartedServices(); // the start's own location request

        main.findViewById(R.id.ivLocation).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The click opens a ProgressDialog that must stay up until a place is named.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // No geocoder shadow is active here, so the Hanoi fix is named by the server's reverse
        // geocode.
        locate(nextService(LocationService.class), fix(21.03, 105.85));

        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing() && "Hanoi, Vietnam".equals(title(main));
            }
        }, 10000));
        // The pager moved to page 1, the current place's page.
        assertEquals(1, main.getViewPager().getCurrentItem());
        Address located = ApplicationModules.getCurrentAddress(app);
        assertEquals(21.03, located.getGeometry().getLocation().getLat(), 1e-9);

        // a later update from the service alone (here the device moved) keeps the page the user is on
        main.getViewPager().setCurrentItem(2);
        idle(500);
        // A plain start with no caller behind it, unlike the button's request.
        locate(new Intent(app, LocationService.class), fix(35.68, 139.65));
        AppDriver.run(1000);
        assertEquals("Tokyo, Japan", ApplicationModules.getCurrentAddress(app).getFormatted_address());
        // Page 2 is kept because this update did not come from the button.
        assertEquals(2, main.getViewPager().getCurrentItem());
    }

    @Test
    @Config(shadows = AnsweringGeocoder.class)
    public void theGeocodersAnswerIsUsedAndRememberedForWhenItCannotAnswer() throws Exception {
        grantLocation();
        android.location.Address answer = new android.location.Address(Locale.US);
        answer.setAddressLine(0, "1 Trang Tien");
        answer.setAddressLine(1, "Hoan Kiem");
        answer.setAddressLine(2, "Hanoi");
        answer.setAddressLine(3, "Vietnam");
        AnsweringGeocoder.answer = Arrays.asList(answer);
        server.stop(); // only the geocoder can name the place

        locate(new Intent(app, LocationService.class), fix(21.02851, 105.85422));
        Address located = ApplicationModules.getCurrentAddress(app);
        // The name shown matches the third and fourth address lines.
        assertEquals("Hanoi, Vietnam", located.getFormatted_address());
        // The coordinates come from the fix, not from the geocoder.
        assertEquals(105.85422, located.getGeometry().getLocation().getLng(), 1e-9);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The result is announced by a broadcast with this action, the latest one sent.
        assertEquals("com.example.weather.location.service", broadcasts.get(broadcasts.size() - 1).getAction());

        // no geocoder answer either: the place remembered for these coordinates (to four decimals) answers
        AnsweringGeocoder.answer = new ArrayList<>();
        // Clearing the saved current place means the answer below cannot be that earlier result
        // left in place.
        PreferenceHelper.saveObjectSPR(null, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_SHOW_FULL_ADDRESS", true, app);
        // Both coordinates differ from the first fix but round alike to four decimals: 21.02849
        // and 21.02851 both give 21.0285, and 105.85418 and 105.85422 both give 105.8542.
        locate(new Intent(app, LocationService.class), fix(21.02849, 105.85418));
        // With the full-address preference on, all four remembered lines are joined with commas.
        assertEquals("1 Trang Tien, Hoan Kiem, Hanoi, Vietnam", ApplicationModules.getCurrentAddress(app).getFormatted_address());
    }

    @Test
    public void whenNothingCanNameThePlaceTheMainScreenStopsWaiting() throws Exception {
        grantLocation();
        final MainActivity main = startMain();
        // Stopped after startup, and no geocoder shadow is active, so nothing can name the fix.
        server.stop();
        main.findViewById(R.id.ivLocation).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        LocationService service = locate(nextService(LocationService.class), fix(21.03, 105.85));
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        }, 10000));
        // The current place stays Paris after the failure.
        assertEquals("Paris, France", ApplicationModules.getCurrentAddress(app).getFormatted_address());

        // a reply that names no place (a proxy's error answer) is a failure too
        main.findViewById(R.id.ivLocation).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // Calls the service's listener method directly with a reply that holds only a status field
        // and no place.
        service.onWeatherReceived(RequestType.ADDRESS_DETAILS,
                "{\"status\":\"OVER_QUERY_LIMIT\"}", "");
        idle(100);
        // The dialog closes even though nothing was named.
        assertFalse(again.isShowing());
        assertEquals("Paris, France", ApplicationModules.getCurrentAddress(app).getFormatted_address());
    }

    @Test
    public void withoutPermissionItIsAskedAndADenialUsesTheIpLookupAndWithGpsOffTheSettingsAreOffered() throws Exception {
        final MainActivity main = startMain();
        main.findViewById(R.id.ivLocation).performClick();
        // 1004 is the request code of the permission request that the button makes.
        assertEquals(1004, shadowOf(main).getLastRequestedPermission().requestCode);
        // Simulates the user denying the permission.
        main.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The IP lookup's name has no space after the comma, unlike the reverse geocode's.
                return "Tokyo,Japan".equals(ApplicationModules.getCurrentAddress(app).getFormatted_address());
            }
        }, 10000));
        idle(500);
        main.getViewPager().setCurrentItem(1);
        idle(500);
        assertEquals("Tokyo,Japan", title(main));

        grantLocation();
        // Permission is now granted but GPS is off, so the button offers settings instead of
        // locating.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Cleared so that the next started activity is the settings screen.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.ivLocation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.title_gps_settings)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings screen is started for a result under request code 116.
        assertEquals(116, settings.requestCode);
    }
}
