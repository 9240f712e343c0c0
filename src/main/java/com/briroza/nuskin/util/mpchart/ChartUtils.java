/*
 * Gives an MPAndroidChart LineChart the app's fixed, non-interactive look. initNuskinChart turns
 * off touch, drag, scale, pinch zoom, the legend and the description. initAxis sets both y axes to
 * the same padded range with five evenly spaced labels, formats only the left axis's labels with
 * MatcherFormatter, and redraws the chart. The two methods touch separate settings, so they can be
 * called in either order.
 */
package com.briroza.nuskin.util.mpchart;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.briroza.nuskin.R;

public class ChartUtils {

    private static final String TAG = "ChartUtils";
    /**
     * One color shared by the border, grid and axis lines.
     */
    public static final int AXIS_COLOR = 0x88C8C8C8;
    public static final float AXIS_WIDTH = 0.8f;
    public static final int MAX_Y_LABAL = 5; // 最大labal Y数

    public static void initNuskinChart(Context context, LineChart chart) {
        chart.setDrawBorders(true);
        chart.setBorderColor(AXIS_COLOR);

        chart.setDrawGridBackground(false);


        chart.setDescription("");
        chart.setNoDataText("");
        // The no-data text is left empty, and a string resource is shown as the no-data
        // description instead.
        chart.setNoDataTextDescription(context.getString(R.string.no_value));

        //禁止滑动
        chart.setTouchEnabled(false);
        //禁止缩放
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);

    }

    /**
     * Defaults to a "%" unit and one decimal place.
     */
    public static void initAxis(LineChart chart, float max, float min){
        initAxis(chart, max, min, "%");
    }

    public static void initAxis(LineChart chart, float max, float min, String unit){
        initAxis(chart, max, min, unit, 1);
    }
    /**
     *
     * @param chart
     * @param max 最大值
     * @param min 最小值
     * @param unit 单位
     * @param value2sAfterPoint 小数点后的位数
     */
    public static void initAxis(LineChart chart, float max, float min, String unit, int value2sAfterPoint){
        // Pads the range. For example, max 50 and min 20 become 60 and 16. For negative values the
        // scaling moves toward zero: min -10 becomes -8. A value of 0 stays 0.
        max *= 1.2f;

        min *=0.8f;
        Log.i(TAG, "initAxis: max = " + max + " , min = " + min);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(AXIS_COLOR);
        xAxis.setGridLineWidth(AXIS_WIDTH);
        xAxis.setAxisLineColor(AXIS_COLOR);
        xAxis.setAxisLineWidth(AXIS_WIDTH);
        xAxis.setAvoidFirstLastClipping(true);

        YAxis leftAxis = chart.getAxisLeft();
        // Without this the axis could be forced to start at zero, and the padded minimum would be
        // ignored.
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMaxValue(max);
        leftAxis.setAxisMinValue(min);

        // Forcing the count puts exactly five labels from min to max. With 16 and 60 they fall at
        // 16, 27, 38, 49 and 60.
        leftAxis.setLabelCount(MAX_Y_LABAL, true);
        leftAxis.setValueFormatter(new MatcherFormatter(unit, value2sAfterPoint));
        leftAxis.setGridColor(AXIS_COLOR);
        leftAxis.setGridLineWidth(AXIS_WIDTH);
        leftAxis.setAxisLineColor(AXIS_COLOR);
        leftAxis.setAxisLineWidth(AXIS_WIDTH);


        // The right axis copies the left axis's range and label count so the two line up. Its
        // labels are hidden and its grid is transparent, so only its axis line is drawn.
        YAxis rightAxis = chart.getAxisRight();

        rightAxis.setStartAtZero(false);
        rightAxis.setAxisMaxValue(max);
        rightAxis.setAxisMinValue(min);

        rightAxis.setLabelCount(MAX_Y_LABAL, true);
        rightAxis.setDrawLabels(false); // 是否显示dataSet标签


        rightAxis.setGridColor(Color.TRANSPARENT);
        rightAxis.setGridLineWidth(0f);

        rightAxis.setAxisLineColor(AXIS_COLOR);
        rightAxis.setAxisLineWidth(AXIS_WIDTH);

        // Redraws the chart so the new axis settings show at once.
        chart.invalidate();
    }
}
