/*
 * Draws page dots for a ViewPager. setViewPager registers this view as the pager's page listener,
 * and each page selection redraws it. onDraw reads the adapter's count and current item on every
 * draw. For a WeatherPagerAdapter with more than one page, the address count and real position
 * decide the dots and the filled one.
 */
package com.hb.developer.weather.forecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.hb.developer.weather.forecast.adapter.WeatherPagerAdapter;

/**
 * A row of dots, one per place, with the current one filled. It listens to the pager and passes
 * each page event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 3 dp in pixels; at density 2 it is 6 px.
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        // Stops following an earlier pager, so its events no longer reach this view.
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;
        // The pager must not be null.
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Schedules a redraw so the filled dot follows the selected page.
        invalidate();
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter yet, nothing is drawn.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null)
            return;
        int count = adapter.getCount();
        int current = viewPager.getCurrentItem();
        // the looping pager's edge copies are no dots of their own
        if (adapter instanceof WeatherPagerAdapter && count > 1) {
            count = ((WeatherPagerAdapter) adapter).getAddressCount();
            current = ((WeatherPagerAdapter) adapter).getRealPosition(current);
        }
        // Dot centres are three radii apart and the row is centred: radius 6, width 300 and 3 dots
        // give a gap of 18 and a first centre at (300 - 36) / 2 = 132.
        float gap = radius * 3;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // Only the dot at the current index is filled. If current lies outside 0..count-1,
            // every dot is an outline.
            canvas.drawCircle(x + i * gap, y, radius, i == current ? fillPaint : strokePaint);
        }
    }
}
