/*
 * Draws a half-circle progress arc with a dot at its tip. setMax and setProgress store their value
 * and call invalidate. onDraw sizes the arc from the view's width and height, clamps progress to
 * the range 0 to max, and places the dot at the end of the filled sweep.
 */
package com.hb.developer.weather.forecast.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sun's arc: a half circle from sunrise (left) to sunset (right), filled up to the progress,
 * with the sun drawn at the progress point.
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    /**
     * Defaults to 100; if max is zero or less, onDraw draws nothing, which also avoids dividing by
     * zero.
     */
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(0x80FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.YELLOW);
        sunPaint.setColor(Color.YELLOW);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sunRadius = 6 * getResources().getDisplayMetrics().density;
        // The sun's radius is taken off so the dot is not clipped at the edges. Half the width and
        // the full height are both limits, because only the upper half of the circle is drawn.
        float radius = Math.min(getWidth() / 2f, getHeight()) - sunRadius;
        if (radius <= 0 || max <= 0)
            return;
        float cx = getWidth() / 2f;
        // The centre sits just above the bottom edge, so the circle's upper half fills the view.
        float cy = getHeight() - sunRadius;
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Example: progress 30 with max 120 gives a 45 degree sweep. Progress above max is clamped
        // to 180 degrees, and negative progress to 0.
        float sweep = 180f * Math.max(0, Math.min(progress, max)) / max;
        // Angle 180 is the left side, and a positive sweep runs clockwise over the top, because
        // Android's y axis points down.
        canvas.drawArc(arc, 180, 180, false, trackPaint);
        canvas.drawArc(arc, 180, sweep, false, progressPaint);
        // Example: a sweep of 90 gives 270 degrees, where the cosine is 0 and the sine is -1, so
        // the dot sits at the top of the arc.
        double angle = Math.toRadians(180 + sweep);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), sunRadius, sunPaint);
    }
}
