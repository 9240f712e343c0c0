// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (chart library not served here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    private boolean mStartAtZero = true;
    private float mAxisMaxValue = Float.NaN;
    private float mAxisMinValue = Float.NaN;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private YAxisValueFormatter mValueFormatter;

    /**
     * Kept but unused: LineChart here scales from the data's minimum, unlike MPAndroidChart, where
     * startAtZero keeps zero on the axis.
     */
    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    /** The maximum set, or NaN when none was. */
    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /** The minimum set, or NaN when none was. */
    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public boolean isForceLabelsEnabled() {
        return mForceLabels;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
