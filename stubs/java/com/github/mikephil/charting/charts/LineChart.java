// Stand-in for MPAndroidChart's line chart (com.github.mikephil.charting, not served by a
// registry): a View that draws each data set of its LineData as a plain straight line in the
// set's colour, scaled to the set's axis minimum and maximum (or the data's), with the fill,
// circles and value texts the set asks for. Axes, grid, legend and description are not drawn,
// and touch, drag and zoom settings are only stored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * This stub extends View, whereas the library's charts extend ViewGroup through Chart.
 */
public class LineChart extends View {
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    private boolean mDoubleTapToZoom = true;
    private boolean mDrawGridBackground;
    private boolean mDrawBorders;
    private boolean mDragDeceleration = true;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mHighlightPerDrag = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Takes in changed values of the data and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDeceleration = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDrag = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing; the library's chart draws its no-data text
        // instead.
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float inset = 6f * density;
        float top = getPaddingTop() + inset;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.isDrawValuesEnabled()) {
                top = Math.max(top, getPaddingTop() + inset + set.getValueTextSize() * density);
            }
        }
        RectF area = new RectF(getPaddingLeft() + inset, top,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (area.width() <= 0 || area.height() <= 0) {
            return;
        }
        mViewPortHandler.setContentRect(area.left, area.top, area.right, area.bottom);
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                xMin = Math.min(xMin, set.getEntryForIndex(i).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
            }
        }
        for (int index = 0; index < mData.getDataSetCount(); index++) {
            ILineDataSet set = mData.getDataSetByIndex(index);
            if (set.getEntryCount() > 0) {
                drawDataSet(canvas, set, index, area, xMin, xMax, density);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int index, RectF area,
                             float xMin, float xMax, float density) {
        YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float yMin = axis.isAxisMinCustom() ? axis.getAxisMinimum() : set.getYMin();
        float yMax = axis.isAxisMaxCustom() ? axis.getAxisMaximum() : set.getYMax();
        float xRange = xMax > xMin ? xMax - xMin : 1f;
        float yRange = yMax > yMin ? yMax - yMin : 1f;
        int count = set.getEntryCount();
        float[] xs = new float[count];
        float[] ys = new float[count];
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            xs[i] = xMax > xMin ? area.left + (entry.getX() - xMin) / xRange * area.width() : area.centerX();
            ys[i] = area.bottom - (entry.getY() - yMin) / yRange * area.height();
            if (i == 0) {
                line.moveTo(xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xs[count - 1], area.bottom);
            fill.lineTo(xs[0], area.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float radius = set.getCircleRadius() * density;
        for (int i = 0; i < count && set.isDrawCirclesEnabled(); i++) {
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], radius, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(xs[i], ys[i], radius / 2f, mPaint);
            }
        }
        if (set.isDrawValuesEnabled()) {
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize() * density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            IValueFormatter formatter = set.getValueFormatter();
            float lift = (set.isDrawCirclesEnabled() ? radius : 0f) + 2f * density;
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                String text = formatter != null
                        ? formatter.getFormattedValue(entry.getY(), entry, index, mViewPortHandler)
                        : formatValue(entry.getY());
                if (text != null) {
                    canvas.drawText(text, xs[i], ys[i] - lift, mPaint);
                }
            }
        }
    }

    private static String formatValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }
}
