/*
 * Runs ServiceLockScreen end to end under Robolectric against a local weather server and reads its
 * overlay windows from the shadow window manager. The broadcast helper is the common entry point.
 * It delivers an intent, creates the lock screen service from whatever start that caused, and
 * keeps the controller in lock for later unlock calls. Tests then poll until the pages show a
 * place and check texts, adapters, touch gestures, dialog toggles, alarms and the intents that
 * leave the lock screen. setUp seeds London as the first saved place, turns the lock screen on and
 * grants the overlay permission; tests needing other conditions change these before broadcasting.
 */
package com.hb.developer.weather.forecast.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.models.location.Geometry;
import com.hb.developer.weather.forecast.models.location.Location;
import com.hb.developer.weather.forecast.models.weather.DataDay;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.ApiUrls;
import com.hb.developer.weather.forecast.network.BaseApplication;
import com.hb.developer.weather.forecast.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The weather lock screen as Android runs it: the boot broadcast reaches the manifest's
 * ReceiverLockScreen, which starts ServiceLockScreen; the service draws its windows and registers
 * the receiver for screen-on; the pages show the cached weather, then the weather it fetches from
 * the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLockScreenTest {
    /**
     * London's coordinates for the first saved place; its weather is cached and looked up under
     * exactly these values.
     */
    private static final double LAT = 51.5074, LNG = -0.1278;
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    /**
     * Replaced by broadcast each time it creates a service; tests call unlock on the latest
     * instance through it.
     */
    private ServiceController<ServiceLockScreen> lock;

    @Before
    public void setUp() {
        Address london = new Address("London, UK", false);
        // London is stored with coordinates so the service can ask for its weather. The
        // failing-server test uses a place without geometry to show that nothing is fetched.
        london.setGeometry(new Geometry(new Location(LAT, LNG)));
        Preference.addAddressInDB(app, london);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // Without this grant the service asks for the permission and stops, as the dedicated test
        // checks.
        ShadowSettings.setCanDrawOverlays(true);
        // the screen was off, so no screen of the app is in front (another test may have left one)
        BaseApplication.deactivate();
    }

    @After
    public void tearDown() {
        // Some tests never start a server, and the failing-server test sets it to null after
        // stopping it.
        if (server != null)
            server.stop();
        // The failing-server test sets this property by hand; clearing it keeps the dead address
        // from reaching later tests in the same JVM.
        System.clearProperty("weather.server");
    }

    // ---- helpers

    private static String fetch(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so one next() returns the whole
        // body; an empty body makes next() throw.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** The snapshot the main screen leaves for the lock screen: Tokyo's weather. */
    private void cacheTokyo() throws Exception {
        // Uses what the local server returns for Tokyo's coordinates, then renames it so a test
        // can tell this snapshot from weather fetched later.
        WeatherEntity tokyo = WeatherUtils.parseWeatherEntity(fetch(ApiUrls.buildForecastUrl(35.6762, 139.6503)));
        tokyo.setAddressFormatted("Tokyo, Japan");
        // The boot test and the failing-server test expect the first pages to be built from this
        // saved object.
        PreferenceHelper.saveObjectSPR(tokyo, "KEY_ADD_DATABASE_WEATHER", app);
    }

    private static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Copied into a new list so callers can hold it while windows are added or removed.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    /** The lock screen's window, or null when none is shown. */
    private static View lockWindow() {
        // Matched by the root view's id; other windows the service adds are ignored here but
        // counted by windows().
        for (View view : windows()) {
            if (view.getId() == R.id.view_main_lock_screen)
                return view;
        }
        return null;
    }

    /** Sends a broadcast as the system does, and creates the lock screen service it starts (null if none). */
    private ServiceLockScreen broadcast(String action) {
        // Idling the main looper lets receivers handle the intent before the queue of started
        // services is read.
        app.sendBroadcast(new Intent(action));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // Drains every queued start and keeps the last one for ServiceLockScreen; starts for other
        // services are discarded.
        for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(ServiceLockScreen.class.getName()))
                started = next;
        }
        // Null means no lock screen service was started, which tests use to show the broadcast was
        // ignored.
        if (started == null)
            return null;
        // Uses startId 1 every time; the new controller replaces the previous one in lock.
        lock = Robolectric.buildService(ServiceLockScreen.class, started).create().startCommand(0, 1);
        // a frame: the window is laid out and the pager makes its pages
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        return lock.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String celsius(double fahrenheit) {
        // Rounded as the pages show it: 33.8°F becomes 1.0°C, giving "1".
        return String.valueOf(Math.round(WeatherUtils.toCelsius(fahrenheit)));
    }

    /** A temperature as the pages show it: 1 to 9 get a leading zero. */
    private static String unpadded(String shown) {
        // Strips one leading zero from a two-digit value, so "05" becomes "5", while "12" and "-3"
        // pass through unchanged.
        return shown.replaceFirst("^0(\\d)$", "$1");
    }

    private boolean showsPlace(final String place) throws Exception {
        // Polls for up to 15 s and is true once the lock window exists and its address line equals
        // the place.
        return AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View root = lockWindow();
                return root != null && place.equals(text(root, R.id.tv_address_lock));
            }
        }, 15000);
    }

    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends a press, then ten moves spaced 10 ms apart, each covering a tenth of the distance,
        // then a release at 120 ms. A drag from 5 to 105 moves through 15, 25 … 105.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }

    // ---- the jobs

    @Test
    public void bootShowsTheLockScreenFromTheCacheThenWithFreshWeather() throws Exception {
        // Must be running before cacheTokyo, which fetches from it.
        server = AppDriver.startServer("Paris");
        cacheTokyo();

        // Non-null means the boot broadcast reached the receiver and it started ServiceLockScreen.
        assertNotNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
        View root = lockWindow();
        assertNotNull(root);
        // the pages are made from the snapshot the app left (Tokyo), then show the first place's
        // weather, fetched, cached and shown on both pages
        assertTrue(showsPlace("London, UK"));
        // The fetched weather is cached under London's coordinates, and every expected value below
        // is read from this entry.
        WeatherEntity london = ApplicationModules.getInstants().getWeatherData(app, LAT, LNG);
        assertNotNull(london);
        DataDay today = london.getDaily().getData().get(0);
        assertTrue(text(root, R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertFalse(text(root, R.id.tv_time_day_lock).isEmpty());
        assertEquals(WeatherUtils.getSummaryText(london.getCurrently().getSummary(), app), text(root, R.id.tv_summary_lock));
        assertEquals(WeatherUtils.getWeatherIcon(london.getCurrently().getIcon()),
                Shadows.shadowOf(((ImageView) root.findViewById(R.id.iv_thumbnail_weather)).getDrawable()).getCreatedFromResId());
        // The shown value may be zero-padded, so it goes through unpadded before it is compared
        // with the rounded Celsius reading.
        assertEquals(celsius(london.getCurrently().getTemperature()), unpadded(text(root, R.id.tv_temperature_lock)));
        // Celsius is expected because no unit preference is set.
        assertEquals("c", text(root, R.id.tv_type_temperate_lock));
        assertEquals(app.getString(R.string.max_temperature) + celsius(today.getTemperatureMax()), text(root, R.id.tv_temperature_max_lock));
        assertEquals(app.getString(R.string.min_temperature) + celsius(today.getTemperatureMin()), text(root, R.id.tv_temperature_min_lock));
        // Wind speed is converted to km/h and rounded before the unit string is appended.
        assertEquals(Math.round(WeatherUtils.toKmh(london.getCurrently().getWindSpeed())) + app.getString(R.string.distance_km),
                text(root, R.id.tv_wind_speed));
        // One row per hourly entry in the cached forecast.
        assertEquals(london.getHourly().getData().size(), ((RecyclerView) root.findViewById(R.id.rv_hour_weather)).getAdapter().getItemCount());

        ((ViewPager) root.findViewById(R.id.viewpager_lock_screen)).setCurrentItem(1);
        // The second page, the details view, has its own name and temperature views.
        assertEquals("London, UK", text(root, R.id.tv_name_lock));
        assertEquals(celsius(london.getCurrently().getTemperature()), unpadded(text(root, R.id.tv_temperature_lock_details)));
        assertEquals(celsius(today.getTemperatureMax()), text(root, R.id.tv_temperature_max_lock_details));
        assertEquals(celsius(london.getCurrently().getDewPoint()), text(root, R.id.tvDewPointLock));
        // Humidity is stored as a fraction, so 0.81 shows as "81 %".
        assertEquals(Math.round(london.getCurrently().getHumidity() * 100) + " %", text(root, R.id.tvHumidityLock));
        assertFalse(text(root, R.id.tvSunriseLock).isEmpty());
        assertEquals(london.getHourly().getData().size(), ((RecyclerView) root.findViewById(R.id.rv_hour_lock_details)).getAdapter().getItemCount());
        assertEquals(london.getDaily().getData().size(), ((RecyclerView) root.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount());
        // The pull-to-refresh spinner must have stopped once the fetch finished.
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }

    @Test
    public void swipeOrUnlockBarUnlocks_screenOnLocksAgain_cameraShareAndRateLeaveThroughTheirIntents() throws Exception {
        server = AppDriver.startServer("Paris");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(showsPlace("London, UK"));

        // swiping the surface open from the left edge unlocks: both windows are removed
        View root = lockWindow();
        // Drags across the full width at mid-height, starting 5 px from the left edge.
        drag(root, 5, root.getWidth() - 5, root.getHeight() / 2f);
        // The swipe layout finishes opening through its scroller, so computeScroll is pumped with
        // 20 ms of looper time per step, for up to 60 steps (1.2 s), until the window is gone.
        for (int i = 0; i < 60 && lockWindow() != null; i++) {
            root.computeScroll();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertNull(lockWindow());
        // An empty list means every window the service added was removed, not only the main one.
        assertTrue(windows().isEmpty());

        // the screen turning on brings the lock screen back (the receiver the service registered)
        broadcast(Intent.ACTION_SCREEN_ON);
        root = lockWindow();
        assertNotNull(root);
        // sliding the unlock bar's thumb, through the window as a finger does: the pager and the
        // swipe layout keep out of it; a slide that stops half way does not unlock
        View bar = root.findViewById(R.id.iv_unlock);
        // Window coordinates are needed because the drag is dispatched to the root. The start x
        // lies half the bar's height in from its left edge, where the thumb sits.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float y = at[1] + bar.getHeight() / 2f, start = at[0] + bar.getHeight() / 2f;
        // Dragging only to the bar's middle must leave the layout closed and the window shown.
        drag(root, start, at[0] + bar.getWidth() / 2f, y);
        assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) root).getOpenStatus());
        assertNotNull(lockWindow());
        // Dragging to the bar's right end unlocks.
        drag(root, start, at[0] + bar.getWidth(), y);
        assertTrue(windows().isEmpty());

        broadcast(Intent.ACTION_SCREEN_ON);
        // Each way out removes all windows and starts an activity, which is read back from the
        // shadow's started-activity queue.
        lockWindow().findViewById(R.id.iv_camera_lock).performClick();
        assertTrue(windows().isEmpty());
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        broadcast(Intent.ACTION_SCREEN_ON);
        root = lockWindow();
        ((ViewPager) root.findViewById(R.id.viewpager_lock_screen)).setCurrentItem(1);
        root.findViewById(R.id.iv_share_details_lock).performClick();
        assertTrue(windows().isEmpty());
        Intent share = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, and its text begins with the
        // place name.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("London, UK: "));

        broadcast(Intent.ACTION_SCREEN_ON);
        root = lockWindow();
        root.findViewById(R.id.iv_rate_details_lock).performClick();
        assertTrue(windows().isEmpty());
        Intent rate = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens this app's store listing through a market: URI built from the package name.
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void theSettingsDialogSwitchesTheDailyNotificationAndTheLockScreen_DoneClosesIt() throws Exception {
        server = AppDriver.startServer("Paris");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(showsPlace("London, UK"));
        View root = lockWindow();

        // Opening settings shows a dialog whose lock-screen toggle reflects KEY_LOCK_SCREEN, which
        // setUp set to true.
        root.findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((android.widget.ToggleButton) dialog.findViewById(R.id.tg_lock_screen_menu)).isChecked());

        // the daily notification: three daily alarms for AlarmService, each with its hour
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<Integer> hours = new ArrayList<>();
        // Every scheduled alarm must target AlarmService and repeat daily. Their HOUR_OF_DAY
        // extras, with -1 when missing, are sorted because the order they were scheduled in is not
        // asserted.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            hours.add(intent.getIntExtra("HOUR_OF_DAY", -1));
        }
        java.util.Collections.sort(hours);
        assertEquals(java.util.Arrays.asList(6, 12, 18), hours);
        // A second click stores "false" and cancels all three alarms.
        dialog.findViewById(R.id.tg_notifi_screen_menu).performClick();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Done with the lock screen still on closes the dialog only
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(lockWindow());

        // turning the lock screen off stops the service; Done then takes the lock screen away
        root.findViewById(R.id.iv_setting_lock).performClick();
        assertTrue(dialog.isShowing());
        // Turning the lock screen off saves false and requests a stop of the service, seen as a
        // stopped-service intent.
        dialog.findViewById(R.id.tg_lock_screen_menu).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(ServiceLockScreen.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Done now removes the windows, and the unlock action is the last broadcast sent.
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(windows().isEmpty());
        List<Intent> broadcasts = Shadows.shadowOf(app).getBroadcastIntents();
        assertEquals("com.hb.developer.weather.forecast.unlock", broadcasts.get(broadcasts.size() - 1).getAction());

        // and the screen turning on no longer shows it
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));
    }

    // ---- the rules they rest on

    @Test
    public void aStartFromTheAppOnlyArmsScreenOn_whichShowsTheLockScreenWhileItIsOnAndNoCallIsUnderWay() throws Exception {
        server = AppDriver.startServer("Paris");
        // started as the app starts it (MainActivity, the toggles): nothing shown yet
        ServiceLockScreen fromApp = Robolectric.buildService(ServiceLockScreen.class,
                new Intent(app, ServiceLockScreen.class)).create().startCommand(0, 1).get();
        // A plain start from the app draws nothing and stops itself.
        assertTrue(windows().isEmpty());
        assertTrue(Shadows.shadowOf(fromApp).isStoppedBySelf());

        // With the preference off, screen-on starts no lock screen service, and a stop of it is
        // requested instead.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));
        assertEquals(ServiceLockScreen.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call keeps the lock screen away; once the call state is idle again, the same
        // broadcast shows it.
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(broadcast(Intent.ACTION_SCREEN_ON));
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(broadcast(Intent.ACTION_SCREEN_ON));
        assertNotNull(lockWindow());
    }

    @Test
    public void withoutTheOverlayPermissionTheServiceAsksForItAndStops() {
        // Overrides the grant from setUp before the boot broadcast.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceLockScreen service = broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(windows().isEmpty());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        Intent asked = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // NEW_TASK is required because the activity is started from a service rather than from an
        // activity.
        assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aFailingServerKeepsTheCachedPage_aFreshCacheIsShownWithoutAskingTheServer() throws Exception {
        server = AppDriver.startServer("Paris");
        cacheTokyo();
        // London's forecast is fetched while the server still runs, so it can be cached by hand
        // later.
        WeatherEntity london = WeatherUtils.parseWeatherEntity(fetch(ApiUrls.buildForecastUrl(LAT, LNG)));
        server.stop();
        server = null;
        // Binding port 0 picks a free port. The socket is closed on leaving the block, so requests
        // to that address are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weather.server", "http://127.0.0.1:" + closed.getLocalPort());
        }

        // a failing server: the snapshot stays and the spinner stops
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        View root = lockWindow();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_lock_screen);
        // Gives the failed request time to finish before the spinner is checked.
        AppDriver.run(500);
        assertFalse(refresh.isRefreshing());
        assertEquals("Tokyo, Japan", text(root, R.id.tv_address_lock));
        // Unlocks through the controller kept by broadcast, so the next screen-on shows a new lock
        // screen.
        lock.get().unlock();

        // the first place's weather cached minutes ago is shown at once, with no request
        london.setAddressFormatted("London, UK");
        // Five minutes old (300,000 ms), recent enough to be shown without a request.
        london.setUpdatedTime(System.currentTimeMillis() - 5 * 60 * 1000);
        ApplicationModules.getInstants().saveWeatherData(app, LAT, LNG, london);
        broadcast(Intent.ACTION_SCREEN_ON);
        root = lockWindow();
        assertEquals("London, UK", text(root, R.id.tv_address_lock));
        assertEquals(celsius(london.getCurrently().getTemperature()), unpadded(text(root, R.id.tv_temperature_lock)));
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());

        // a first place without coordinates: nothing is asked for, and no spinner turns
        lock.get().unlock();
        // Replaces the first place with one that has no geometry, so there are no coordinates to
        // ask the server about.
        Preference.removeDataBase(app, 0);
        Preference.addAddressInDB(app, new Address("Nowhere", false));
        broadcast(Intent.ACTION_SCREEN_ON);
        assertFalse(((SwipeRefreshLayout) lockWindow().findViewById(R.id.swipe_refresh_lock_screen)).isRefreshing());
    }
}
