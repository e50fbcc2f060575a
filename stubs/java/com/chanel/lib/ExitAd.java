// Stand-in for the exit ad of the ad and promotion library com.chanel.lib (not published): no
// exit ad is ever shown, so show() returns false and the app's own exit dialog runs.
package com.chanel.lib;

import android.app.Activity;

public class ExitAd {
    private static boolean finished;

    public static boolean show(Activity activity, int type, ExitAdConfig config, String name) {
        return false;
    }

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean value) {
        finished = value;
    }
}
