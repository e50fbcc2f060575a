/*
 * Builds the navigation drawer's content: a set of action rows (location, home, radar, share,
 * feedback, report, rate, more apps, remove ads) and toggles for temperature, distance and time
 * units, lock screen, daily and ongoing notifications, and automatic background. The hosting
 * activity must be a MainActivity that implements NavigationCallbacks, and it must call setUp to
 * bind the static drawerLayout, drawerView and drawerToggle. Each toggle listener saves the choice
 * through PreferenceHelper and then, depending on the toggle, notifies WeatherConfig, refreshes
 * widgets, starts or stops services, or sets or cancels AlarmManager alarms. The
 * ignoreToggleEvents flag is shared by the lock-screen listener, onResume, the broadcast receiver,
 * the turn-off dialog and onLockStateChanged, so that setChecked calls made from code are not
 * handled like user taps.
 */
package com.hb.developer.weather.forecast.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.NotificationSetting;
import com.hb.developer.weather.forecast.activities.SettingActivity;
import com.hb.developer.weather.forecast.utils.AppActions;
import com.hb.developer.weather.forecast.utils.ApplicationHelper;
import com.hb.developer.weather.forecast.utils.LockScreenManager;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.Settings;
import com.hb.developer.weather.forecast.service.AlarmService;
import com.hb.developer.weather.forecast.service.NotificationService;
import com.hb.developer.weather.forecast.service.ServiceLockScreen;
import com.hb.developer.weather.forecast.weather.LockStateListener;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.hb.developer.weather.forecast.widgets.KWidgetProvider;
import com.hb.developer.weather.forecast.widgets.NewWidgetProviderTrans;
import com.hb.developer.weather.forecast.widgets.WidgetProvider;
import com.hb.developer.weather.forecast.widgets.WidgetProviderTrans;
import com.utility.SharedPreference;

import java.util.Calendar;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockStateListener{

    /**
     * Preference key tracking whether the user has opened the drawer at least once.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;

    /**
     * Static, so each setUp call replaces it for every instance. It is null until setUp runs, and
     * closeDrawer and selectPosition check for that before using it.
     */
    public static DrawerLayout drawerLayout;
    /**
     * The drawer's own view, looked up by fragment id in setUp; closeDrawer and selectPosition
     * pass it to closeDrawer.
     */
    public static View drawerView;
    /**
     * Loaded in onCreate with a default of false. It is set and persisted the first time the
     * drawer opens.
     */
    private boolean learnedDrawer;

    private View rootView;
    /**
     * Defaults to 1, the position onClick uses for Home; onClick uses 0 for Location. It is
     * restored in onCreate, saved in onSaveInstanceState and updated by selectPosition.
     */
    private int selectedPosition = 1;

    private ToggleButton temperatureToggle;
    private ToggleButton distanceToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private LinearLayout notificationLayout;
    private LinearLayout unitSettingsLayout;

    private TextView changeBgText;
    private ToggleButton autoChangeBgToggle;
    // Set while the lock screen toggle is changed from code, so its listener skips that event.
    private boolean ignoreToggleEvents = false;

    /**
     * Set in onCreate. onDestroy unregisters the receiver through this same reference that
     * registered it.
     */
    private MainActivity activity;
    /**
     * Holds the source string passed to the last onLockStateChanged call.
     */
    private String lockSource;

    /**
     * Used without a null check in the lock toggle listener and in the dialog's turn-off button.
     * setLockListener must therefore be called before the user can turn the lock screen on or
     * confirm turning it off.
     */
    private LockStateListener lockListener;

    public void setLockListener(LockStateListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * Registered in onCreate for the unlock action and unregistered in onDestroy. On each
     * broadcast it syncs the lock-screen and daily-notification toggles with their stored string
     * values.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag makes the lock-screen listener skip the setChecked below, so syncing the UI
            // with stored state never reopens the turn-off dialog. It is cleared right after, as
            // setChecked fires no event when the toggle already shows the stored value.
            ignoreToggleEvents = true;
            // Boolean.parseBoolean returns true only for "true", ignoring case. A missing value,
            // null or "yes" all give false, so the toggle shows unchecked.
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", getActivity())));
            ignoreToggleEvents = false;
            // This call is not guarded by the flag. If the checked state changes, the daily
            // listener runs and schedules or cancels the three alarms, then saves the same value
            // again.
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    /**
     * Created in onCreate, before initViews runs. Both notification toggles check its
     * isNotificationEnabled result before they schedule anything.
     */
    private ApplicationHelper notificationHelper;

    /**
     * Reloads the stored state each time the fragment returns. This also covers coming back from
     * the overlay-permission screen without the permission, because the lock toggle is then reset
     * to its stored value. Only the lock-screen listener reads ignoreToggleEvents. The daily and
     * ongoing listeners still run if their state changes here, and they re-save the value and
     * schedule or cancel their work.
     */
    @Override
    public void onResume() {
        super.onResume();
        ignoreToggleEvents = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        // Swaps the auto-background listener before setting the toggle, so this refresh does not
        // fire it.
        refreshAutoChangeBg();
        // The lock listener clears the flag only when it receives an event. If the lock toggle
        // already matched the stored value, no event fired, so the flag is cleared here.
        ignoreToggleEvents = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationHelper = new ApplicationHelper(getContext());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This is false on first run, and it becomes true once onDrawerOpened persists it.
        learnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // getInt returns 0 if the key is absent, and 0 is the Location position.
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // Throws ClassCastException if the host is not a MainActivity. The receiver calls and
        // setLockListener in onCreateView depend on this cast.
        activity = (MainActivity) getActivity();
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active while
        // the fragment is stopped and its views still exist.
        activity.registerReceiver(unlockReceiver, new IntentFilter("com.hb.developer.weather.forecast.unlock"));

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        // Every lookup in initViews goes through rootView, so rootView must be inflated first.
        initViews();
        // Makes this fragment the activity's LockStateListener, so lock changes made elsewhere
        // reach onLockStateChanged and update the toggle.
        activity.setLockListener(this);
        return rootView;
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // Any failure while reading the package info is ignored, and the version label keeps its
        // layout text.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception ex) {
        }
        LinearLayout llNavigationDrawer = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout ll_home = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout ll_share = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout ll_feedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout ll_reportProblem = (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        LinearLayout ll_rate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout ll_moreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout ll_location = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout ll_removeAd = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout ll_radar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);

        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        distanceToggle = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        changeBgText = (TextView) rootView.findViewById(R.id.tv_change_bg);
        changeBgText.setSelected(true);
        autoChangeBgToggle = (ToggleButton) rootView.findViewById(R.id.tg_backround_by_weather);
        // This first auto-background listener checks for a null activity and swallows exceptions.
        // refreshAutoChangeBg, called from onResume, replaces it with a listener that does
        // neither.
        autoChangeBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    try {
                        MainActivity mainActivity = (MainActivity)getActivity();
                        if(mainActivity != null){
                            PreferenceHelper.saveBooleanSPR("key_auto_change_bg", true, mainActivity);
                            mainActivity.refreshBackground();
                        }
                    }catch (Exception ex){}
                }else{
                    disableAutoChangeBg();
                }
            }
        });

        // Opens NotificationSetting with the same enter and exit transitions that the unit
        // settings row uses.
        notificationLayout = (LinearLayout) rootView.findViewById(R.id.ll_notifi);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationSetting.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        unitSettingsLayout = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        unitSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("key_resetting_unit", true);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
            }
        });

        // All of these rows go to onClick(View), which switches on the view id. llNavigation has
        // no case there, so a tap on it is consumed and changes nothing.
        ll_location.setOnClickListener(this);
        llNavigationDrawer.setOnClickListener(this);
        ll_home.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_reportProblem.setOnClickListener(this);
        ll_rate.setOnClickListener(this);
        ll_moreApp.setOnClickListener(this);
        ll_removeAd.setOnClickListener(this);
        ll_radar.setOnClickListener(this);

        // The stored Settings object is deserialized with a Gson TypeToken. If nothing is stored,
        // a default Settings is used.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), getContext());
        if (settings == null) {
            settings = new Settings();
        }
        // Read once and captured as final by the unit and time-format listeners. When it is false,
        // those listeners save nothing and notify nothing. The toggle only flips on screen, and
        // the next restart reloads it from the Settings object.
        final boolean rememberSettings = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // No listener is attached yet, so these setChecked calls fire nothing. The ongoing
        // toggle's state set here is then overwritten by whichever branch below runs.
        if(notificationHelper.isNotificationEnabled()){
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        }else{
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // The stored preferences are the source only when rememberSettings is true; otherwise the
        // Settings object is used. The else branch leaves the auto-background toggle alone, and
        // onResume sets it later.
        if (rememberSettings) {
            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            // The trailing true is the default when no value is stored, so automatic background
            // starts out on.
            autoChangeBgToggle.setChecked(PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());

                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    // The ongoing notification is cancelled and rescheduled so that the service
                    // runs again and can show the new unit.
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelNotifications();
                        scheduleNotifications();
                    }
                    WeatherConfig.TemperatureUnit.notifyChanged();
                }
            }
        });

        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());

                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    // the pages show the wind in the wind-speed unit: km/h (0) or mph (1)
                    PreferenceHelper.saveIntSPR("key_wind_speed_unit", isChecked ? 0 : 1, getActivity());
                    WeatherConfig.DistanceUnit.notifyChanged();
                }
            }
        });

        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (rememberSettings) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    WeatherConfig.TimeFormat.notifyChanged();
                    // The four widget providers reload their flipper data so their times use the
                    // new format.
                    updateWidgets();
                    if(ongoingNotificationToggle.isChecked()){
                        // No cancel is needed first. FLAG_CANCEL_CURRENT replaces the old
                        // PendingIntent, and setRepeating with an equal PendingIntent replaces the
                        // existing alarm.
                        scheduleNotifications();
                    }
                }
            }
        });
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag swallows exactly one event and then resets. Code that sets it must be
                // sure one change follows, or must clear the flag itself.
                if(ignoreToggleEvents){
                    ignoreToggleEvents = false;
                    return;
                }
                // Unchecking saves nothing here. The dialog either turns the lock screen off or
                // re-checks the toggle.
                if(!isChecked){
                    showTurnOffLockDialog();
                    return;
                }
                // Without overlay permission, the toggle stays checked on screen, but
                // KEY_LOCK_SCREEN is not saved. onResume then resets the toggle to the stored
                // value once the permission screen returns.
                if (WeatherUtils.canDrawOverlays(getActivity())) {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    // The "LOCK_SETTINGS" source marks this change as coming from the drawer's
                    // toggle.
                    lockListener.onLockStateChanged(true, "LOCK_SETTINGS");
                    startLockScreen();
                } else {
                    WeatherUtils.requestOverlayPermission(getActivity());
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When notifications are disabled, the toast is shown but the toggle keeps its new
                // state, and nothing is saved or scheduled.
                if(notificationHelper.isNotificationEnabled()){
                    if (isChecked) {
                        // scheduleAlarms cancels the three slots before setting them again, so
                        // turning this on twice leaves one alarm per slot.
                        scheduleAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(notificationHelper.isNotificationEnabled()){
                    if(isChecked){
                        // The notification is scheduled before the preference is saved. This
                        // branch runs only when isNotificationEnabled is true.
                        scheduleNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    }else{
                        cancelNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Starts ServiceLockScreen and enables LockScreenManager only if it is not already enabled, so
     * repeated calls don't enable it twice.
     */
    private void startLockScreen(){
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!LockScreenManager.getInstance().isEnabled(getContext())) {
            LockScreenManager.getInstance().enable(getContext());
        }
    }

    /**
     * Shown when the user unchecks the lock toggle. The toggle is already unchecked by the time
     * the dialog appears, and the button the user picks decides whether that state is committed or
     * rolled back.
     */
    private void showTurnOffLockDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The service is stopped before the preference is saved and the listener is
                // notified, so both see the lock screen already off.
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before re-checking, so the listener swallows this change and
                // does not repeat the enable path or its toast.
                ignoreToggleEvents = true;
                lockScreenToggle.setChecked(true);
            }
        });
        // Dismissing the dialog by back or an outside tap would leave the toggle unchecked while
        // the stored value stays true. Making it non-cancelable forces one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Called when the toggle is unchecked. It saves false and refreshes the activity's background.
     */
    private void disableAutoChangeBg(){
        PreferenceHelper.saveBooleanSPR("key_auto_change_bg", false, getActivity());
        // Reading the value back makes the toggle show what was stored; the default of true
        // applies only when nothing is stored. Here it reads false, which matches the toggle, so
        // no event fires.
        autoChangeBgToggle.setChecked(PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true));
        ((MainActivity)getActivity()).refreshBackground();
    }


    private void closeDrawer(){
        if(drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    /**
     * For each of the four providers, asks the collection view adapter_view_flipper to reload.
     * getAppWidgetIds returns an empty array for a provider with no placed widgets, so that call
     * has no effect.
     */
    private void updateWidgets(){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getContext(), WidgetProvider.class)), R.id.adapter_view_flipper);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getContext(), NewWidgetProviderTrans.class)), R.id.adapter_view_flipper);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getContext(), KWidgetProvider.class)), R.id.adapter_view_flipper);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(getContext(), WidgetProviderTrans.class)), R.id.adapter_view_flipper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                // After Location (position 0) is chosen, the drawer can no longer be swiped open.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectPosition(0, true);
                break;
            case R.id.llHome:
                // Here the position is selected before the drawer closes. selectPosition closes it
                // as well, and closeDrawer checks for null.
                selectPosition(1, true);
                closeDrawer();
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // openRadar is called only when the context is a MainActivity.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                showGetProDialog();
                break;
            case R.id.llRate:
                closeDrawer();
                AppActions.rateApp(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppActions.openMoreApps(getContext());
                break;
            case R.id.llfeedback:
                closeDrawer();
                // The mail subject joins the feedback string, a fixed tag and the version_code
                // string resource. The report case below builds its subject the same way with its
                // own strings.
                final String subject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);
                final String hint = getString(R.string.feedback_hint_str);
                com.chanel.lib.MailHelper.sendFeedback(getContext(), WeatherConfig.feedbackEmail, subject, hint);
                break;
            case R.id.llReportProblem:
                closeDrawer();
                final String subject2 = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                final String hint2 = getString(R.string.report_hint_str);
                com.chanel.lib.MailHelper.sendFeedback(getContext(), WeatherConfig.feedbackEmail, subject2, hint2);
                break;
            case R.id.llShare:
                closeDrawer();
                AppActions.shareApp(getActivity());
                break;
        }
    }

    /**
     * Both OK and No thanks set GET_PRO_APP_VERSION_DISABLE to true; only OK also opens the pro
     * version. The neutral Later button has no callback, so it leaves the flag unchanged.
     */
    public void showGetProDialog(){
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).
                title(R.string.lbl_get_pro_version_title).
                neutralText(getString(R.string.lbl_later)).
                positiveText(getString(R.string.lbl_ok)).
                onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                        AppActions.openProVersion(getContext());
                    }
                }).
                negativeText(getString(R.string.lbl_no_thanks)).
                onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
                    }
                }).
                build().show();
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The view is found through the activity, so fragmentId must be this fragment's id in the
        // activity layout.
        NavigationDrawerFragment.drawerView = getActivity().findViewById(fragmentId);
        // This writes the static field, so the layout is shared by all instances.
        this.drawerLayout = drawerLayout;

        // Both drawer callbacks return early when the fragment is not added, because getActivity
        // would then return null.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Saved only on the first open, with apply, so later opens write nothing.
                if (!learnedDrawer) {
                    learnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Posted so that it runs after the current layout pass, when the drawer's state is
        // settled. The toggle then syncs with the indicator turned off, so it draws no drawer icon
        // on the toolbar.
        NavigationDrawerFragment.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement NavigationCallbacks fails here, with a message that
            // names the requirement.
            callbacks = (NavigationCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, selectPosition still records the position but stops forwarding it to
        // the activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * drawerToggle is static and is used without a null check, so setUp must run before any
     * options item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Let the drawer toggle handle the item first.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onPositionSelected(int position);
    }


    /**
     * Records the position, closes the drawer if asked and the layout is set, and then reports the
     * position to the attached activity, if any.
     */
    public void selectPosition(int position, boolean hideDrawer) {
        selectedPosition = position;
        if (drawerLayout != null && hideDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onPositionSelected(position);
        }
    }

    /**
     * The flag is set around setChecked so the lock listener does not act on the change. If the
     * state already matched, no event fired, and the flag is cleared by the next line.
     */
    @Override
    public void onLockStateChanged(boolean state, String source) {
        ignoreToggleEvents = true;
        lockScreenToggle.setChecked(state);
        ignoreToggleEvents = false;
        lockSource = source;
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // If the toggle differs from the stored value, the distance listener fires. It saves the
        // same value and the wind-speed unit again, then calls notifyChanged again.
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Sets a repeating alarm starting now with an interval of INTERVAL_HOUR/2, which is 1,800,000
     * ms (30 minutes), and starts NotificationService at once. Request code 0 matches the one
     * cancelNotifications uses.
     */
    private void scheduleNotifications(){
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent =  PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HOUR/2, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    private void cancelNotifications() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // This PendingIntent matches the scheduled one because the component and request code 0
        // are the same, so the alarm is removed. Notification id 1122 is then cleared.
        manager.cancel(PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Slots 111, 112 and 113 are set for 6:00, 12:00 and 18:00. cancelAlarms uses the same three
     * request codes.
     */
    private void scheduleAlarms(){
        cancelAlarms();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12,0,0);
        scheduleAlarm(113, 18,0,0);
    }

    /**
     * Each slot's first trigger is the next time the given hour comes, and it repeats every 24
     * hours. For example, at 14:30 the 18:00 alarm first fires today, and the 6:00 and 12:00
     * alarms first fire tomorrow.
     */
    private void scheduleAlarm(int requestCode, int hour,int min,int sec){
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY",hour);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // The three intents differ only in the HOUR_OF_DAY extra, which PendingIntent matching
        // ignores. The separate request codes are what keep the three alarms apart.
        PendingIntent pendingIntent =  PendingIntent.getService(getActivity(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        // Calendar.set leaves milliseconds unchanged. The trigger can therefore be up to one
        // second past the whole second.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private void cancelAlarms(){
        // This intent has no HOUR_OF_DAY extra, but extras are ignored in matching. Each cancel
        // below matches its alarm through its request code.
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager manager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Removes the listener, sets the toggle from storage with a default of true, then attaches a
     * new listener. The new listener casts getActivity() to MainActivity with no null check.
     */
    public void refreshAutoChangeBg(){
        Context context = getContext();
        if(context != null){
            autoChangeBgToggle.setOnCheckedChangeListener(null);
            autoChangeBgToggle.setChecked(PreferenceHelper.getBooleanSPR("key_auto_change_bg", context, true));
            autoChangeBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        PreferenceHelper.saveBooleanSPR("key_auto_change_bg", true, getActivity());
                        ((MainActivity) getActivity()).refreshBackground();
                    } else {
                        disableAutoChangeBg();
                    }
                }
            });
        }
    }
}
