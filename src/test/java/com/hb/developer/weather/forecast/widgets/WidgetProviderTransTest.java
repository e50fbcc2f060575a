/*
 * Every test saves places through AppDriver, caches weather through ApplicationModules and adds a
 * widget with ShadowAppWidgetManager.createWidget. It then reads the rendered views back through
 * text, icon and spinning. Services the provider starts only wait in Robolectric's queue.
 * startedServices drains that queue without running anything, while runStartedServices delivers
 * each start to a service kept in the services map. Fetches go to the local WeatherServer that
 * setUp starts; some tests poll with AppDriver.runUntil until the widget shows the answer.
 * tearDown destroys every service built during the test and stops the server.
 */
package com.hb.developer.weather.forecast.widgets;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.SettingActivity;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherListener;
import com.hb.developer.weather.forecast.service.WidgetService;
import com.hb.developer.weather.forecast.service.WidgetTransService;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the home screen shows it (Robolectric's AppWidgetManager applies each
 * RemoteViews to a real view): what it shows, its buttons and tap, and the refresh services it
 * starts, run as Android runs a started service.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTransTest {
    /**
     * The cache keys of the Paris place that most tests save and cache weather for.
     */
    private static final double PARIS_LAT = 48.8566, PARIS_LNG = 2.3522;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Each widget made through this shadow has a real view inflated from its RemoteViews, which is
     * what text, icon and press read.
     */
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * Keyed by service class name, so a second start of the same class reaches the instance made
     * by the first, and tearDown can destroy each one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private WeatherServer server;
    /**
     * Raised by one for each delivered start, as Android numbers the starts of a service.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer("Paris");
        // Widget state is emptied before each test. refreshing is a static collection, so it is
        // cleared as well, so that a place left refreshing by an earlier test does not keep a
        // spinner on.
        WidgetStore.clear(context);
        WidgetStore.refreshing.clear();
    }

    @After
    public void tearDown() {
        // Only services built by runStartedServices or by the IP-lookup test are in the map;
        // started intents that were only drained have no instance to destroy.
        for (ServiceController<? extends Service> service : services.values())
            service.destroy();
        server.stop();
        // The property is cleared so the next test does not inherit this test's server setting.
        System.clearProperty("weather.server");
    }

    @Test
    public void anAddedWidgetShowsTheFirstPlacesWeather() {
        AppDriver.savePlace("Paris, France", PARIS_LAT, PARIS_LNG);
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        cacheWeather(PARIS_LAT, PARIS_LNG, now(), "Light Rain", "rain", 71.6, now(), null);

        // Adding the widget runs the provider's update and renders its RemoteViews into the view
        // the helpers read.
        int id = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);

        assertTrue(text(id, R.id.tv_date_time).matches("\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date()) + " "
                + android.text.format.DateFormat.getDateFormat(context).format(new Date()), text(id, R.id.tv_day_widget));
        assertEquals("Paris, France", text(id, R.id.tv_address_widget));
        assertEquals("Light Rain", text(id, R.id.tv_summary_widget));
        assertEquals(R.drawable.weather_rain, icon(id));
        // 71.6 °F in Celsius is (71.6 − 32) × 5 / 9 = 22.0, shown as "22".
        assertEquals("22", text(id, R.id.tv_temperature_widget));   // 71.6 °F
        assertEquals("O C", text(id, R.id.tv_temperature_type));
        assertFalse(spinning(id));
        // the fresh weather is not asked for again: only the refresher's own start
        assertEquals(1, startedServices().size());
    }

    @Test
    public void anEmptyWidgetShowsDateAndTimeAndItsTapOpensTheSettings() throws Exception {
        int id = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);

        assertTrue(text(id, R.id.tv_time_widget_empty).matches("\\d\\d:\\d\\d"));
        assertTrue(text(id, R.id.tv_day_widget_empty).startsWith(new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date()) + " "));

        // A widget with no saved place shows the empty layout; its tap carries the widget id to
        // the settings screen.
        home.getViewFor(id).findViewById(R.id.ll_widget_empty).performClick();
        Intent tap = shadowOf(context).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());
        // "appWidgetId" is the value of AppWidgetManager.EXTRA_APPWIDGET_ID.
        assertEquals(id, tap.getIntExtra("appWidgetId", -1));
        SettingActivity settings = (SettingActivity) AppDriver.start(tap);
        assertFalse(settings.isFinishing());
        assertNotNull(settings.findViewById(R.id.btn_done_setting));
    }

    @Test
    public void nextAndPreviousMoveThroughThePlacesAndKeepTheChoice() {
        AppDriver.savePlace("Paris, France", PARIS_LAT, PARIS_LNG);
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        AppDriver.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        cacheWeather(PARIS_LAT, PARIS_LNG, now(), "Clear", "clear-day", 50, now(), null);
        cacheWeather(51.5074, -0.1278, now(), "Fog", "fog", 50, now(), null);
        cacheWeather(35.6762, 139.6503, now(), "Snow", "snow", 30, now(), null);
        int id = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        // A second widget is added so the test can check that each widget keeps its own place.
        int other = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);

        // Next moves Paris → London → Tokyo and wraps back to Paris. Previous then goes from Paris
        // back to Tokyo, showing the wrap in both directions.
        assertEquals("London, UK", press(id, R.id.iv_next_widget));
        assertEquals("Fog", text(id, R.id.tv_summary_widget));
        assertEquals("Tokyo, Japan", press(id, R.id.iv_next_widget));
        assertEquals("Paris, France", press(id, R.id.iv_next_widget));
        assertEquals("Tokyo, Japan", press(id, R.id.iv_previous_widget));
        assertEquals("London, UK", press(id, R.id.iv_previous_widget));

        // the next redraw (the minute tick, a new place) keeps each widget's own choice
        WeatherUtils.refreshWidgets(context);
        // refreshWidgets works through broadcasts, which only arrive when the main looper runs.
        idle();
        assertEquals("London, UK", text(id, R.id.tv_address_widget));
        assertEquals("Paris, France", text(other, R.id.tv_address_widget));
    }

    @Test
    public void refreshShowsTheSpinnerFetchesFreshWeatherAndEndsTheSpinner() throws Exception {
        // the place where a location fix found the user: its coordinates have more decimals than a key
        final double lat = 48.856614, lng = 2.352222;
        AppDriver.savePlace("Paris, France", lat, lng);
        // The weather was last updated 40 minutes ago. Running the starts made by adding the
        // widget still leaves "Stale" shown, so that age alone does not trigger a fetch.
        cacheWeather(lat, lng, now(), "Stale", "clear-day", 50, System.currentTimeMillis() - 40 * 60 * 1000L, null);
        final int id = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        runStartedServices();
        assertEquals("Stale", text(id, R.id.tv_summary_widget));

        // Only the tap on Refresh asks for new weather; the single start it makes carries the
        // place.
        press(id, R.id.iv_refresh_widget);
        assertTrue(spinning(id));
        List<Intent> started = runStartedServices();
        assertEquals(1, started.size());
        assertEquals("Paris, France", ((Address) started.get(0).getSerializableExtra("ADDRESS_ENTITY")).getFormatted_address());

        // The fetch goes to the local server off the test thread; the test waits up to 10 s for
        // the spinner to end.
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinning(id);
            }
        }, 10000));
        WeatherEntity fresh = ApplicationModules.getInstants().getWeatherData(context, lat, lng);
        assertTrue(System.currentTimeMillis() - fresh.getUpdatedTime() < 60000);
        assertEquals(fresh.getCurrently().getSummary(), text(id, R.id.tv_summary_widget));
        // The cached temperature is rounded in Fahrenheit, converted to Celsius and rounded again,
        // as the widget shows it.
        assertEquals(String.valueOf(Math.round(WeatherUtils.toCelsius(Math.round(fresh.getCurrently().getTemperature())))),
                text(id, R.id.tv_temperature_widget));
    }

    @Test
    public void aFailedFetchEndsTheSpinnerAndWaitsForRefresh() throws Exception {
        // With the server stopped before anything is added, every fetch in this test fails.
        server.stop();
        AppDriver.savePlace("Paris, France", PARIS_LAT, PARIS_LNG);
        final int id = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        // A place with no cached weather shows "--" while its first fetch runs.
        assertEquals("--", text(id, R.id.tv_address_widget));
        assertTrue(spinning(id));
        // Two starts: the widget's refresher, and the fetch for the place with no weather.
        assertEquals(2, runStartedServices().size());

        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinning(id);
            }
        }, 12000));
        // later redraws do not ask again for the place that failed
        WeatherUtils.refreshWidgets(context);
        idle();
        assertFalse(spinning(id));
        assertEquals(0, startedServices().size());

        press(id, R.id.iv_refresh_widget);
        assertTrue(spinning(id));
        List<Intent> started = startedServices();
        assertFalse(started.isEmpty());
        for (Intent intent : started)
            assertEquals("Paris, France", ((Address) intent.getSerializableExtra("ADDRESS_ENTITY")).getFormatted_address());

        // offline, the service cannot ask: Refresh's spinner ends all the same
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press(id, R.id.iv_refresh_widget);
        runStartedServices();
        idle();
        assertFalse(spinning(id));
    }

    @Test
    public void whenTheCurrentConditionsAreFromAnotherHourTheHourEntryIsShownAndOldWeatherIsFetched() {
        AppDriver.savePlace("Paris, France", PARIS_LAT, PARIS_LNG);
        // The current conditions are three hours old, updated an hour ago. The hourly list holds
        // an entry for the present time, and that entry is what the widget shows.
        cacheWeather(PARIS_LAT, PARIS_LNG, now() - 3 * 60 * 60, "Clear", "clear-day", 50, System.currentTimeMillis() - 60 * 60 * 1000L,
                "{\"time\":" + now() + ",\"summary\":\"Drizzle\",\"icon\":\"rain\",\"temperature\":59}");
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);

        int id = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);

        assertEquals("Drizzle", text(id, R.id.tv_summary_widget));
        assertEquals(R.drawable.weather_rain, icon(id));
        // Fahrenheit is chosen, so the hour entry's 59 is shown as it stands.
        assertEquals("59", text(id, R.id.tv_temperature_widget));
        assertEquals("O F", text(id, R.id.tv_temperature_type));
        List<Intent> started = startedServices();
        // The first start is the refresher; the second is the fetch for this hour-old weather,
        // which carries the place.
        assertEquals(2, started.size());
        assertTrue(started.get(1).hasExtra("ADDRESS_ENTITY"));
    }

    @Test
    public void eachMinuteTickRedrawsTheWidgetWithTheUnitsThenSet() throws Exception {
        AppDriver.savePlace("Paris, France", PARIS_LAT, PARIS_LNG);
        // Drawn first in Celsius: 71.6 °F gives "22"; after the switch below, the same value
        // rounds to "72" °F.
        cacheWeather(PARIS_LAT, PARIS_LNG, now(), "Clear", "clear-day", 71.6, now(), null);
        int id = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        runStartedServices();
        assertEquals("O C", text(id, R.id.tv_temperature_type));

        // as the drawers' toggles save them, without redrawing the widgets
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        // The minute tick is sent as a broadcast, and idle delivers it; nothing else redraws the
        // widget after the preference changes.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();

        assertEquals("72", text(id, R.id.tv_temperature_widget));
        assertEquals("O F", text(id, R.id.tv_temperature_type));
        // With the 12-hour preference on, a marker follows the time after a space.
        assertTrue(text(id, R.id.tv_date_time).matches("\\d\\d:\\d\\d \\S+"));
    }

    @Test
    public void aPlaceWithNoCachedWeatherIsFetchedByTheService() throws Exception {
        AppDriver.savePlace("Paris, France", PARIS_LAT, PARIS_LNG);
        // The plain WidgetProvider is added with the same layout; its fetch goes to WidgetService,
        // the second start.
        final int id = home.createWidget(WidgetProvider.class, R.layout.view_widget_trans);
        assertEquals("--", text(id, R.id.tv_summary_widget));
        assertTrue(spinning(id));

        List<Intent> started = runStartedServices();
        assertEquals(WidgetService.class.getName(), started.get(1).getComponent().getClassName());
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty temperature means no weather is drawn yet; the test waits up to 10 s
                // for the answer.
                return !text(id, R.id.tv_temperature_widget).isEmpty();
            }
        }, 10000));
        assertEquals("Paris, France", text(id, R.id.tv_address_widget));
        assertEquals("O C", text(id, R.id.tv_temperature_type));
        assertFalse(spinning(id));
        assertNotNull(ApplicationModules.getInstants().getWeatherData(context, PARIS_LAT, PARIS_LNG));
    }

    @Test
    public void anIpLookupAnswerThatCannotBeReadEndsTheLookup() {
        // with the lock screen and the current location on, each lookup also starts the location service
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (Class<? extends Service> type : Arrays.asList(WidgetService.class, WidgetTransService.class)) {
            // Built directly rather than started, and put in the map so tearDown destroys them.
            ServiceController<? extends Service> service = Robolectric.buildService(type).create();
            services.put(type.getName(), service);
            ((WeatherListener) service.get()).onWeatherReceived(RequestType.CURRENT_LOCATION_IP, "{\"country_code\":", "");
            assertTrue(startedServices().isEmpty());
        }
    }

    // ---------------------------------------------------------------------------------------

    private static long now() {
        // Forecast times are Unix seconds, while updatedTime is milliseconds.
        return System.currentTimeMillis() / 1000L;
    }

    /** A forecast as the server's answer reads, cached for the place as the app caches one. */
    private void cacheWeather(double lat, double lng, long time, String summary, String icon, double temperatureF,
                              long updatedTime, String hour) {
        // The JSON gives offset 0 and a current block. The hourly data array is empty unless an
        // hour entry is given.
        WeatherEntity weather = WeatherUtils.parseWeatherEntity("{\"offset\":\"0\",\"currently\":{\"time\":" + time
                + ",\"summary\":\"" + summary + "\",\"icon\":\"" + icon + "\",\"temperature\":" + temperatureF
                + "},\"hourly\":{\"data\":[" + (hour == null ? "" : hour) + "]}}");
        // Set after parsing, so the test, not the time of parsing, decides how old the weather
        // looks.
        weather.setUpdatedTime(updatedTime);
        ApplicationModules.getInstants().saveWeatherData(context, lat, lng, weather);
    }

    private String text(int id, int viewId) {
        return ((TextView) home.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    private int icon(int id) {
        ImageView view = (ImageView) home.getViewFor(id).findViewById(R.id.iv_weather_status_widget);
        // Gives the resource id the displayed drawable was loaded from, to compare with R.drawable
        // values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean spinning(int id) {
        View view = home.getViewFor(id);
        // Spinning means the animation view is visible and the Refresh button is not; either one
        // alone is not enough.
        return view.findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.iv_refresh_widget).getVisibility() != View.VISIBLE;
    }

    /** Taps a widget button, lets the broadcasts arrive, and answers the place then shown. */
    private String press(int id, int button) {
        home.getViewFor(id).findViewById(button).performClick();
        idle();
        return text(id, R.id.tv_address_widget);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including sent broadcasts and the redraws
        // they cause.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> startedServices() {
        List<Intent> intents = new ArrayList<>();
        // Each call removes one intent from Robolectric's queue, so a later call sees only
        // services started since.
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; )
            intents.add(intent);
        return intents;
    }

    /** Delivers each service start to its service, created on first start, as Android does. */
    @SuppressWarnings("unchecked")
    private List<Intent> runStartedServices() throws ClassNotFoundException {
        List<Intent> intents = startedServices();
        for (Intent intent : intents) {
            String name = intent.getComponent().getClassName();
            // A service is created once, with the first intent for its class, as Android creates
            // it on first start; later starts go to the same instance.
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // Each start is delivered with flags 0 and the next start id, as Android calls
            // onStartCommand.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return intents;
    }
}
