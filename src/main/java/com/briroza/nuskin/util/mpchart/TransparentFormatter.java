/*
 * A y-axis value formatter that returns an empty string for every value, so an axis using it shows
 * no label text.
 */
package com.briroza.nuskin.util.mpchart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class TransparentFormatter implements YAxisValueFormatter{

    private DecimalFormat mFormat;

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return "";
    }
}
