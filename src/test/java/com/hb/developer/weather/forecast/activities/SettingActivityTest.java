/*
 * Robolectric tests for the unit setup screen and the paths into it. setUp starts the weather
 * server and empties WidgetStore and its refreshing set, so widgets from an earlier test can't
 * affect redraws. Widgets are created and read through ShadowAppWidgetManager. showWeather starts
 * the main screen, denies the location permission and waits until the current page shows a given
 * unit. endsWith checks whether any text carries a given ending.
 */
package com.hb.developer.weather.forecast.activities;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.AppDriver;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.Settings;
import com.hb.developer.weather.forecast.widgets.WidgetProviderTrans;
import com.hb.developer.weather.forecast.widgets.WidgetStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.concurrent.Callable;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unit setup screen: reached on the first launch, from the drawer's unit-settings row and from
 * a widget's tap, it saves the units every screen shows and hands on to the weather pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the widget manager, used to create a widget and read the views it currently shows.
     */
    private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer("Paris");
        WidgetStore.clear(context);
        WidgetStore.refreshing.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("weather.server");
    }

    @Test
    public void fromTheDrawersUnitRowTheChosenUnitsAreSavedAndEveryScreenShowsThem() throws Exception {
        // the README start: the first launch passes through the unit setup to the first weather page
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        // With no units saved, launch returns the setup screen, and it stays open.
        Activity setup = AppDriver.launch();
        assertTrue(setup instanceof SettingActivity);
        assertFalse(setup.isFinishing());
        setup.findViewById(R.id.btn_done_setting).performClick();
        // The default temperature unit on the first page is Celsius.
        MainActivity main = showWeather(shadowOf(setup).getNextStartedActivity(), "°C");
        int widget = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);

        main.findViewById(R.id.ll_unit_settings).performClick();
        Intent row = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), row.getComponent().getClassName());
        SettingActivity settings = (SettingActivity) AppDriver.start(row);
        assertFalse(settings.isFinishing());
        CompoundButton fahrenheit = (CompoundButton) settings.findViewById(R.id.tg_temperature_setting);
        // The switch reflects the Celsius default saved on the first pass.
        assertFalse(fahrenheit.isChecked());
        fahrenheit.setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.tg_time_format_setting)).setChecked(true);
        ((Spinner) settings.findViewById(R.id.sp_wind_speed_setting)).setSelection(2);      // m/s
        ((Spinner) settings.findViewById(R.id.sp_pressure_setting)).setSelection(0);        // mmHg
        ((Spinner) settings.findViewById(R.id.sp_precipitation_setting)).setSelection(1);   // in
        // Done stores the choices as one Settings object; the saved indices 2, 0 and 1 match the
        // spinner selections above.
        settings.findViewById(R.id.btn_done_setting).performClick();

        Settings saved = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), context);
        assertTrue(saved.isTemperatureF && saved.isTimeFormat12);
        assertEquals(2, saved.windSpeedUnit);
        assertEquals(0, saved.pressureUnit);
        assertEquals(1, saved.precipitationUnit);
        // This flag is what later lets the setup screen hand on straight away, as the widget test
        // relies on.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_REMEMBER", context));
        // the widget is redrawn at once
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper lets the posted widget update run, after which the widget shows
        // "O F".
        TextView unit = (TextView) home.getViewFor(widget).findViewById(R.id.tv_temperature_type);
        assertEquals("O F", unit.getText().toString());

        main = showWeather(shadowOf(settings).getNextStartedActivity(), "°F");
        // No Celsius text may remain anywhere in the window.
        assertFalse(AppDriver.texts(main.getWindow().getDecorView()).contains("°C"));
        List<String> texts = AppDriver.texts(AppDriver.currentPage(main));
        // The speed and pressure units are matched with a leading space so they stand as their own
        // word after a value. Kilometres and hPa must no longer appear.
        assertTrue(endsWith(texts, " " + context.getString(R.string.distance_mpers)));
        assertTrue(endsWith(texts, " " + context.getString(R.string.mmhg_str)));
        assertTrue(endsWith(texts, context.getString(R.string.inch_str)));
        assertFalse(endsWith(texts, " " + context.getString(R.string.distance_km)));
        assertFalse(endsWith(texts, " " + context.getString(R.string.hpa_str)));
        // The main screen's own temperature toggle shows the saved Fahrenheit choice.
        assertTrue(((CompoundButton) main.findViewById(R.id.tgTemperature)).isChecked());
    }

    @Test
    public void aWidgetTapOpensTheSettingsAndThenTheAppOnThatPlace() throws Exception {
        // With the flag already stored, the setup screen must pass straight through.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        AppDriver.savePlace("Paris, France", 48.8566, 2.3522);
        AppDriver.savePlace("London, UK", 51.5074, -0.1278);
        AppDriver.savePlace("Tokyo, Japan", 35.6762, 139.6503);
        int widget = home.createWidget(WidgetProviderTrans.class, R.layout.view_widget_trans);
        // Two taps on next move the widget from Paris to London to Tokyo. The looper is idled
        // after each tap so each redraw finishes before the next tap.
        for (int i = 0; i < 2; i++) {
            home.getViewFor(widget).findViewById(R.id.iv_next_widget).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        home.getViewFor(widget).findViewById(R.id.ll_widget).performClick();
        Intent tap = shadowOf(context).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), tap.getComponent().getClassName());
        Activity settings = AppDriver.start(tap);
        // units already set up: straight on to the weather pages, on the widget's place
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        // The widget's current place, Tokyo, is handed on by name.
        assertEquals("Tokyo, Japan", next.getStringExtra("KEY_LOCATION_WIDGET"));
        final MainActivity main = (MainActivity) AppDriver.start(next);
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the pager has an adapter and has moved to item 3.
                return main.getViewPager().getAdapter() != null && main.getViewPager().getCurrentItem() == 3;
            }
        }, 5000));
    }

    /** Starts the weather pages, refuses the location permission, and waits for the first page. */
    private static MainActivity showWeather(Intent intent, final String unit) throws Exception {
        final MainActivity main = (MainActivity) AppDriver.start(intent);
        // The permission result is delivered directly, denied, under request code 1004.
        main.onRequestPermissionsResult(1004, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The current page can be null until the pager is ready, hence the null check before
        // reading its texts.
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = AppDriver.currentPage(main);
                return page != null && AppDriver.texts(page).contains(unit);
            }
        }, 20000));
        return main;
    }

    /**
     * An empty list gives false.
     */
    private static boolean endsWith(List<String> texts, String end) {
        for (String text : texts)
            if (text.endsWith(end))
                return true;
        return false;
    }
}
