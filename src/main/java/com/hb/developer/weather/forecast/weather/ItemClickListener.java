/*
 * Callback for a click or long click on the item at a given position.
 */
package com.hb.developer.weather.forecast.weather;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position, boolean isLongClick);
}
