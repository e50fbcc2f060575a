package com.hb.developer.weather.forecast.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.service.ServiceLockScreen;

/**
 * The lock screen setting (KEY_LOCK_SCREEN) and what follows from it.
 */
public class LockScreenManager {

    private static LockScreenManager instance;

    public static synchronized LockScreenManager getInstance() {
        if (instance == null)
            instance = new LockScreenManager();
        return instance;
    }

    public boolean isEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /**
     * Turns the lock screen on and starts its service.
     */
    public void enable(Context context) {
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        context.startService(new Intent(context, ServiceLockScreen.class));
    }

    /**
     * The lock screen shows the current place first, so the location service must find it while
     * the lock screen and the current location are on and location may be read.
     */
    public boolean needsLocationService(Context context) {
        return isEnabled(context)
                && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The lock screen keeps out of calls: the call state is followed while it is on (for this
     * app's target, TelephonyManager.getCallState needs no permission; nothing asks for
     * READ_PHONE_STATE).
     */
    public boolean isCallMonitoringEnabled(Context context) {
        return isEnabled(context);
    }
}
