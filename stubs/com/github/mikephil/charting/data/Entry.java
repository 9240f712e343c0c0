// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (chart library not served here).
package com.github.mikephil.charting.data;

/**
 * One point: a value at an x index.
 */
public class Entry {
    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + mXIndex + " val: " + mVal;
    }
}
