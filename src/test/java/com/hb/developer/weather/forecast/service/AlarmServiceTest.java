/*
 * Tests AlarmService, whose daily weather notification is read back under id 1100, in three ways.
 * One drives MainActivity's drawer toggle, which schedules and cancels the repeating alarms.
 * Another runs the service's intent directly with a chosen HOUR_OF_DAY. A third uses a real
 * service start, where a stale cached forecast shows first and the server's answer then replaces
 * it. localTimeIs fakes the local hour by swapping the default time zone while the clock keeps
 * running, and cache plants a WeatherEntity of chosen temperature and age through
 * ApplicationModules. Because any test may change the default zone, stopServer also restores it.
 */
package com.hb.developer.weather.forecast.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.ApplicationModules;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    /**
     * Milliseconds in one day; the int product 24 * 3600 fits easily, and the final L makes the
     * last multiply long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before any test swaps the zone, so stopServer can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer("Paris");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weather.server");
        TimeZone.setDefault(zone);
    }

    /** Makes the local time now hour:minute, by the time zone (the clock itself keeps running). */
    private static void localTimeIs(int hour, int minute) {
        // Epoch milliseconds modulo a day give the UTC time of day, so the needed zone offset is
        // the target time minus that. Example: UTC 10:30 with a target of 12:01 gives +1h31m.
        long offset = hour * 3600000L + minute * 60000L - System.currentTimeMillis() % DAY;
        // Wraps the offset into [-12h, +12h); the +DAY before the second % corrects Java's
        // negative remainders. Example: target 01:00 at UTC 23:00 gives -22h raw, then -10h, 14h,
        // 14h and finally +2h.
        offset = ((offset + DAY / 2) % DAY + DAY) % DAY - DAY / 2;
        // Once wrapped, the offset is at most 43,200,000 ms, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Local"));
    }

    private void cache(double lat, double lng, double fahrenheit, int minutesAgo) {
        // A minimal forecast with empty hourly and daily lists. The temperature is in Fahrenheit:
        // the tests expect 14 to show as -10°C, or as 14°F when Fahrenheit is chosen.
        WeatherEntity weather = WeatherUtils.parseWeatherEntity("{\"latitude\":" + lat + ",\"longitude\":" + lng
                + ",\"timezone\":\"Europe/Oslo\",\"currently\":{\"temperature\":" + fahrenheit
                + ",\"summary\":\"Light Snow\",\"icon\":\"snow\"},\"hourly\":{\"data\":[]},\"daily\":{\"data\":[]}}");
        // Sets the cache's age; the tests use one minute for a fresh cache and twenty for a stale
        // one.
        weather.setUpdatedTime(System.currentTimeMillis() - minutesAgo * 60000L);
        ApplicationModules.getInstants().saveWeatherData(app, lat, lng, weather);
    }

    private Notification daily() {
        // Null when nothing was posted under id 1100; the assertNull checks depend on that.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1100);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> dailyAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Keeps only alarms whose PendingIntent targets AlarmService and ignores any other
            // alarms the app schedules.
            if (AlarmService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                found.add(alarm);
        }
        // Sorted so the expected order 18, 6, 12 matches the chronological order of triggers seen
        // from 12:01.
        Collections.sort(found);
        return found;
    }

    /** The daily alarm's intent for the given hour, as the alarms carry it. */
    private Intent alarmIntent(int hour) {
        // The service posts only when this hour matches the local hour, within its first five
        // minutes, as the window test shows.
        return new Intent(app, AlarmService.class).putExtra("HOUR_OF_DAY", hour);
    }

    private void run(Intent intent) {
        // Runs the intent's handling synchronously on the test thread, without the service's own
        // worker thread.
        Robolectric.buildIntentService(AlarmService.class, intent).create().handleIntent();
    }

    @Test
    public void dailyToggleInTheDrawerSetsAlarmsAtSixTwelveAndEighteenThatPostThePlacesWeather() throws Exception {
        // The first launch lands on the setting screen; pressing Done and launching again reaches
        // MainActivity.
        AppDriver.savePlace("London, United Kingdom", 51.5074, -0.1278);
        Activity setting = AppDriver.launch();
        setting.findViewById(R.id.btn_done_setting).performClick();
        MainActivity main = (MainActivity) AppDriver.launch();
        // Waits up to sixty seconds for the main screen's fetch to cache London's forecast, so the
        // alarm has something to show.
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationModules.getInstants().getWeatherData(app, 51.5074, -0.1278) != null;
            }
        }, 60000));
        // Set after loading and before the toggle, so the three trigger times are worked out from
        // 12:01 local time.
        localTimeIs(12, 1);

        View toggle = main.findViewById(R.id.tg_alarm);
        toggle.performClick();

        // each first goes off the next time its hour comes: 18:00 today, 6:00 and 12:00 tomorrow
        List<ShadowAlarmManager.ScheduledAlarm> alarms = dailyAlarms();
        assertEquals(3, alarms.size());
        int[] hours = {18, 6, 12};
        for (int i = 0; i < 3; i++) {
            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(alarms.get(i).triggerAtTime);
            assertEquals(hours[i] + ":0", trigger.get(Calendar.HOUR_OF_DAY) + ":" + trigger.get(Calendar.MINUTE));
            // Every trigger lies in the future, even the one for the hour that has just passed.
            assertTrue(alarms.get(i).triggerAtTime > System.currentTimeMillis());
            assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(i).interval);
            assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(i).type);
        }

        // the 12:00 alarm goes off
        shadowOf(app).clearStartedServices();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms.get(2));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // The fired intent carries hour 12 and the local time is still just past 12:01, so the
        // notification is posted.
        run(started);

        Notification notification = daily();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, 51.5074, -0.1278);
        assertEquals("London, United Kingdom", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Without the Fahrenheit preference the text is the rounded Celsius value with the summary
        // in parentheses.
        assertEquals(Math.round(WeatherUtils.toCelsius(weather.getCurrently().getTemperature())) + "\u00B0C ("
                + weather.getCurrently().getSummary() + ")", text(notification));
        assertEquals(WeatherUtils.getWeatherIcon(weather.getCurrently().getIcon()), notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second click cancels all three alarms.
        toggle.performClick();
        assertTrue(dailyAlarms().isEmpty());

        // with notifications blocked for the app, the toggle refuses
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        toggle.performClick();
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertTrue(dailyAlarms().isEmpty());
        // The preference is stored as the string "false", not as a boolean.
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
    }

    @Test
    public void onlyTheHourAnAlarmWasSetForWithinItsFirstFiveMinutesPostsTheNotification() {
        AppDriver.savePlace("Oslo, Norway", 59.9139, 10.7522);
        // A forecast cached one minute ago at 14°F, which rounds to -10°C.
        cache(59.9139, 10.7522, 14, 1);

        // None of these posts: 12:06 is past the five-minute window, 13:00 is the wrong hour, and
        // the last intent carries no hour at all.
        localTimeIs(12, 6);
        run(alarmIntent(12));
        localTimeIs(13, 0);
        run(alarmIntent(12));
        localTimeIs(12, 0);
        run(new Intent(app, AlarmService.class));
        assertNull(daily());

        // 12:05 still counts, so the five-minute bound is inclusive.
        localTimeIs(12, 5);
        run(alarmIntent(12));
        assertEquals("-10\u00B0C (Light Snow)", text(daily()));
    }

    @Test
    public void aStaleCacheShowsAtOnceThenTheServersAnswerInTheChosenUnitReplacesAndRefreshesIt() throws Exception {
        AppDriver.savePlace("Oslo, Norway", 59.9139, 10.7522);
        // With Fahrenheit chosen, the stored Fahrenheit value is shown without conversion.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        cache(59.9139, 10.7522, 14, 20);
        // Taken before the service starts, so an updated time at or after it proves the cache was
        // refreshed.
        final long start = System.currentTimeMillis();
        localTimeIs(18, 1);

        // as Android runs it: on the service's worker thread, the service stopping when that returns
        final AlarmService service = Robolectric.buildService(AlarmService.class, alarmIntent(18)).create().startCommand(0, 1).get();
        // Polls for up to 250 × 20 ms = 5 s, because the service does its work on its own thread.
        for (int i = 0; i < 250 && daily() == null; i++)
            Thread.sleep(20);
        // This first notification comes from the stale cache, before the server has answered.
        assertEquals("14\u00B0F (Light Snow)", text(daily()));
        assertTrue(AppDriver.runUntil(() -> shadowOf(service).isStoppedBySelf(), 20000));
        // it stops only once the answer is cached and shown
        assertTrue(ApplicationModules.getInstants().getWeatherData(app, 59.9139, 10.7522).getUpdatedTime() >= start);
        WeatherEntity fresh = ApplicationModules.getInstants().getWeatherData(app, 59.9139, 10.7522);
        assertEquals(Math.round(fresh.getCurrently().getTemperature()) + "\u00B0F (" + fresh.getCurrently().getSummary() + ")",
                text(daily()));
        // The refreshed cache entry carries the saved place's formatted address.
        assertEquals("Oslo, Norway", fresh.getAddressFormatted());
    }

    @Test
    public void itPostsForTheCurrentPlaceWhenAutoDetectIsOnAndRemovesTheNotificationWithoutAPlace() {
        // No chosen place is saved, only the current-location address; auto-detect is switched on
        // so that address is used.
        PreferenceHelper.saveObjectSPR(AppDriver.place("Paris, France", 48.8566, 2.3522), "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        cache(48.8566, 2.3522, 50, 1);
        // Exactly 06:00, the start of the six o'clock window.
        localTimeIs(6, 0);

        run(alarmIntent(6));
        assertEquals("Paris, France", daily().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // With auto-detect off and no other place saved, running the alarm leaves no notification.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        run(alarmIntent(6));
        assertNull(daily());
    }
}
