// Stand-in for the set-up call of the ad and promotion library com.chanel.lib (not published):
// the stand-in library needs no set-up, so init does nothing.
package com.chanel.lib;

import android.content.Context;

public class LibInitializer {
    public static void init(Context context) {
    }
}
