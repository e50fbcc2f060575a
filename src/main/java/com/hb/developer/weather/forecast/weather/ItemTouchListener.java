/*
 * Callback for a touch on the item at a given position in a view.
 */
package com.hb.developer.weather.forecast.weather;

import android.view.View;

public interface ItemTouchListener {
    void onItemTouch(View view, int position);
}
