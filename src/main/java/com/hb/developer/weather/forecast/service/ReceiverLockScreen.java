/*
 * Decides on each broadcast whether the lock screen service should be running. The call state is
 * read from TelephonyManager into the ringing and offHook fields only when LockScreenManager
 * reports call monitoring as on. Those fields then join the network check, the broadcast action
 * and the KEY_LOCK_SCREEN preference in a single test.
 */
package com.hb.developer.weather.forecast.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.hb.developer.weather.forecast.utils.LockScreenManager;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.utility.DebugLog;

/**
 * On screen-on or boot it restarts the ServiceLockScreen service when online, not in a call and the
 * option is on. Every other case stops the lock screen.
 */
public class ReceiverLockScreen extends BroadcastReceiver {

    /**
     * Both must be false for a restart; when call monitoring is off they keep whatever values they
     * already hold.
     */
    public volatile boolean ringing = false;
    public volatile boolean offHook = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (LockScreenManager.getInstance().isCallMonitoringEnabled(context)) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Each state sets or clears the flags; off hook also clears ringing, so an answered
            // call counts as in progress, not ringing.
            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    DebugLog.loge("CALL_STATE_RINGING");
                    ringing = true;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    offHook = true;
                    ringing = false;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    DebugLog.loge("CALL_STATE_IDLE");
                    ringing = false;
                    offHook = false;
                    break;
            }
        }

        // check telephony idle and call status
        if (WeatherUtils.isNetworkAvailable(context)
                && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_BOOT_COMPLETED))
                && (!offHook && !ringing)
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {

            // restart lock screen service
            try {
                Intent intentService = new Intent(context, ServiceLockScreen.class);
                // The action tells the service to show the lock screen.
                intentService.setAction(action);
                // Stopping first means the start below begins a new run of the service instead of
                // only delivering another start command to one already running.
                context.stopService(intentService);

                intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(intentService);
            } catch (Exception e) {
                // Any failure to stop or start is logged, and the lock screen is left as it was.
                DebugLog.loge(e);
            }

        } else {
            // Reached for every other action, such as screen off, and whenever the device is
            // offline, a call is ringing or in progress, or the option is off.
            WeatherUtils.stopLockScreen(context);
        }
    }
}
