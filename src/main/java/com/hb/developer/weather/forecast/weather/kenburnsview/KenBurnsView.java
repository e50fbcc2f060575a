/*
 * Runs the pan and zoom from onDraw. Each draw computes a matrix from elapsed animation time and
 * then asks for the next frame with postInvalidateOnAnimation, so the animation goes on only while
 * a drawable of nonzero size is set on a laid-out view. startTime is taken on the first such draw.
 */
package com.hb.developer.weather.forecast.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An image that fills the view and slowly pans from one side to the other while zooming in, then
 * back again.
 */
public class KenBurnsView extends ImageView {
    private static final long DURATION = 10000;
    private final Matrix matrix = new Matrix();
    /**
     * -1 until the first draw with a usable drawable.
     */
    private long startTime = -1;

    public KenBurnsView(Context context) {
        this(context, null);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (startTime < 0) startTime = now;
            // 0 -> 1 over one DURATION, then back to 0 over the next.
            float progress = ((now - startTime) % (2 * DURATION)) / (float) DURATION;
            if (progress > 1) progress = 2 - progress;
            // Smallest scale at which the image fills both sides: a 1000x1000 image in a 1080x1920
            // view gives max(1.08, 1.92) = 1.92, and the zoom of 1.1 to 1.3 on top leaves room to
            // pan.
            float cover = Math.max(getWidth() / (float) drawable.getIntrinsicWidth(),
                    getHeight() / (float) drawable.getIntrinsicHeight());
            float scale = cover * (1.1f + 0.2f * progress);
            matrix.setScale(scale, scale);
            // x moves from 0 at progress 0 to width minus the scaled width at 1, taking the image
            // from its left edge to its right edge; y stays centred.
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) * progress,
                    (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
            setImageMatrix(matrix);
            postInvalidateOnAnimation();
        }
        // Drawn with the matrix just set.
        super.onDraw(canvas);
    }
}
