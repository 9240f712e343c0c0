/*
 * Checks chart and time helpers with no server: MatcherFormatter's number labels, ChartUtils'
 * chart defaults and Y-axis range, and TimeUtil's formats, start of day and today test.
 */
package com.briroza.nuskin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;
import com.briroza.nuskin.util.mpchart.ChartUtils;
import com.briroza.nuskin.util.mpchart.MatcherFormatter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChartTimeRulesTest {

    @Test
    public void chartLabelsAndAxisRange() {
        // grouped thousands, the given number of optional decimals, the unit right after
        assertEquals("1,234.6%", new MatcherFormatter("%", 1).getFormattedValue(1234.56f, null));
        // Decimals are optional, so 0.5 with two allowed shows no trailing zero.
        assertEquals("0.5kg", new MatcherFormatter("kg", 2).getFormattedValue(0.5f, null));
        // With no decimals, 59.6 rounds to 60.
        assertEquals("60kg", new MatcherFormatter("kg", 0).getFormattedValue(59.6f, null));
        assertEquals("", MatcherFormatter.generateString(0, "#"));

        LineChart chart = new LineChart(RuntimeEnvironment.getApplication());
        // Shared chart setup: no touch, drag, scale, legend or description, and the app's no-value
        // text when there is no data.
        ChartUtils.initNuskinChart(RuntimeEnvironment.getApplication(), chart);
        assertFalse(chart.isTouchEnabled() || chart.isDragEnabled() || chart.isScaleEnabled());
        assertFalse(chart.getLegend().isEnabled());
        assertEquals("", chart.getDescription());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_value), chart.getNoDataTextDescription());

        // 20% room above the highest and below the lowest value, five labels, in percent by default
        ChartUtils.initAxis(chart, 50f, 10f);
        YAxis left = chart.getAxisLeft();
        // Worked example: 50 × 1.2 = 60 above, 10 × 0.8 = 8 below.
        assertEquals(60f, left.getAxisMaxValue(), 0.001f);
        assertEquals(8f, left.getAxisMinValue(), 0.001f);
        assertEquals(ChartUtils.MAX_Y_LABAL, left.getLabelCount());
        assertTrue(left.isForceLabelsEnabled());
        // The default percent unit with no decimals turns 21 into "21%".
        assertEquals("21%", left.getValueFormatter().getFormattedValue(21f, left));
        // the right axis keeps the same range without labels
        YAxis right = chart.getAxisRight();
        assertEquals(60f, right.getAxisMaxValue(), 0.001f);
        assertEquals(8f, right.getAxisMinValue(), 0.001f);
        assertFalse(right.isDrawLabelsEnabled());
        assertTrue(left.isDrawLabelsEnabled());
    }

    @Test
    public void timeFormatsAndDayStart() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // 29 February 2016 at 23:59:58 plus 123 ms, the last seconds of a leap day, so any error
        // in the day or time rounding would show in the expected strings.
        c.set(2016, Calendar.FEBRUARY, 29, 23, 59, 58);
        long t = c.getTimeInMillis() + 123;
        String dateFormat = RuntimeEnvironment.getApplication().getString(R.string.date_format);
        assertEquals("2016-02-29", TimeUtil.format(t, dateFormat));
        assertEquals("2016-02-29 23:59:58", TimeUtil.format(t));
        assertEquals("2016-02-29 23:59", TimeUtil.format(t, TimeUtil.FORMAT_TIME));
        // Cutting to the start of the day gives midnight of the same date in whole seconds, and
        // cutting again changes nothing.
        long start = TimeUtil.removeDms(t);
        assertEquals("2016-02-29 00:00:00", TimeUtil.format(start));
        assertEquals(0, start % 1000);
        assertEquals(start, TimeUtil.removeDms(start));

        long now = System.currentTimeMillis();
        assertTrue(TimeUtil.isToday(now));
        assertTrue(TimeUtil.isToday(TimeUtil.removeDms(now)));
        // One millisecond before today's midnight already counts as another day.
        assertFalse(TimeUtil.isToday(TimeUtil.removeDms(now) - 1));
    }
}
