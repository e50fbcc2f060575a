/*
 * Drives NotificationService under Robolectric and checks the ongoing weather notification it
 * posts: its text, icons, icon level, tap target and repeating alarm. A local weather server is
 * started for Paris before each test and stopped after it, so any fetch during a test is answered
 * locally. Helpers seed the weather cache with a chosen Fahrenheit reading and age. They run the
 * service either at once through handleIntent or on its worker thread through startCommand, and
 * read the posted notification back by inflating its RemoteViews. Preferences such as the ongoing
 * switch, unit, clock format and current-location flag are changed between runs to steer what the
 * next run shows.
 */
package com.hb.developer.weather.forecast.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        // Started with "Paris" before every test so that fetches made by the app or the service
        // during the test have a server to answer them.
        server = AppDriver.startServer("Paris");
    }

    @After
    public void stopServer() {
        server.stop();
        // System properties outlive a test in the same JVM, so the weather.server setting is
        // cleared here to keep it from reaching the next test.
        System.clearProperty("weather.server");
    }

    /** Weather for a place as the cache holds it, updated the given minutes ago. */
    private void cache(double lat, double lng, double fahrenheit, int minutesAgo) {
        // Builds a minimal forecast in the API's JSON shape. Only the current reading is filled,
        // the hourly and daily lists are empty, and the summary is always Light Snow, which is why
        // the tests expect that text.
        WeatherEntity weather = WeatherUtils.parseWeatherEntity("{\"latitude\":" + lat + ",\"longitude\":" + lng
                + ",\"timezone\":\"Europe/London\",\"currently\":{\"temperature\":" + fahrenheit
                + ",\"summary\":\"Light Snow\",\"icon\":\"snow\"},\"hourly\":{\"data\":[]},\"daily\":{\"data\":[]}}");
        // Back-dates the entry so the service sees it as fresh or stale: 20 minutes ago is
        // 1,200,000 ms before now, and 1 minute is 60,000 ms.
        weather.setUpdatedTime(System.currentTimeMillis() - minutesAgo * 60000L);
        // Stored under the exact coordinates the service will look up, so lat and lng must match
        // the saved place's values.
        ApplicationModules.getInstants().saveWeatherData(app, lat, lng, weather);
    }

    private Notification ongoing() {
        // Reads back what was posted under id 1122, the id these tests treat as the ongoing
        // notification; null when nothing is posted or it was cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1122);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> service) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        // Keeps only alarms whose PendingIntent targets the given class, so alarms scheduled for
        // other components do not change the count.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                found.add(alarm);
        }
        return found;
    }

    /** Runs the NotificationService starts the app asked for, as Android runs an IntentService. */
    private int runNotificationService() {
        int runs = 0;
        // Drains the whole started-service queue; intents for other services are consumed and
        // dropped, so a later call sees only new starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (NotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                // Each matching intent gets a fresh service instance run to completion on this
                // thread, one intent per start. The returned count lets tests assert that exactly
                // one start happened.
                Robolectric.buildIntentService(NotificationService.class, intent).create().handleIntent();
                runs++;
            }
        }
        return runs;
    }

    private void runService() {
        // Runs one start directly with a plain intent, bypassing the started-service queue, for
        // tests that set the preferences themselves.
        Robolectric.buildIntentService(NotificationService.class, new Intent(app, NotificationService.class)).create().handleIntent();
    }

    /** The notification's own layout, as the status bar draws it. */
    private View content(Notification notification) {
        // Inflates the RemoteViews into a throwaway parent so the tests can read its text and
        // image views as real views.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static int imageOf(View content, int id) {
        // Returns the resource id the image's drawable was created from, so it can be compared
        // with ids from WeatherUtils or R.drawable.
        return shadowOf(((ImageView) content.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The drawable a level-list shows at a level. */
    private int atLevel(int levelList, int level) {
        // Resolves the level-list, sets a level and reports which child it selects; the Celsius
        // list at level 70 selects the below-zero image, and at 60 the other one.
        Drawable drawable = app.getResources().getDrawable(levelList, null);
        drawable.setLevel(level);
        return shadowOf(drawable.getCurrent()).getCreatedFromResId();
    }

    private MainActivity openMain() throws Exception {
        // The first launch must show a screen with the done button. After it is clicked, the
        // second launch must land on MainActivity, or the cast fails.
        Activity activity = AppDriver.launch();
        activity.findViewById(R.id.btn_done_setting).performClick();
        return (MainActivity) AppDriver.launch();
    }

    @Test
    public void ongoingToggleInTheDrawerShowsAStickyTemperatureNotificationThatOpensTheApp() throws Exception {
        AppDriver.savePlace("London, United Kingdom", 51.5074, -0.1278);
        MainActivity main = openMain();
        // the weather page of the place has loaded (and is cached)
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationModules.getInstants().getWeatherData(app, 51.5074, -0.1278) != null;
            }
        }, 60000));
        // Clears starts made while the app opened, so runNotificationService later counts only the
        // start caused by the toggle.
        shadowOf(app).clearStartedServices();

        View toggle = main.findViewById(R.id.tg_notifi_ongoing);
        toggle.performClick();

        // Turning the toggle on must schedule exactly one wake-up alarm, repeating every 30
        // minutes (1,800,000 ms), and start the service once.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(NotificationService.class);
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
        assertEquals(30 * 60 * 1000L, alarms.get(0).interval);
        assertEquals(1, runNotificationService());

        Notification notification = ongoing();
        // Both flags are required so the notification can be neither swiped away nor cleared with
        // the others.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, 51.5074, -0.1278);
        // Rounded to the nearest degree as the notification shows it, e.g. 33.8°F gives 1.0°C and
        // so 1.
        int celsius = (int) Math.round(WeatherUtils.toCelsius(weather.getCurrently().getTemperature()));
        View content = content(notification);
        List<String> texts = AppDriver.texts(content);
        // The text views in order are temperature with summary, then place name, then time as two
        // digits, colon, two digits, since the 12-hour preference is unset here.
        assertEquals(celsius + "\u00B0C (" + weather.getCurrently().getSummary() + ")", texts.get(0));
        assertEquals("London, United Kingdom", texts.get(1));
        assertTrue(texts.get(2), texts.get(2).matches("\\d\\d:\\d\\d"));
        int icon = WeatherUtils.getWeatherIcon(weather.getCurrently().getIcon());
        assertEquals(icon, imageOf(content, R.id.iv_large_weather));
        assertEquals(icon, imageOf(content, R.id.iv_small_weather));
        assertEquals(R.drawable.temp_image_c, notification.getSmallIcon().getResId());
        // At zero and above the level is the degree value; below zero it is 60 minus the value, so
        // -10°C becomes 70 and the level-list can pick a separate below-zero image.
        assertEquals(celsius < 0 ? 60 - celsius : celsius, notification.iconLevel);
        assertTrue(notification.contentIntent.isActivity());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // the alarm runs the service again every 30 minutes, and so does each start of the app
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms.get(0));
        // Firing the alarm, and separately starting MainActivity, must each queue exactly one new
        // service start.
        assertEquals(1, runNotificationService());
        Robolectric.buildActivity(MainActivity.class).create().start();
        assertEquals(1, runNotificationService());

        // A second click turns the feature off: the notification is cancelled and its alarm is
        // removed.
        toggle.performClick();
        assertNull(ongoing());
        assertTrue(alarmsFor(NotificationService.class).isEmpty());
    }

    @Test
    public void theTextAndTheIconLevelFollowTheUnitWithTemperaturesBelowZeroAboveThePositiveLevels() {
        AppDriver.savePlace("Oslo, Norway", 59.9139, 10.7522);
        // Enables the ongoing notification without the toggle, so each runService call alone
        // decides what is posted.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // 14°F is -10°C, since (14 - 32) × 5 / 9 = -10.
        cache(59.9139, 10.7522, 14, 1);

        runService();
        assertEquals("-10\u00B0C (Light Snow)", AppDriver.texts(content(ongoing())).get(0));
        // By the Celsius rule, 60 - (-10) = 70.
        assertEquals(70, ongoing().iconLevel);
        assertEquals(R.drawable.temp_image_c_below, atLevel(R.drawable.temp_image_c, 70));
        assertEquals(R.drawable.temp_image_c_above, atLevel(R.drawable.temp_image_c, 60));

        // Unit and clock format are stored as the string "true", unlike the boolean ongoing
        // switch, so they go through saveStringSPR.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", app);
        runService();
        List<String> texts = AppDriver.texts(content(ongoing()));
        assertEquals("14\u00B0F (Light Snow)", texts.get(0));
        assertTrue(texts.get(2), texts.get(2).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals(R.drawable.temp_image_f, ongoing().getSmallIcon().getResId());
        // In Fahrenheit both the text and the level use the raw reading, 14.
        assertEquals(14, ongoing().iconLevel);

        cache(59.9139, 10.7522, -4, 1);
        runService();
        // -4°F is below zero, so the Fahrenheit rule gives 140 - (-4) = 144; level 140 still
        // selects the above-zero image.
        assertEquals(144, ongoing().iconLevel);
        assertEquals(R.drawable.temp_image_f_below, atLevel(R.drawable.temp_image_f, 144));
        assertEquals(R.drawable.temp_image_f_above, atLevel(R.drawable.temp_image_f, 140));
    }

    @Test
    public void aStaleCacheShowsAtOnceThenTheServersAnswerReplacesAndRefreshesIt() throws Exception {
        AppDriver.savePlace("Oslo, Norway", 59.9139, 10.7522);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        // Cached 20 minutes ago, old enough that the service shows it and also asks the server for
        // fresh weather.
        cache(59.9139, 10.7522, 14, 20);
        // Any refreshed entry must carry an update time at or after this moment.
        final long start = System.currentTimeMillis();

        // as Android runs it: on the service's worker thread
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class,
                new Intent(app, NotificationService.class)).create().startCommand(0, 1);
        // awaitOngoing is needed because startCommand hands the work to the worker thread. The
        // first post shows the stale -10°C reading before the fetch returns.
        assertEquals("-10\u00B0C (Light Snow)", AppDriver.texts(content(awaitOngoing())).get(0));
        // Polls for up to 20 s until the fetched weather has replaced the cache entry.
        assertTrue(AppDriver.runUntil(() -> oslo().getUpdatedTime() >= start, 20000));
        WeatherEntity fresh = oslo();
        assertEquals(Math.round(WeatherUtils.toCelsius(fresh.getCurrently().getTemperature())) + "\u00B0C ("
                + fresh.getCurrently().getSummary() + ")", AppDriver.texts(content(ongoing())).get(0));
        // The saved entry was also given the place's formatted name.
        assertEquals("Oslo, Norway", fresh.getAddressFormatted());

        // a start that comes while the answer is on its way, for another place (Paris, cached a
        // minute ago), waits for it: the answer is kept for Oslo, then Paris is shown
        cache(59.9139, 10.7522, 14, 20);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1122);
        // Oslo was made stale again and the notification cancelled, so awaitOngoing can tell when
        // this second start has posted.
        service.startCommand(0, 2);
        awaitOngoing();
        // With current location on, the address under KEY_OBJECT_ADDRESS (Paris) becomes the place
        // shown; its cache is only one minute old.
        PreferenceHelper.saveObjectSPR(AppDriver.place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        cache(48.8566, 2.3522, 50, 1);
        final long second = System.currentTimeMillis();
        service.startCommand(0, 3);
        // Gives the third start time to reach the worker while Oslo's fetch may still be under
        // way.
        Thread.sleep(500);
        // Both conditions must hold: Oslo's entry was refreshed after the third start was issued,
        // and the name line shows Paris.
        assertTrue(AppDriver.runUntil(() -> oslo().getUpdatedTime() >= second
                && "Paris, France".equals(AppDriver.texts(content(ongoing())).get(1)), 20000));
        // 50°F is 10°C, the cached Paris value; the next check confirms Paris's entry was not
        // overwritten by Oslo's answer.
        assertEquals("10\u00B0C (Light Snow)", AppDriver.texts(content(ongoing())).get(0));
        assertEquals(50, ApplicationModules.getInstants().getWeatherData(app, 48.8566, 2.3522).getCurrently().getTemperature(), 0);
    }

    /** The ongoing notification, once the service's worker thread has posted it. */
    private Notification awaitOngoing() throws InterruptedException {
        // Polls every 20 ms, up to 250 times (about 5 seconds), then returns whatever is posted,
        // which may still be null.
        for (int i = 0; i < 250 && ongoing() == null; i++)
            Thread.sleep(20);
        return ongoing();
    }

    private WeatherEntity oslo() {
        return ApplicationModules.getInstants().getWeatherData(app, 59.9139, 10.7522);
    }

    @Test
    public void itShowsTheCurrentPlaceWhenAutoDetectIsOnAndIsRemovedWhenOffOrWithoutAPlace() {
        AppDriver.savePlace("Oslo, Norway", 59.9139, 10.7522);
        PreferenceHelper.saveObjectSPR(AppDriver.place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        cache(59.9139, 10.7522, 14, 1);
        cache(48.8566, 2.3522, 50, 1);

        // With current location on, the address under KEY_OBJECT_ADDRESS is shown instead of the
        // saved place.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        runService();
        assertEquals("Paris, France", AppDriver.texts(content(ongoing())).get(1));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        runService();
        assertEquals("Oslo, Norway", AppDriver.texts(content(ongoing())).get(1));

        // With the preference off, a service run cancels the notification.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, app);
        runService();
        assertNull(ongoing());

        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        runService();
        assertNotNull(ongoing());
        // Removes the saved place at index 0, leaving no place, so the next run must post nothing.
        Preference.removeDataBase(app, 0);
        runService();
        assertNull(ongoing());
    }
}
