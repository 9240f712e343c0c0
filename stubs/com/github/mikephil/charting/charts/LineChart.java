// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (chart library not
// served here): a plain view that keeps the data, axes and settings it is given and draws the
// lines as plain strokes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A plain View here, unlike MPAndroidChart's chart, which is a ViewGroup and handles touch
 * gestures; the touch, drag, scale and pinch settings below are only stored.
 */
public class LineChart extends View {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();

    private boolean mDrawBorders;
    private int mBorderColor = Color.BLACK;
    private boolean mDrawGridBackground = true;
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Drops the data; the chart shows its no-data text again. */
    public void clear() {
        mData = null;
        invalidate();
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

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public String getNoDataTextDescription() {
        return mNoDataTextDescription;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /**
     * Draws only an optional border, the no-data text or straight lines between entries; unlike
     * MPAndroidChart, no grid, axis labels, legend, description or grid background are drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth() - getPaddingLeft() - getPaddingRight();
        final int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        final float left = getPaddingLeft();
        final float top = getPaddingTop();
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1f);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(left, top, left + w, top + h, mPaint);
        }
        if (mData == null) {
            String text = TextUtils.isEmpty(mNoDataText) ? mNoDataTextDescription : mNoDataText;
            if (!TextUtils.isEmpty(text)) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.GRAY);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
                canvas.drawText(text, left + w / 2f, top + h / 2f, mPaint);
            }
            return;
        }
        // The y range comes only from the data or the set limits, without MPAndroidChart's
        // startAtZero or axis spacing: values 5 to 9 map 5 to the bottom edge and 9 to the top.
        float min = Float.isNaN(mAxisLeft.getAxisMinValue()) ? mData.getYMin() : mAxisLeft.getAxisMinValue();
        float max = Float.isNaN(mAxisLeft.getAxisMaxValue()) ? mData.getYMax() : mAxisLeft.getAxisMaxValue();
        float range = max - min;
        if (range == 0f) {
            range = 1f;
        }
        int lastIndex = Math.max(1, mData.getXValCount() - 1);
        mPaint.setStyle(Paint.Style.STROKE);
        for (ILineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth());
            float prevX = 0f;
            float prevY = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + w * e.getXIndex() / (float) lastIndex;
                float y = top + h - h * (e.getVal() - min) / range;
                if (i > 0) {
                    canvas.drawLine(prevX, prevY, x, y, mPaint);
                }
                prevX = x;
                prevY = y;
            }
        }
    }
}
