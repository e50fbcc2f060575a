// Stand-in for the per-activity set-up call of the ad and promotion library com.library.app (not
// published): the stand-in library needs no set-up, so init does nothing.
package com.library.app;

import android.app.Activity;

public class ActivityInitializer {
    public static void init(Activity activity) {
    }
}
