package com.hb.developer.weather.forecast.utils;

import android.view.View;

public class ViewUtils {

    /**
     * VISIBLE when show, otherwise GONE; a missing view is left alone.
     */
    public static void showView(View view, boolean show) {
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
