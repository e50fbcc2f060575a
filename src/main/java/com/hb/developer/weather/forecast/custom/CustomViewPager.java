/*
 * A ViewPager with only the two standard constructors, so it can be built in code or inflated from
 * layout XML; it adds no behaviour of its own.
 */
package com.hb.developer.weather.forecast.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's pager of weather pages.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
