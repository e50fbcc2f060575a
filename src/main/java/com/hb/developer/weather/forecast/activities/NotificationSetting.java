/*
 * Keeps two notification switches, their stored flags and the system alarms in step. onCreate
 * shows the stored flags in the switches and only then attaches the listeners. Each listener acts
 * only while notificationHelper.isNotificationEnabled() returns true; otherwise it puts the switch
 * back and shows a toast. The daily switch clears the three AlarmService alarms, schedules them
 * again through scheduleAlarm when switched on, and stores its flag as text. The ongoing switch
 * stores a real boolean and sets or cancels one repeating NotificationService alarm.
 */
package com.hb.developer.weather.forecast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.service.AlarmService;
import com.hb.developer.weather.forecast.service.NotificationService;
import com.hb.developer.weather.forecast.utils.ApplicationHelper;

import java.util.Calendar;

/**
 * Notification settings, opened from the drawers' notification row: the daily notifications
 * (06:00, 12:00 and 18:00, AlarmService) and the ongoing temperature notification
 * (NotificationService every 30 minutes, id 1122), set as the drawers' toggles set them.
 */
public class NotificationSetting extends AppCompatActivity {

    /**
     * Set in onCreate before either listener is attached, and read by both listeners on every
     * change.
     */
    private ApplicationHelper notificationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        notificationHelper = new ApplicationHelper(this);

        CompoundButton dailyNotificationToggle = (CompoundButton) findViewById(R.id.tg_alarm);
        CompoundButton ongoingNotificationToggle = (CompoundButton) findViewById(R.id.tg_notifi_ongoing);
        // The daily flag is saved as the text "true"/"false" by saveStringSPR below, so it is read
        // back as text and parsed; a missing key reads as "", which parses to false.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", this)));
        // The ongoing flag is saved as a boolean, and a missing key reads as false.
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this));

        // Listeners are attached after the setChecked calls above, so loading the stored state
        // does not set or cancel any alarm.
        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.isNotificationEnabled()) {
                    // Cancelling every daily alarm first means switching off leaves none, and
                    // switching on starts from exactly three.
                    cancelAlarms();
                    if (isChecked) {
                        // Request codes 111, 112 and 113 must stay the same as in cancelAlarms,
                        // because a PendingIntent is matched by its request code and intent; a
                        // code changed only here would leave an alarm that can no longer be
                        // cancelled.
                        scheduleAlarm(111, 6);
                        scheduleAlarm(112, 12);
                        scheduleAlarm(113, 18);
                    }
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", String.valueOf(isChecked), NotificationSetting.this);
                } else {
                    // refused: the switch goes back to what is set
                    buttonView.setOnCheckedChangeListener(null);
                    // The listener is removed while the switch is reverted, so this setChecked
                    // call does not run the listener again and trigger a second refusal.
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    Toast.makeText(NotificationSetting.this, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });

        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (notificationHelper.isNotificationEnabled()) {
                    AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    // Request code 0 and the same NotificationService intent pick out the same
                    // PendingIntent when the alarm is set and when it is cancelled.
                    PendingIntent pendingIntent = PendingIntent.getService(NotificationSetting.this, 0,
                            new Intent(NotificationSetting.this, NotificationService.class), PendingIntent.FLAG_CANCEL_CURRENT);
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", isChecked, NotificationSetting.this);
                    if (isChecked) {
                        // The alarm first fires now, at currentTimeMillis, and then every half
                        // hour; startService also runs the service straight away.
                        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
                        startService(new Intent(NotificationSetting.this, NotificationService.class));
                    } else {
                        manager.cancel(pendingIntent);
                        // Cancelling the alarm stops future updates, but notification 1122 stays
                        // on screen until it is cancelled here.
                        NotificationManagerCompat.from(NotificationSetting.this).cancel(1122);
                    }
                } else {
                    // refused: the switch goes back to what is set
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                    Toast.makeText(NotificationSetting.this, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A daily alarm that starts AlarmService at the given hour, first the next time that hour
     * comes; the HOUR_OF_DAY extra is what AlarmService checks against the time it runs.
     */
    private void scheduleAlarm(int requestCode, int hour) {
        // Intents are matched without looking at extras, so cancelAlarms can find this alarm with
        // an intent that carries no HOUR_OF_DAY.
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Example: at 14:30, hour 6 gives today's 06:00, which has passed, so the first run moves
        // to tomorrow's 06:00; hour 18 stays today at 18:00.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    private void cancelAlarms() {
        // This intent has to match the one scheduleAlarm uses, in target class and request code,
        // or cancel finds nothing.
        Intent intent = new Intent(this, AlarmService.class);
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        manager.cancel(PendingIntent.getService(this, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(this, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(this, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
