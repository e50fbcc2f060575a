// Stand-in for MPAndroidChart's colour helpers (com.github.mikephil.charting, not served by a
// registry): the holo blue the hourly chart uses.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
