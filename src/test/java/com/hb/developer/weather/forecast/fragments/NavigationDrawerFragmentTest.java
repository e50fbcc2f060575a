/*
 * Exercises the main screen's navigation drawer under Robolectric, with a local weather server
 * started before each test and stopped after it. Unit toggles are checked on both loaded pages and
 * again after a relaunch, the background toggle against the main screen's own button, each info
 * row against the intent it starts, and the Pro dialog against the flag it stores. Helpers read
 * pager pages by position, poll until a page shows its sunrise time, and drain the queue of
 * started intents, so each assertion sees only what the click under test started.
 */
package com.hb.developer.weather.forecast.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.WeatherPagerAdapter;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer of the main screen: the unit toggles, the background toggle, the share / rate / more
 * apps / feedback / report rows, the Pro dialog and the version label.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private MainActivity main;

    /**
     * The unit settings keep their listeners in static lists that outlive a test, so they are
     * cleared by reflection before the server starts.
     */
    @Before
    public void startServer() throws Exception {
        // pages of apps started by earlier tests must not hear this test's unit changes
        for (WeatherConfig.UnitSetting setting : new WeatherConfig.UnitSetting[]{
                WeatherConfig.TemperatureUnit, WeatherConfig.DistanceUnit, WeatherConfig.TimeFormat})
            ReflectionHelpers.<List<?>>getField(setting, "listeners").clear();
        server = AppDriver.startServer("Paris");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("weather.server");
    }

    /**
     * getView() is null until the page's fragment has built its view, which is why waitForPage
     * checks for null first.
     */
    private View page(int position) {
        return ((WeatherPagerAdapter) main.getViewPager().getAdapter()).getItem(position).getView();
    }

    private String pageText(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 20 s until the pager has an adapter, the page at this position has a view and
     * its sunrise text is non-empty; assertTrue fails on timeout.
     */
    private void waitForPage(final int position) throws Exception {
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getViewPager().getAdapter() != null && page(position) != null
                        && pageText(position, R.id.tvSunrise).length() > 0;
            }
        }, 20000));
    }

    /** The temperature (°F) of the weather the app stored for the place. */
    private double temperatureAt(double[] place) {
        // place[0] is the latitude and place[1] the longitude; it reads the weather the app cached
        // for that place.
        return ApplicationModules.getInstants().getWeatherData(app, place[0], place[1]).getCurrently().getTemperature();
    }

    private View drawer() {
        return main.findViewById(R.id.navigation_drawer);
    }

    private void click(int id) {
        drawer().findViewById(id).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The main screen from the launcher, after the units screen has been confirmed once. */
    private void launchSetUp() throws Exception {
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", app);
        main = (MainActivity) AppDriver.launch();
        while (nextStarted() != null) ;
    }

    @Test
    public void unitTogglesRedrawEveryOpenPageAtOnceAndSurviveARestart() throws Exception {
        AppDriver.savePlace("Paris, France", 48.8566, 2.3522);
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        // Without KEY_REMEMBER the launch shows the settings screen; its done button starts the
        // main screen, which the test then starts itself.
        Activity settings = AppDriver.launch();
        settings.findViewById(R.id.btn_done_setting).performClick();
        main = (MainActivity) AppDriver.start(nextStarted());
        // pages: [ad copy, Paris, London, ad, Paris copy]; London loads once shown
        waitForPage(1);
        main.getViewPager().setCurrentItem(2);
        waitForPage(2);

        // Index 0 is left null so that places[p] lines up with pager position p.
        double[][] places = {null, {48.8566, 2.3522}, {51.5074, -0.1278}};
        for (int p = 1; p <= 2; p++) {
            // Math.round gives a whole number, so the text compared is like "20" and not "20.0".
            assertEquals(String.valueOf(Math.round(WeatherUtils.toCelsius(temperatureAt(places[p])))),
                    pageText(p, R.id.tvTemperature));
            assertTrue(pageText(p, R.id.tvWindSpeed).endsWith(" km/h"));
            assertTrue(pageText(p, R.id.tvSunrise).matches("\\d\\d:\\d\\d"));
        }
        // The defaults are Celsius (unchecked) and kilometres (checked).
        assertFalse(((ToggleButton) drawer().findViewById(R.id.tgTemperature)).isChecked());
        assertTrue(((ToggleButton) drawer().findViewById(R.id.tgDistance)).isChecked());

        click(R.id.tgTemperature);
        click(R.id.tgDistance);
        click(R.id.tg_time_format_menu);
        // After the three toggles, both open pages show °F whole numbers, mph and 12-hour times
        // ending in AM or PM, with no reload.
        for (int p = 1; p <= 2; p++) {
            assertEquals(String.valueOf(Math.round(temperatureAt(places[p]))), pageText(p, R.id.tvTemperature));
            assertTrue(pageText(p, R.id.tvWindSpeed), pageText(p, R.id.tvWindSpeed).endsWith(" mph"));
            assertTrue(pageText(p, R.id.tvSunrise), pageText(p, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));
        }

        // a restart from the launcher goes straight to the pages, in the units chosen in the drawer
        main = (MainActivity) AppDriver.launch();
        waitForPage(1);
        assertEquals("°F", pageText(1, R.id.current_temp_unit_symbol));
        assertTrue(pageText(1, R.id.tvWindSpeed).endsWith(" mph"));
        assertTrue(pageText(1, R.id.tvSunrise).matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(((ToggleButton) drawer().findViewById(R.id.tgTemperature)).isChecked());
        assertFalse(((ToggleButton) drawer().findViewById(R.id.tgDistance)).isChecked());
        assertTrue(((ToggleButton) drawer().findViewById(R.id.tg_time_format_menu)).isChecked());
    }

    @Test
    public void beforeTheUnitsAreSetUpTheTogglesShowTheDefaultsAndSaveNothing() throws Exception {
        // the main screen opened without the units screen ever confirmed (no KEY_REMEMBER)
        main = (MainActivity) AppDriver.start(new Intent(app, MainActivity.class));
        ToggleButton distance = (ToggleButton) drawer().findViewById(R.id.tgDistance);
        assertTrue(distance.isChecked());

        click(R.id.tgTemperature);
        click(R.id.tgDistance);
        click(R.id.tg_time_format_menu);
        // Keys that were never written read as "", which shows that the toggles stored nothing.
        assertEquals("", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", app));
        assertEquals("", PreferenceHelper.getStringKey("KEY_KM_DISTANCE", app));
        assertEquals("", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", app));
    }

    @Test
    public void theBackgroundToggleMatchesTheMainScreensButton() throws Exception {
        launchSetUp();
        ToggleButton toggle = (ToggleButton) drawer().findViewById(R.id.tg_backround_by_weather);
        ImageView button = (ImageView) main.findViewById(R.id.auto_change_bg);
        // The background toggle is on by default.
        assertTrue(toggle.isChecked());

        button.performClick();
        assertFalse(toggle.isChecked());
        // The default passed is true, so a false result proves false was stored; the later read
        // passes false for the same reason.
        assertFalse(PreferenceHelper.getBooleanSPR("key_auto_change_bg", app, true));
        // The main screen's button and the drawer toggle move together, and the button's icon
        // changes with them.
        assertEquals(R.drawable.ic_auto_change_bg_on, shadowOf(button.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("key_auto_change_bg", app, false));
        assertEquals(R.drawable.ic_auto_change_bg, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareRateMoreAppsFeedbackAndReportStartTheirIntents() throws Exception {
        AppDriver.savePlace("Paris, France", 48.8566, 2.3522);
        launchSetUp();
        String pkg = app.getPackageName();
        assertEquals("Version 1.0", ((TextView) drawer().findViewById(R.id.tv_version)).getText().toString());

        click(R.id.llShare);
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT; the text holds
        // the store link for this package.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + pkg));

        click(R.id.llRate);
        assertEquals(Uri.parse("market://details?id=" + pkg), nextStarted().getData());
        click(R.id.llMoreApp);
        // Only the prefix of the more-apps search link is checked.
        assertTrue(nextStarted().getData().toString().startsWith("market://search?q=pub:"));

        click(R.id.llfeedback);
        Intent feedback = nextStarted();
        // Feedback and report both send mail to the same address and differ only in the start of
        // the subject.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals(Uri.parse("mailto:" + WeatherConfig.feedbackEmail), feedback.getData());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.feedback_mail_sub_str)));
        click(R.id.llReportProblem);
        Intent report = nextStarted();
        assertEquals(Uri.parse("mailto:" + WeatherConfig.feedbackEmail), report.getData());
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.report_incorrect_st)));

        // the share and rate buttons at the foot of a weather page
        waitForPage(1);
        page(1).findViewById(R.id.iv_share_home).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        page(1).findViewById(R.id.iv_rate_home).performClick();
        assertEquals(Uri.parse("market://details?id=" + pkg), nextStarted().getData());
    }

    @Test
    public void theDrawersProDialogLaterKeepsItAndOkOpensTheProAppAndStopsIt() throws Exception {
        launchSetUp();
        AppDriver.run(700); // past the launch's own Pro check
        click(R.id.llRemoveAds);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.lbl_get_pro_version_title), dialog.getTitleView().getText().toString());
        // The neutral button puts the offer off: the disable flag stays false and nothing is
        // started.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));
        assertNull(nextStarted());

        click(R.id.llRemoveAds);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button stores the disable flag and opens the store page for this package
        // name with ".pro" added.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName() + ".pro"), nextStarted().getData());
    }
}
