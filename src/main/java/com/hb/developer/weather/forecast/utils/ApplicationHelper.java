/*
 * Reports whether the app may post notifications, using the application context it keeps.
 */
package com.hb.developer.weather.forecast.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class ApplicationHelper {

    private final Context context;

    public ApplicationHelper(Context context) {
        // Holds the application context so a passed activity is not kept alive, falling back to
        // the given context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Whether the user lets the app post notifications.
     */
    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
