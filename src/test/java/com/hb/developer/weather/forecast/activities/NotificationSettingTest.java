/*
 * Robolectric tests that flip the ongoing and daily notification switches on the notification
 * settings screen and in the radar screen's drawer. Each check reads the shadow AlarmManager's
 * scheduled alarms, the queue of started services, the notification posted under id 1122 and the
 * stored preference flags. Every test runs against a weather server and with the default time zone
 * shifted so local wall time is 12:01, which fixes which daily alarms fall today and which fall
 * tomorrow. alarmsFor turns one service's alarms into a short string compared with literals such
 * as DAILY, and nextStarted pops the started-service queue until it reaches that service.
 */
package com.hb.developer.weather.forecast.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.radar.RadarActivity;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.models.location.Location;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.service.AlarmService;
import com.hb.developer.weather.forecast.service.NotificationService;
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

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    /**
     * Captured when the instance is built, before startServer replaces the default, so stopServer
     * can put it back and later tests don't inherit the shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The zone offset is 721 minutes (12:01) minus the UTC milliseconds already elapsed today, so
     * UTC time of day plus the offset lands on 12:01. At 09:30 UTC the offset is 43,260,000 −
     * 34,200,000 = 9,060,000 ms (+2:31); at 20:00 UTC it is 43,260,000 − 72,000,000 = −28,740,000
     * ms (−7:59).
     */
    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer("Paris");
        // the local time is 12:01
        TimeZone.setDefault(new SimpleTimeZone((int) (721 * 60000L - System.currentTimeMillis() % (24 * 3600000L)), "Local"));
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so the server address doesn't carry into the next test.
        System.clearProperty("weather.server");
        TimeZone.setDefault(zone);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The alarms that start the given service, each as "extra HOUR_OF_DAY@trigger time/interval in
     * minutes", in trigger order.
     */
    private String alarmsFor(Class<?> service) {
        // Copied into a new list so sorting leaves the shadow's own list untouched.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>(shadowOf(alarmManager()).getScheduledAlarms());
        Collections.sort(alarms);
        StringBuilder sb = new StringBuilder();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // The PendingIntent's saved intent names the component the alarm will start; alarms
            // for any other class are skipped.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (!service.getName().equals(intent.getComponent().getClassName()))
                continue;
            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(alarm.triggerAtTime);
            // Only AlarmService entries get "hour@time". Other services contribute just
            // "/interval", so a 1,800,000 ms repeat reads "/30". Minutes are not zero-padded, so
            // 18:00 prints as "18:0".
            if (service == AlarmService.class)
                sb.append(intent.getIntExtra("HOUR_OF_DAY", -1)).append('@').append(trigger.get(Calendar.HOUR_OF_DAY))
                        .append(':').append(trigger.get(Calendar.MINUTE));
            sb.append('/').append(alarm.interval / 60000).append(' ');
        }
        // With no matching alarm the result is "", which the tests use to check that alarms were
        // cancelled.
        return sb.toString().trim();
    }

    /** At 12:01 the 18:00 alarm first goes off today, the 6:00 and 12:00 ones tomorrow. */
    private static final String DAILY = "18@18:0/1440 6@6:0/1440 12@12:0/1440";

    /**
     * Each getNextStartedService call consumes an entry, so intents for other services are dropped
     * on the way. It returns null once the queue is empty.
     */
    private Intent nextStarted(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName()))
                return intent;
        }
        return null;
    }

    @Test
    public void theDrawersNotificationRowOpensTheSettingsWhoseSwitchesTurnBothNotificationsOnAndOff() throws Exception {
        Address london = new Address("London, United Kingdom", false);
        london.setGeometry(new Geometry(new Location(51.5074, -0.1278)));
        Preference.addAddressInDB(app, london);
        // The first launch stops on the unit setup screen; pressing done lets the second launch
        // reach the main screen.
        Activity setting = AppDriver.launch();
        setting.findViewById(R.id.btn_done_setting).performClick();
        Activity main = AppDriver.launch();

        main.findViewById(R.id.ll_notifi).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationSetting.class.getName(), next.getComponent().getClassName());
        Activity settings = AppDriver.start(next);
        CompoundButton ongoing = (CompoundButton) settings.findViewById(R.id.tg_notifi_ongoing);
        CompoundButton daily = (CompoundButton) settings.findViewById(R.id.tg_alarm);
        // Both switches start off because nothing has been stored for them yet.
        assertFalse(ongoing.isChecked());
        assertFalse(daily.isChecked());

        // Weather is saved under the same coordinates as the London address, marked as just
        // updated, so the notification service run below has data to show.
        WeatherEntity weather = WeatherUtils.parseWeatherEntity("{\"timezone\":\"Europe/London\",\"currently\":"
                + "{\"temperature\":50,\"summary\":\"Clear\",\"icon\":\"clear-day\"},\"hourly\":{\"data\":[]}}");
        weather.setUpdatedTime(System.currentTimeMillis());
        ApplicationModules.getInstants().saveWeatherData(app, 51.5074, -0.1278, weather);
        // Emptying the queue means nextStarted finds only the service started by the ongoing
        // switch.
        shadowOf(app).clearStartedServices();
        ongoing.performClick();
        assertEquals("/30", alarmsFor(NotificationService.class));
        // Robolectric records started services without running them, so the intent is handled here
        // by hand to post the notification.
        Robolectric.buildIntentService(NotificationService.class, nextStarted(NotificationService.class)).create().handleIntent();
        assertNotNull(shadowOf(notificationManager()).getNotification(1122));
        daily.performClick();
        assertEquals(DAILY, alarmsFor(AlarmService.class));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", app));

        // Turning both switches off must cancel every alarm, remove notification 1122 and store
        // false for both keys.
        ongoing.performClick();
        daily.performClick();
        assertEquals("", alarmsFor(NotificationService.class));
        assertEquals("", alarmsFor(AlarmService.class));
        assertNull(shadowOf(notificationManager()).getNotification(1122));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", app));
    }

    @Test
    public void withNotificationsBlockedForTheAppBothSwitchesRefuseWithTheirToast() throws Exception {
        // With app notifications disabled, each switch must refuse to turn on.
        shadowOf(notificationManager()).setNotificationsEnabled(false);
        Activity settings = AppDriver.start(new Intent(app, NotificationSetting.class));

        for (int id : new int[]{R.id.tg_notifi_ongoing, R.id.tg_alarm}) {
            // The toast record is reset per switch so the message checked comes from this click.
            ShadowToast.reset();
            CompoundButton toggle = (CompoundButton) settings.findViewById(id);
            toggle.performClick();
            assertFalse(toggle.isChecked());
            assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        }
        // No alarm was scheduled and no service started. Both keys read back as empty strings,
        // whereas after real use the first test reads them as booleans.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("", PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", app));
        assertEquals("", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
    }

    @Test
    public void theRadarScreensDrawerSetsTheSameNotificationsAndOpensTheSettings() throws Exception {
        Activity radar = AppDriver.start(new Intent(app, RadarActivity.class));

        // The radar drawer's daily switch schedules the same three alarms as the settings screen.
        radar.findViewById(R.id.tg_alarm).performClick();
        assertEquals(DAILY, alarmsFor(AlarmService.class));
        // The queue is cleared so the service check below sees only what the ongoing switch
        // started.
        shadowOf(app).clearStartedServices();
        radar.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertEquals("/30", alarmsFor(NotificationService.class));
        assertNotNull(nextStarted(NotificationService.class));

        radar.findViewById(R.id.ll_notifi).performClick();
        assertEquals(NotificationSetting.class.getName(), shadowOf(radar).getNextStartedActivity().getComponent().getClassName());
    }
}
