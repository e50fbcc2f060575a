/*
 * End-to-end checks of the main activity under Robolectric. A stub weather server answers lookups,
 * places are saved through AppDriver, and the app is launched as from its launcher with the
 * location permission refused. Fetches finish asynchronously, so tests wait with
 * AppDriver.runUntil, a Callable and a limit in milliseconds. Shown values are compared with the
 * WeatherEntity the app cached in ApplicationModules for the same coordinates. The tests cover the
 * IP-based first start, a failed lookup, paging between places, refresh, units and clock settings,
 * the hour and day lists, the drawer, the exit dialog, the background, the pager with only the ad
 * page, and days with few hours.
 */
package com.hb.developer.weather.forecast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.developer.weather.forecast.activities.MyLocationActivity;
import com.hb.developer.weather.forecast.custom.view.CircularSeekBar;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.fragments.DailyListFragment;
import com.hb.developer.weather.forecast.fragments.HourlyListFragment;
import com.hb.developer.weather.forecast.fragments.HourlyWeatherFragment;
import com.hb.developer.weather.forecast.fragments.NavigationDrawerFragment;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Stays null in tests that start no server, which is why tearDown checks it before stopping.
     */
    private WeatherServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        if (server != null)
            server.stop();
        // aFailedIpLookupToastsTheErrorAndShowsTheSavedPlaces sets this property itself to a
        // closed port; clearing it keeps that address from reaching later tests.
        System.clearProperty("weather.server");
    }

    /** The app from its launcher, units set up before, location permission refused. */
    private void launch(boolean autoDetect) throws Exception {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", autoDetect, context);
        main = (MainActivity) AppDriver.launch();
        // When autoDetect is true, the refusal leaves the IP lookup to find the place, which
        // firstStartFindsThePlaceByIpAndShowsItsWeather relies on.
        main.onRequestPermissionsResult(1004, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    /**
     * A page counts as loaded once its temperature text is non-empty. The wait lasts up to 20
     * seconds, and callers assert the boolean result.
     */
    private boolean pageLoaded() throws Exception {
        return AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = AppDriver.currentPage(main);
                return page != null && text(page, R.id.tvTemperature).length() > 0;
            }
        }, 20000);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String title() {
        // Read from the decor view, so this is the activity's toolbar title rather than a text
        // inside the current page.
        return text(main.getWindow().getDecorView(), R.id.tvTitle);
    }

    /**
     * The parameter is final because the anonymous Callable captures it.
     */
    private boolean titleBecomes(final String title) throws Exception {
        return AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.equals(title());
            }
        }, 5000);
    }

    private WeatherEntity cached(double lat, double lng) {
        // Returns what the app stored for these exact coordinates, so tests pass the same values
        // used in savePlace or returned by the lookup.
        return ApplicationModules.getInstants().getWeatherData(context, lat, lng);
    }

    @Test
    public void firstStartFindsThePlaceByIpAndShowsItsWeather() throws Exception {
        server = AppDriver.startServer("Paris");
        launch(true);
        assertTrue(pageLoaded());
        View page = AppDriver.currentPage(main);
        assertEquals("Paris,France", title());

        // The place found by the IP lookup is cached under these coordinates.
        WeatherEntity weather = cached(48.8566, 2.3522);
        assertNotNull(weather);
        // The cached temperature is converted with toCelsius and rounded. The regex drops a single
        // leading zero from a two-digit display, so a shown "07" becomes "7" and matches
        // String.valueOf(7).
        assertEquals(String.valueOf(Math.round(WeatherUtils.toCelsius(weather.getCurrently().getTemperature()))),
                text(page, R.id.tvTemperature).replaceFirst("^0(\\d)$", "$1"));
        assertEquals("°C", text(page, R.id.current_temp_unit_symbol));
        assertEquals(weather.getCurrently().getSummary(), text(page, R.id.tvSummary));
        int[] filled = {R.id.min_temp_top, R.id.max_temp_top, R.id.tvWillHome, R.id.tvDewPoint, R.id.tvHumidity,
                R.id.tvCloudCover, R.id.tvPressure, R.id.tvPrecipitation, R.id.tvPreciProbability, R.id.tvUvIndex,
                R.id.tvWindSpeed, R.id.tvWind, R.id.tvSunrise, R.id.tvSunset, R.id.tvDate, R.id.current_time_top,
                R.id.tvMaxTemperature, R.id.tvMinTemperature, R.id.tvTypeTemperature};
        // The resource entry name is the assertion message, so a failure names the empty view.
        for (int id : filled)
            assertFalse(context.getResources().getResourceEntryName(id), text(page, id).isEmpty());
        assertTrue(text(page, R.id.tvPressure).endsWith("hPa"));
        assertTrue(((CircularSeekBar) page.findViewById(R.id.sun_progress)).getProgress() >= 0);
        // The hourly strip is expected to hold 25 items. The daily list and the daily chart each
        // hold one item per cached day.
        assertEquals(25, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(), ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(), ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());
        assertNotNull(((com.github.mikephil.charting.charts.LineChart) page.findViewById(R.id.line_chart_hourly)).getData());
    }

    @Test
    public void aFailedIpLookupToastsTheErrorAndShowsTheSavedPlaces() throws Exception {
        // The socket binds a free port and is closed at the end of the try block, so the app is
        // pointed at a port with nothing listening and its lookup fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("weather.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        launch(true);
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Detect current location failed.".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        // Gives the pager time to be rebuilt from the saved places after the error toast.
        AppDriver.run(1500);
        // London and the ad page, with the looping copies at both ends
        assertEquals(4, main.getViewPager().getAdapter().getCount());
        assertEquals("London, UK", title());
    }

    @Test
    public void eachSavedPlaceHasAPageAndSwipingChangesTheTitle() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        AppDriver.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        launch(false);
        assertTrue(pageLoaded());
        ViewPager pager = main.getViewPager();
        // two places and the ad page, with the looping copies at both ends
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("London, UK", title());

        // Position 0 is a loop copy, so positions 1, 2 and 3 are London, Tokyo and the ad page,
        // and 4 is the trailing copy.
        pager.setCurrentItem(2);
        assertTrue(pageLoaded());
        assertEquals("Tokyo, Japan", title());
        assertNotNull(cached(35.6762, 139.6503));
        pager.setCurrentItem(3);
        assertTrue(titleBecomes(main.getString(R.string.txt_advertisement)));
        // the copy after the last page leads round to the first place
        pager.setCurrentItem(4, false);
        assertTrue(titleBecomes("London, UK"));
        // After landing on the trailing copy, the pager is moved back to the real first page at
        // position 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void pullToRefreshFetchesAgainAndOfflineToasts() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        launch(false);
        assertTrue(pageLoaded());
        WeatherEntity old = cached(51.5074, -0.1278);
        // Backdates the cached entry by 20 minutes. The wait below then passes only once the
        // timestamp is within the last minute, which takes a new fetch.
        old.setUpdatedTime(System.currentTimeMillis() - 20 * 60 * 1000);
        ApplicationModules.getInstants().saveWeatherData(context, 51.5074, -0.1278, old);

        android.support.v4.widget.SwipeRefreshLayout refresh = (android.support.v4.widget.SwipeRefreshLayout)
                AppDriver.currentPage(main).findViewById(R.id.swipe_refresh_layout);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pagerFragment()).onRefresh();
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached(51.5074, -0.1278).getUpdatedTime() > System.currentTimeMillis() - 60 * 1000;
            }
        }, 15000));
        // Once the fetch has finished, the spinner must be stopped.
        assertFalse(refresh.isRefreshing());

        old.setUpdatedTime(System.currentTimeMillis() - 20 * 60 * 1000);
        ApplicationModules.getInstants().saveWeatherData(context, 51.5074, -0.1278, old);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline. The toast is asserted with no
        // idling, so it must be shown during the onRefresh call itself.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pagerFragment()).onRefresh();
        assertEquals(main.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    private android.support.v4.app.Fragment pagerFragment() {
        ViewPager pager = main.getViewPager();
        // Asks the adapter for the fragment at the pager's current position; callers cast it to
        // the refresh listener.
        return ((com.hb.developer.weather.forecast.adapter.WeatherPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    @Test
    public void unitAndClockSettingsChangeThePagesLive() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        launch(false);
        assertTrue(pageLoaded());
        View page = AppDriver.currentPage(main);
        WeatherEntity weather = cached(51.5074, -0.1278);

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", context);
        // Each setting is a preference write followed by the matching notifyChanged. The
        // assertions follow with no idling, so the page must redraw synchronously on the
        // notification.
        WeatherConfig.TemperatureUnit.notifyChanged();
        // In Fahrenheit, the shown value is the cached temperature only rounded, while the Celsius
        // test converts it; so the cache holds Fahrenheit.
        assertEquals(String.valueOf(Math.round(weather.getCurrently().getTemperature())), text(page, R.id.tvTemperature));
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertEquals("°F", text(page, R.id.current_temp_unit_symbol));
        assertEquals(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()) + "°", text(page, R.id.max_temp_top));

        // With both units set to 1, wind speed is shown in MPH and precipitation in inches.
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", 1, context);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", 1, context);
        WeatherConfig.DistanceUnit.notifyChanged();
        assertEquals(Math.round(weather.getCurrently().getWindSpeed()) + " " + main.getString(R.string.MPH), text(page, R.id.tvWindSpeed));
        assertTrue(text(page, R.id.tvPrecipitation).endsWith(main.getString(R.string.inch_str)));

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", context);
        WeatherConfig.TimeFormat.notifyChanged();
        // The page's sunrise is upper-cased before matching, while the top sunrise must already
        // read hh:mm AM or PM.
        assertTrue(text(page, R.id.tvSunrise).toUpperCase().matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(text(page, R.id.tv_sunrise_top).matches("\\d\\d:\\d\\d [AP]M"));

        // pressure in mmHg shows the converted value, on the page's next update
        PreferenceHelper.saveIntSPR("key_pressure_unit", 0, context);
        // Moving away and back triggers the page's next update. The page is looked up again
        // afterwards, since the current view can differ.
        main.getViewPager().setCurrentItem(2);
        main.getViewPager().setCurrentItem(1);
        AppDriver.run(300);
        page = AppDriver.currentPage(main);
        assertEquals(WeatherUtils.toMmHg(weather.getDaily().getData().get(0).getPressure()) + " " + main.getString(R.string.mmhg_str),
                text(page, R.id.tvPressure));
    }

    @Test
    public void moreHoursMoreDaysAndADayOpenTheirListsAndBackReturns() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        launch(false);
        assertTrue(pageLoaded());
        View page = AppDriver.currentPage(main);

        page.findViewById(R.id.llMoreHour).performClick();
        AppDriver.run(200);
        // More hours opens a HourlyListFragment in fragment_container with one row per cached
        // hour. Back removes it and shows the pager again.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HourlyListFragment);
        ListView hours = (ListView) main.findViewById(R.id.lv_details);
        assertEquals(cached(51.5074, -0.1278).getHourly().getData().size(), hours.getAdapter().getCount());
        main.onBackPressed();
        AppDriver.run(300);
        assertEquals(View.VISIBLE, main.getViewPager().getVisibility());
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        page.findViewById(R.id.llMoreDay).performClick();
        AppDriver.run(200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DailyListFragment);
        main.onBackPressed();
        AppDriver.run(300);

        RecyclerView days = (RecyclerView) page.findViewById(R.id.rvDay);
        // The RecyclerView is measured and laid out by hand so that view holders exist for
        // findViewHolderForAdapterPosition. Position 1 is the second day.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 300);
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
        AppDriver.run(200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HourlyWeatherFragment);
        // The app caches that day's hours under the day's time, and the wait ends once they are
        // present.
        final long day = cached(51.5074, -0.1278).getDaily().getData().get(1).getTime();
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ApplicationModules.getInstants().getHourlyWeatherData(context, day) != null;
            }
        }, 15000));
        AppDriver.run(300);
        ListView dayHours = (ListView) main.findViewById(R.id.lvHour);
        // One row per hour of that day, plus the list's header views.
        assertEquals(24 + dayHours.getHeaderViewsCount(), dayHours.getAdapter().getCount());
        android.support.v7.widget.Toolbar dayToolbar = (android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar_hourly);
        // The toolbar's navigation button is found by its type, since it has no id here.
        dayToolbar.getChildAt(navigationButton(dayToolbar)).performClick();
        AppDriver.run(300);
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(View.VISIBLE, main.getViewPager().getVisibility());
    }

    @Test
    public void theDrawerOpensFromTheToolbarClosesOnBackAndOpensMyLocations() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        AppDriver.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        launch(false);
        assertTrue(pageLoaded());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar);

        // The toolbar's navigation button opens the drawer. settle then runs its slide before the
        // state is checked.
        toolbar.getChildAt(navigationButton(toolbar)).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        View drawerView = NavigationDrawerFragment.drawerView;
        // From the second page, Home in the drawer returns the pager to position 1, the first real
        // page.
        main.getViewPager().setCurrentItem(2);
        drawerView.findViewById(R.id.llHome).performClick();
        AppDriver.run(300);
        assertEquals(1, main.getViewPager().getCurrentItem());
        drawerView.findViewById(R.id.llLocation).performClick();
        AppDriver.run(300);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MyLocationActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The drawer's slide runs frame by frame from its drawing pass, which the test stands in for. */
    private static void settle(DrawerLayout drawer) {
        // 40 steps of 20 ms give the slide 800 ms of looper time.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static int navigationButton(android.support.v7.widget.Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                return i;
        }
        // Fails the test when the toolbar has no ImageButton child.
        throw new AssertionError("no navigation button");
    }

    @Test
    public void backShowsTheExitDialogUntilNeverShowAgainIsTicked() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        launch(false);
        assertTrue(pageLoaded());

        // The first back only shows the exit dialog. Ticking never show again and pressing the
        // negative button still keeps the activity open, and the next back finishes it with no
        // dialog.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        ((CheckBox) dialog.findViewById(R.id.cb_never_show_again)).setChecked(true);
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theBackgroundFollowsTheWeatherUntilAutoBackgroundIsOff() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        launch(false);
        assertTrue(pageLoaded());
        ImageView background = (ImageView) main.findViewById(R.id.ivHome);
        // The expected background is the resource chosen for the cached current weather icon.
        int expected = WeatherUtils.getBackgroundResource(cached(51.5074, -0.1278).getCurrently().getIcon());
        assertEquals(expected, Shadows.shadowOf(background.getDrawable()).getCreatedFromResId());

        // Turning auto background off swaps in a solid blue_background_2 ColorDrawable, and
        // turning it on again restores the weather image.
        main.findViewById(R.id.auto_change_bg).performClick();
        assertTrue(background.getDrawable() instanceof ColorDrawable);
        assertEquals(main.getResources().getColor(R.color.blue_background_2), ((ColorDrawable) background.getDrawable()).getColor());

        main.findViewById(R.id.auto_change_bg).performClick();
        assertEquals(expected, Shadows.shadowOf(background.getDrawable()).getCreatedFromResId());

        // a background set with auto background on leaves the weather on screen
        main.setBackgroundRes(expected);
        assertEquals(View.VISIBLE, main.getViewPager().getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_option_home).getVisibility());
    }

    @Test
    public void withOnlyTheAdPageThePagerStillUpdatesIt() throws Exception {
        // With no server and no saved place, the pager holds only the ad page and no loop copies,
        // so its count is 1.
        launch(false);
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.currentPage(main) != null;
            }
        }, 5000));
        assertEquals(1, main.getViewPager().getAdapter().getCount());
        // The title is cleared first, so the assertion proves that updateFragment(0) set it again
        // for the ad page.
        main.setTitleText("");
        ((com.hb.developer.weather.forecast.adapter.WeatherPagerAdapter) main.getViewPager().getAdapter()).updateFragment(0);
        assertEquals(main.getString(R.string.txt_advertisement), title());
    }

    @Test
    public void aDayWithFewerThan24HoursOrNoneOpensWithWhatThereIs() throws Exception {
        server = AppDriver.startServer("Paris");
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        launch(false);
        assertTrue(pageLoaded());
        RecyclerView days = (RecyclerView) AppDriver.currentPage(main).findViewById(R.id.rvDay);
        days.measure(0, 0);
        days.layout(0, 0, 1000, 300);
        // Runs first with 3 hours, then with 0. Each pass trims the cached hourly list to its
        // first n entries and saves it under the second day's time, so opening that day reads the
        // trimmed data. With 0 hours the list is hidden.
        for (int hours : new int[]{3, 0}) {
            WeatherEntity weather = cached(51.5074, -0.1278);
            weather.getHourly().getData().subList(hours, weather.getHourly().getData().size()).clear();
            ApplicationModules.getInstants().saveHourlyWeatherData(context,
                    String.valueOf(weather.getDaily().getData().get(1).getTime()), weather);
            days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
            AppDriver.run(300);
            ListView dayHours = (ListView) main.findViewById(R.id.lvHour);
            assertEquals(hours + dayHours.getHeaderViewsCount(), dayHours.getAdapter().getCount());
            assertEquals(hours == 0 ? View.GONE : View.VISIBLE, dayHours.getVisibility());
            main.onBackPressed();
            AppDriver.run(300);
        }
    }
}
