/*
 * Draws a rounded track with a circular thumb, and moves the thumb with the finger along x.
 * onTouchEvent follows one drag from DOWN through MOVE to UP or CANCEL. offset is the thumb's
 * shift in pixels: the touch handling writes it and onDraw reads it on each redraw. On release,
 * the bar first decides whether the thumb reached maxOffset, then reset returns it to the start,
 * and only then is the listener called, so the listener sees the bar already back at the start.
 */
package com.hb.developer.weather.forecast.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to unlock: a round thumb on a track. Dragging the thumb to the far end unlocks; letting go
 * before the end puts it back.
 */
public class UnlockBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnUnlockListener unlockListener;
    /**
     * Thumb shift from the left end in pixels, kept within 0..maxOffset() while dragging.
     */
    private float offset;
    /**
     * Distance from the thumb's left edge to the finger at DOWN, so the thumb keeps its place
     * under the finger instead of jumping to it.
     */
    private float touchOffset;
    private boolean dragging;

    public UnlockBar(Context context) {
        this(context, null);
    }

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x55FFFFFF);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnUnlockListener(OnUnlockListener unlockListener) {
        this.unlockListener = unlockListener;
    }

    /**
     * Puts the thumb back at the start.
     */
    public void reset() {
        offset = 0;
        dragging = false;
        invalidate();
    }

    /**
     * The thumb takes a square of the bar's height, so it can travel width minus height; a 400x80
     * bar gives 320, and a bar taller than wide gives 0.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        // The thumb's centre sits one radius in from its left edge; 0.8 of the radius leaves a
        // margin inside the track.
        canvas.drawCircle(radius + offset, radius, radius * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = event.getX() <= offset + getHeight();
                touchOffset = event.getX() - offset;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Clamped to the track: with maxOffset 320 and touchOffset 30, x = 400 gives
                    // 320 and x = 10 gives 0.
                    offset = Math.max(0, Math.min(maxOffset(), event.getX() - touchOffset));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A CANCEL never unlocks, and maxOffset() > 0 keeps a zero-length track from
                // unlocking on a tap.
                boolean unlocked = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && maxOffset() > 0 && offset >= maxOffset();
                reset();
                if (unlocked && unlockListener != null) {
                    unlockListener.onUnlock();
                }
                // Consumes UP and CANCEL even when no drag started.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnUnlockListener {
        void onUnlock();
    }
}
