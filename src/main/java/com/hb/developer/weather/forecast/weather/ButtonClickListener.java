/*
 * Reports a click on a view, flagging whether it was long.
 */
package com.hb.developer.weather.forecast.weather;

import android.view.View;

public interface ButtonClickListener {
    void onButtonClick(View view, boolean isLongClick);
}
