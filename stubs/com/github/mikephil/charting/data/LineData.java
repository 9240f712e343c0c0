// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (chart library not served here).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The x labels and the lines of a chart.
 */
public class LineData {
    private final List<String> mXVals;
    private final List<ILineDataSet> mDataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    /** The smallest value of all lines, or 0 without points. */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getVal());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    /** The largest value of all lines, or 0 without points. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
