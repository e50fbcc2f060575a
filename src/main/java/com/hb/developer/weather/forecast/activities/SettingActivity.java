/*
 * Works both as an entry gate and as the unit editor. onCreate goes straight on to MainActivity
 * once units have been saved, unless a reset was asked for. Otherwise it loads the stored Settings
 * object, lays the separate unit keys over it, and shows the values in toggles and spinners. Done
 * runs saveSettings, which works out which unit groups changed before overwriting anything. It
 * then writes every key, the JSON object and the remember flag, notifies the changed groups,
 * refreshes the widgets, and opens MainActivity.
 */
package com.hb.developer.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.Settings;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;

/**
 * The unit setup: temperature, distance, time format, wind speed, pressure and precipitation. Opened
 * by the widgets (extras KEY_LOCATION_WIDGET, appWidgetId) and by the drawers' unit settings row
 * (extra key_resetting_unit); Done saves the units and opens MainActivity.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    private CompoundButton temperatureToggle;
    private CompoundButton distanceToggle;
    private CompoundButton timeFormatToggle;
    private Spinner windSpeedSpinner;
    private Spinner pressureSpinner;
    private Spinner precipitationSpinner;
    /**
     * Holds the values shown when the screen opened. saveSettings compares the controls against it
     * to find changes, so it must not be updated before those comparisons.
     */
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored as text; a missing key reads as "", which parses to false, so the first launch
        // always shows the screen.
        boolean rememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this));
        // Units already set up and no reset asked for: straight on to the weather pages
        if (rememberSettings && !getIntent().getBooleanExtra("key_resetting_unit", false)) {
            // The return below ends onCreate before the layout is set, so the controls and
            // settings stay unset; openMainActivity finishes this activity.
            openMainActivity();
            return;
        }
        setContentView(R.layout.activity_setting);

        settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), this);
        // Null when no Settings JSON is stored or it cannot be read; a new Settings object
        // supplies the starting values.
        if (settings == null) {
            settings = new Settings();
        }
        // Once remembered, the drawers' toggles change the unit keys themselves
        if (rememberSettings) {
            settings.isTemperatureF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
            settings.isDistanceKm = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this));
            settings.isTimeFormat12 = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
            // The defaults 0, 1 and 0 apply when an int key is missing; for example, the pressure
            // spinner then opens at position 1.
            settings.windSpeedUnit = PreferenceHelper.getIntSPR("key_wind_speed_unit", this, 0);
            settings.pressureUnit = PreferenceHelper.getIntSPR("key_pressure_unit", this, 1);
            settings.precipitationUnit = PreferenceHelper.getIntSPR("key_precipitation_unit", this, 0);
        }

        temperatureToggle = (CompoundButton) findViewById(R.id.tg_temperature_setting);
        distanceToggle = (CompoundButton) findViewById(R.id.tg_distance_setting);
        timeFormatToggle = (CompoundButton) findViewById(R.id.tg_time_format_setting);
        windSpeedSpinner = (Spinner) findViewById(R.id.sp_wind_speed_setting);
        pressureSpinner = (Spinner) findViewById(R.id.sp_pressure_setting);
        precipitationSpinner = (Spinner) findViewById(R.id.sp_precipitation_setting);

        temperatureToggle.setChecked(settings.isTemperatureF);
        distanceToggle.setChecked(settings.isDistanceKm);
        timeFormatToggle.setChecked(settings.isTimeFormat12);
        // Each stored unit is a spinner position, so the stored numbers only mean the same unit
        // while the order of the spinner entries stays the same.
        windSpeedSpinner.setSelection(settings.windSpeedUnit);
        pressureSpinner.setSelection(settings.pressureUnit);
        precipitationSpinner.setSelection(settings.precipitationUnit);

        findViewById(R.id.btn_done_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        saveSettings();
        openMainActivity();
    }

    private void saveSettings() {
        // These comparisons must run before the assignments below, which would otherwise make
        // every pair equal.
        boolean temperatureChanged = settings.isTemperatureF != temperatureToggle.isChecked();
        // Changes to wind speed, pressure or precipitation count as distance changes. Example: if
        // only pressure moves from 1 to 0, distanceChanged is true and DistanceUnit is notified.
        boolean distanceChanged = settings.isDistanceKm != distanceToggle.isChecked()
                || settings.windSpeedUnit != windSpeedSpinner.getSelectedItemPosition()
                || settings.pressureUnit != pressureSpinner.getSelectedItemPosition()
                || settings.precipitationUnit != precipitationSpinner.getSelectedItemPosition();
        boolean timeFormatChanged = settings.isTimeFormat12 != timeFormatToggle.isChecked();

        settings.isTemperatureF = temperatureToggle.isChecked();
        settings.isDistanceKm = distanceToggle.isChecked();
        settings.isTimeFormat12 = timeFormatToggle.isChecked();
        settings.windSpeedUnit = windSpeedSpinner.getSelectedItemPosition();
        settings.pressureUnit = pressureSpinner.getSelectedItemPosition();
        settings.precipitationUnit = precipitationSpinner.getSelectedItemPosition();

        // The separate keys are what onCreate reads once settings are remembered, and the object
        // is what it falls back to; writing both keeps the two reads the same.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", String.valueOf(settings.isDistanceKm), this);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
        PreferenceHelper.saveIntSPR("key_wind_speed_unit", settings.windSpeedUnit, this);
        PreferenceHelper.saveIntSPR("key_pressure_unit", settings.pressureUnit, this);
        PreferenceHelper.saveIntSPR("key_precipitation_unit", settings.precipitationUnit, this);
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
        // Once this is written, later launches skip the screen unless key_resetting_unit is
        // passed.
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", this);

        if (temperatureChanged) {
            WeatherConfig.TemperatureUnit.notifyChanged();
        }
        if (distanceChanged) {
            WeatherConfig.DistanceUnit.notifyChanged();
        }
        if (timeFormatChanged) {
            WeatherConfig.TimeFormat.notifyChanged();
        }
        // Runs after every value has been written, so the widgets are redrawn with the new units.
        WeatherUtils.refreshWidgets(this);
    }

    /**
     * Opens the weather pages afresh; from a widget, on the widget's place.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Null when the screen was not opened from a widget; KEY_HAS_WIDGET records whether the
        // extra was there at all.
        intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getStringExtra("KEY_LOCATION_WIDGET"));
        intent.putExtra("KEY_HAS_WIDGET", getIntent().hasExtra("KEY_LOCATION_WIDGET"));
        // These flags clear the existing task so that MainActivity becomes its only screen and
        // back does not return here; finish() also closes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
