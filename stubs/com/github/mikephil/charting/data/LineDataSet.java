// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (chart library not served here).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of one line and the look it is given, kept as set.
 */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 1f;
    private float mCircleRadius = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleColorHole = Color.WHITE;
    private boolean mDrawCircles = true;
    private boolean mDrawValues = true;
    private boolean mDrawFilled;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float width) {
        // The width is stored as given in this stub, while MPAndroidChart clamps it to 0.2–10 and
        // converts it from dp to pixels.
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    /** Same as setCircleRadius (older name). */
    public void setCircleSize(float size) {
        setCircleRadius(size);
    }

    public void setCircleRadius(float radius) {
        // The radius is stored as given in this stub, while MPAndroidChart converts it from dp to
        // pixels.
        mCircleRadius = radius;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

}
