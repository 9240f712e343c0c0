// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.YAxisValueFormatter (chart library not served here).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Turns a y axis value into its label text.
 */
public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
