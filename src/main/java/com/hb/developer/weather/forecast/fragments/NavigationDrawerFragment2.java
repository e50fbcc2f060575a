/*
 * Builds the navigation drawer. Its menu rows report a NavigationTarget to the host's
 * ActionListener or run app actions, and its toggles cover units, time format, lock screen, daily
 * alarms and an ongoing notification. initViews loads stored state into the toggles before it
 * attaches their listeners, so those first setChecked calls save nothing and schedule nothing.
 * After that, each listener writes its preference and starts or cancels the matching service,
 * alarm or widget refresh; the unit and time-format listeners act only when KEY_REMEMBER is true.
 * Lock screen changes go through an overlay permission check, onActivityResult and a confirmation
 * dialog, and a broadcast receiver resyncs two toggles from preferences.
 */
package com.hb.developer.weather.forecast.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.NotificationSetting;
import com.hb.developer.weather.forecast.activities.SettingActivity;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.Settings;
import com.hb.developer.weather.forecast.service.AlarmService;
import com.hb.developer.weather.forecast.service.NotificationService;
import com.hb.developer.weather.forecast.service.ServiceLockScreen;
import com.hb.developer.weather.forecast.utils.AppActions;
import com.hb.developer.weather.forecast.utils.ApplicationHelper;
import com.hb.developer.weather.forecast.utils.LockScreenManager;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.utils.navigation.NavigationTarget;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.hb.developer.weather.forecast.widgets.KWidgetProvider;
import com.hb.developer.weather.forecast.widgets.NewWidgetProviderTrans;
import com.hb.developer.weather.forecast.widgets.WidgetProvider;
import com.hb.developer.weather.forecast.widgets.WidgetProviderTrans;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.Calendar;

/**
 * Drawer clicks reach the host only after setActionListener has been called. Until then, rows with
 * their own action (share, rate, email) still run it but report nothing.
 */
public class NavigationDrawerFragment2 extends BaseWeatherFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Gets the target of each navigation click. It stays null until setActionListener is called,
     * and notifyListener skips it while it is null.
     */
    private ActionListener listener;
    private LinearLayout notificationLayout;
    private LinearLayout unitSettingsLayout;
    /**
     * Kept as fields, not locals, because listeners, onResume, onActivityResult and the unlock
     * receiver all read or set these three toggles after initViews binds them.
     */
    private ToggleButton lockScreenToggle, dailyAlarmToggle, ongoingNotificationToggle;
    /**
     * Created in onCreate, which runs before onCreateView. initViews and the two notification
     * toggle listeners depend on it already existing.
     */
    private ApplicationHelper notificationChecker;

    /**
     * One-shot guard for the lock screen toggle. Set it right before the code itself calls
     * setChecked on that toggle, so the listener ignores the change that call causes. The listener
     * clears the flag the next time it runs; a call that may change nothing clears it itself.
     */
    private boolean skipLockScreenCallback = false;

    /**
     * Sets an empty argument Bundle; nothing in this class reads arguments back.
     */
    public static NavigationDrawerFragment2 newInstance() {
        Bundle arg = new Bundle();
        NavigationDrawerFragment2 navigationDrawerFragment2 = new NavigationDrawerFragment2();
        navigationDrawerFragment2.setArguments(arg);
        return navigationDrawerFragment2;
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView calls initViews, which asks it whether notifications are
        // enabled.
        notificationChecker = new ApplicationHelper(getActivity());
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        initViews();
        // Register the lock screen unlock receiver
        try {
            // Paired with unregisterReceiver in onDestroy. Any exception here is swallowed, so the
            // drawer still appears without the unlock resync.
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.hb.developer.weather.forecast.unlock"));
        } catch (Exception e) { }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listeners are attached by now, so a value that differs from what is shown runs the
        // daily or ongoing listener, which reschedules or cancels and saves again.
        // KEY_DAILY_NOTIFICATION is read as a string and parsed, while KEY_NOTIFICATION_ONGOING is
        // read as a boolean.
        dailyAlarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            // If reading the package info fails, the version label keeps whatever text the layout
            // gives it.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {
        }
        LinearLayout llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout llShare = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout llRate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout llRemoveAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        ToggleButton tgTemperature = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        ToggleButton tgDistance = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        ToggleButton tgTimeFormat = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        notificationLayout = (LinearLayout) rootView.findViewById(R.id.ll_notifi);

        // Opens NotificationSetting with the app's enter and exit animations instead of routing
        // through the ActionListener.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(settingIntent);
                getActivity().overridePendingTransition(R.anim.enter_anim,
                        R.anim.exit_anim);
            }
        });
        unitSettingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                // Passes key_resetting_unit as true to SettingActivity.
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim,
                        R.anim.exit_anim);
            }
        });
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyAlarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);

        // These rows share this fragment's onClick, which dispatches on the view id.
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);

        LinearLayout llFeedBack = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout llReportProblem = (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        llFeedBack.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llRemoveAds.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        // The radar row is hidden, so taps cannot reach its WEATHER_FORECAST case in onClick while
        // it stays GONE.
        llWeatherRadar.setVisibility(View.GONE);

        // Loads the Settings object saved as JSON under KEY_SETTINGS. When nothing is stored, the
        // defaults of a new Settings are used.
        final Settings storedSettings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getActivity());
        Settings settings;
        if (storedSettings == null) {
            settings = new Settings();
        } else settings = storedSettings;

        // Boolean.parseBoolean gives false for null or any text other than "true" (case ignored),
        // so a missing KEY_REMEMBER means the unit listeners below do nothing.
        final boolean isRememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Both branches of the remember check below set ongoingNotificationToggle again, so only
        // the daily toggle's clickability lasts from this step.
        if (notificationChecker.isNotificationEnabled()) {
            dailyAlarmToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);

        } else {
            dailyAlarmToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // When remembered, toggles come from the separate preference keys; otherwise they come
        // from the Settings fields. The two sources are not synced here.
        if (isRememberSettings) {
            tgTimeFormat.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            tgTemperature.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            tgDistance.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyAlarmToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            tgTimeFormat.setChecked(settings.isTimeFormat12);
            tgTemperature.setChecked(settings.isTemperatureF);
            tgDistance.setChecked(settings.isDistanceKm);
            dailyAlarmToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        
        // Attached only after every initial setChecked above, so loading state fires none of these
        // listeners.
        tgTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // When settings are not remembered, flipping this toggle only changes how it
                 // looks: nothing is saved and nothing is notified.
                 if (isRememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());

                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    // Refreshes the ongoing notification in the new unit. The cancel clears the
                    // alarm and its notification, and the start reschedules it and runs
                    // NotificationService at once.
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelNotificationAlarm();
                        startNotificationAlarm();
                    }
                    // Tells WeatherConfig's temperature unit observers that the unit changed,
                    // after the new value is saved so they read it.
                    WeatherConfig.TemperatureUnit.notifyChanged();
                }
            }
        });

        tgDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if (isRememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());

                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    // the pages show the wind in the wind-speed unit: km/h (0) or mph (1)
                    PreferenceHelper.saveIntSPR("key_wind_speed_unit", isChecked ? 0 : 1, getActivity());
                    // Called after both keys are written, so observers see the distance flag and
                    // the wind unit together.
                    WeatherConfig.DistanceUnit.notifyChanged();
                }
            }
        });

        tgTimeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isRememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    // Notifies observers first, then the home screen widgets, then the
                    // notification. Unlike the temperature listener, the notification is not
                    // cancelled first; startNotificationAlarm replaces the alarm and runs the
                    // service.
                    WeatherConfig.TimeFormat.notifyChanged();
                    updateWidgets();
                    if (ongoingNotificationToggle.isChecked()) {
                        startNotificationAlarm();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Drops exactly one change that code made itself, then clears the guard so the
                // next user tap is handled.
                if (skipLockScreenCallback) {
                    skipLockScreenCallback = false;
                    return;
                }

                // Unchecking stops nothing by itself. KEY_LOCK_SCREEN stays true until the user
                // confirms in the dialog, and choosing keep re-checks the toggle.
                if (!isChecked) {
                    //Asking confirmation to turn off the LOCK SCREEN service
                    confirmLockScreenOff();
                } else  {
                    // With overlay permission, the setting is saved and the service started.
                    // Without it, the toggle stays checked but nothing is saved; onActivityResult
                    // finishes the case once the permission screen returns.
                    if (WeatherUtils.canDrawOverlays(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        enableLockScreen();
                    } else {
                        WeatherUtils.requestOverlayPermission(NavigationDrawerFragment2.this.getActivity());
                    }
                }
            }
        });

        dailyAlarmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When notifications are disabled, the toggle keeps its new state but no alarm
                // changes and nothing is saved; only the toast appears.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });


        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same gate as the daily toggle. With notifications off, a tap shows the toast and
                // leaves the alarm and KEY_NOTIFICATION_ONGOING as they were.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
                        startNotificationAlarm();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotificationAlarm();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Called only from the time-format listener, so widgets that show times rebuild their flipper
     * items in the new format.
     */
    private void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getActivity());
        // Ask the AppWidgetManager for the ids of each widget provider and notify that the
        // data of the view flipper has changed.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
        // getAppWidgetIds gives an empty array when no widget of that provider is placed.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), NewWidgetProviderTrans.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), KWidgetProvider.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
        appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getActivity(), WidgetProviderTrans.class));
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.adapter_view_flipper);
    }

    /**
     * Reached from the lock toggle listener and from onActivityResult, each time right after
     * KEY_LOCK_SCREEN is saved as true. The service is started on every call, but
     * LockScreenManager is enabled only when it is not already enabled.
     */
    private void enableLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent serviceIntent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(serviceIntent);

        if (!LockScreenManager.getInstance().isEnabled(getActivity()))
            LockScreenManager.getInstance().enable(getActivity());
    }

    /**
     * The toggle is already unchecked when this shows, and the pressed button decides whether that
     * state stands.
     */
    private void confirmLockScreenOff() {
        // cancelable(false) means the dialog cannot be dismissed without pressing one of its two
        // buttons, so one callback always settles the toggle.
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        // Turning off: the service is stopped and the preference cleared, and the
                        // toggle is already unchecked.
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        // Without the guard, re-checking would run the listener's checked branch
                        // and enable the lock screen again with its toast.
                        skipLockScreenCallback = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Shares request code 0 and the same service intent with cancelNotificationAlarm, so the
     * cancel there matches this alarm.
     */
    private void startNotificationAlarm() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same intent and code, so
        // repeated calls leave one repeating alarm.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // repeat every 30 minutes
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        // Also starts the service directly, so the notification refreshes without waiting for the
        // alarm to deliver.
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotificationAlarm() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Builds a PendingIntent equal to the one scheduled (same component, request code 0) so
        // AlarmManager.cancel can match and remove it.
        alarmManager.cancel(PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        // Removes the posted notification with id 1122 as well, since cancelling the alarm alone
        // would leave the last one showing.
        NotificationManagerCompat.from(getActivity()).cancel(1122);
    }


    /**
     * Schedules the daily notification alarms at 6 AM, 12 PM and 6 PM.
     **/
    private void scheduleDailyAlarms() {
        // Clears all three slots first, so repeated enabling ends with one alarm per slot.
        cancelDailyAlarms();

        // Each slot needs its own request code: PendingIntent matching ignores extras, so the
        // three intents differ only by code. With one shared code, each FLAG_CANCEL_CURRENT would
        // cancel the slot set just before it.
        this.scheduleAlarm(111, 6, 0, 0); // 6AM
        this.scheduleAlarm(112, 12, 0, 0); // 12PM
        this.scheduleAlarm(113, 18, 0, 0); // 6PM
    }

    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        // Carries the slot's hour (6, 12 or 18) to AlarmService in the intent.
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // This starts from the current moment, so the date is today and the milliseconds are kept.
        // At 14:30 the 6:00 and 12:00 start times are already past, so they move to tomorrow.
        // After that each alarm repeats every 86,400,000 ms (24 × 60 × 60 × 1000).
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, minute);
        alarmTime.set(Calendar.SECOND, second);
        // The comparison is strict, so a time equal to now stays today. At 14:30 the 18:00 slot
        // stays today and first fires about 3.5 hours later.
        if (alarmTime.getTimeInMillis() < System.currentTimeMillis()) alarmTime.add(Calendar.DAY_OF_MONTH, 1);
        // repeat once a day
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    /**
     * The intent here has no HOUR_OF_DAY extra, but it still matches the scheduled alarms because
     * matching compares component and request code, not extras.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Null-safe, so clicks before setActionListener simply report nothing.
     */
    private void notifyListener(NavigationTarget target) {
        if (listener != null) {
            listener.onAction(target);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the overlay permission request for the lock screen
        if (requestCode == WeatherUtils.REQUEST_OVERLAY_PERMISSION) {
            // Permission denied: a toast is shown and the toggle, left checked by the tap, is set
            // back.
            if (!WeatherUtils.canDrawOverlays(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                // Without the guard, unchecking would run the listener's unchecked branch and open
                // the turn-off confirmation for a setting that was never saved.
                skipLockScreenCallback = true;
                lockScreenToggle.setChecked(false);
            } else {
                // Permission granted: the save and enable steps the listener skipped now run.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                enableLockScreen();
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception, such as the receiver not being registered, is swallowed so
            // super.onDestroy still runs.
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception e) { }
        super.onDestroy();
    }

    /**
     * Fires on the app's unlock broadcast and re-reads two toggles from preferences.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update toggles when the device is unlocked.
            skipLockScreenCallback = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            // cleared here too, as setChecked fires no event when the value is already shown
            skipLockScreenCallback = false;
            // Set without a guard, so if the stored value differs from what is shown, the daily
            // listener runs and reschedules or cancels the alarms.
            dailyAlarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                notifyListener(NavigationTarget.MANAGER_LOCATION);
                break;
            case R.id.llHome:
                notifyListener(NavigationTarget.HOME);
                break;
            case R.id.llWeatherRadar:
                notifyListener(NavigationTarget.WEATHER_FORECAST);
                break;
            case R.id.llRemoveAds:
                // null tells the host that a drawer action was taken without a page to show; the
                // action then runs here.
                notifyListener(null);
                showGetProDialog();
                break;
            case R.id.llRate:
                notifyListener(null);
                AppActions.rateApp(getActivity());
                break;
            case R.id.llMoreApp:
                notifyListener(null);
                AppActions.openMoreApps(getActivity());
                break;
            case R.id.llfeedback: {
                notifyListener(null);
                // The subject joins the feedback string, the fixed text " bggraph" and the
                // version_code string; both email rows go to WeatherConfig.feedbackEmail.
                String subject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                String header = getString(R.string.feedback_hint_str) ;
                com.chanel.lib.EmailHelper.sendEmail(getContext(), WeatherConfig.feedbackEmail, subject, header);
                break;
            }
            case R.id.llReportProblem: {
                notifyListener(null);
                // Same subject format as feedback, but starting with the report string and using
                // the report hint as the body.
                String subject = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                String body = getString(R.string.report_hint_str);
                com.chanel.lib.EmailHelper.sendEmail(getContext(), WeatherConfig.feedbackEmail, subject, body);
                break;
            }
            case R.id.llShare:
                notifyListener(null);
                AppActions.shareApp(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * The neutral later button has no callback, so it only closes the dialog.
     */
    public void showGetProDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_get_pro_version_title)
                .neutralText(getString(R.string.lbl_later))
                .positiveText(getString(R.string.lbl_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        // Both the OK and the no-thanks button set GET_PRO_APP_VERSION_DISABLE to
                        // true; only OK then opens the pro version.
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        AppActions.openProVersion(getContext());
                    }
                })
                .negativeText(getString(R.string.lbl_no_thanks))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                })
                .build().show();
    }


    /**
     * Implemented by the host to act on drawer clicks. The target can be null for rows that run
     * their own action.
     */
    public interface ActionListener {
        void onAction(NavigationTarget target);
    }
}
