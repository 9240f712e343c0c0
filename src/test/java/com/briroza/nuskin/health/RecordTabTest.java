/*
 * Tests the record tab's chart, advice and custom period against the demo data. openRecordTab logs
 * in, switches to the record fragment, waits for its chart data and stores the fragment view in
 * root; title(), show() and pick() read root, so it must run first in each test. show() clicks a
 * period tab and waits for the number of x labels that period produces: 7 for week, 30 for month,
 * 13 for quarter and 8 for custom. pick() drives the start or end date dialog by its year wheel,
 * so the period rules can be tested with dates a year or more away.
 */
package com.briroza.nuskin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.fragment.RecordFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {
    private Host host;
    private MainActivity main;
    private View root;

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in, opens the record tab and waits for its week chart. */
    private void openRecordTab() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        main = (MainActivity) host.current;
        main.findViewById(R.id.record).performClick();
        assertTrue(host.pump(5000, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
            return f instanceof RecordFragment && f.getView() != null && chart().getData() != null;
        }));
        root = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
    }

    private LineChart chart() {
        // Looks the fragment up on each call, because the chart is read again after tab and
        // indicator changes.
        return (LineChart) main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.chart);
    }

    private String title() {
        return ((TextView) root.findViewById(R.id.title)).getText().toString();
    }

    /** Clicks a tab and waits for a chart with that many x labels. */
    private LineData show(int tab, int labels) {
        root.findViewById(tab).performClick();
        // The label count shows that the chosen period's data has arrived, since the chart may
        // still hold the previous period's data.
        assertTrue(host.pump(5000, () -> chart().getData() != null && chart().getData().getXValCount() == labels));
        return chart().getData();
    }

    @Test
    public void periodsAndIndicatorsFillTheChartAndAdviceShows() {
        openRecordTab();
        // Indicator names in order; index 0 names the default indicator, and index 2 names the one
        // chosen below through the radio group's third child.
        String[] indicators = main.getResources().getStringArray(R.array.body_indicators);
        // week: the demo records 6, 3 and 0 days ago
        LineData week = chart().getData();
        assertEquals(main.getString(R.string.rate_chat, main.getString(R.string.weekly), indicators[0]), title());
        assertEquals(7, week.getXValCount());
        ILineDataSet weights = week.getDataSetByIndex(0);
        // Three weights for three records: the oldest, six days ago, is at x 0 with 77.1, and
        // today's is at x 6.
        assertEquals(3, weights.getEntryCount());
        assertEquals(0, weights.getEntryForIndex(0).getXIndex());
        assertEquals(77.1f, weights.getEntryForIndex(0).getVal(), 0.001f);
        assertEquals(6, weights.getEntryForIndex(2).getXIndex());
        YAxis left = chart().getAxisLeft();
        // The left axis runs from 0.8 times the lowest weight to 1.2 times the highest, that is
        // from 75.3 × 0.8 = 60.24 to 77.1 × 1.2 = 92.52.
        assertEquals(77.1f * 1.2f, left.getAxisMaxValue(), 0.01f);
        assertEquals(75.3f * 0.8f, left.getAxisMinValue(), 0.01f);
        assertEquals("80kg", left.getValueFormatter().getFormattedValue(80f, left));

        // advice: the fat ratio fell since the record before
        ListView suggests = (ListView) root.findViewById(R.id.suggests);
        // Exactly one advice item appears, and the status reads good and is visible.
        assertTrue(host.pump(5000, () -> suggests.getAdapter().getCount() == 1));
        assertTrue(String.valueOf(suggests.getAdapter().getItem(0)).contains("体脂率比上次下降了"));
        assertEquals(main.getString(R.string.good), ((TextView) root.findViewById(R.id.status)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.status).getVisibility());

        // visceral fat is stored tenfold and shown with its unit
        View fat = Host.find(root.findViewById(R.id.indicator_selector), android.widget.RadioGroup.class).getChildAt(2);
        fat.performClick();
        // The chart has switched indicator once its first point reads 9.
        assertTrue(host.pump(5000, () -> chart().getData() != null
                && chart().getData().getDataSetByIndex(0).getEntryForIndex(0).getVal() == 9f));
        // left is the same axis object as before, so its formatter now adds the organ unit.
        assertEquals("9" + main.getString(R.string.organs_units),
                left.getValueFormatter().getFormattedValue(9f, chart().getAxisLeft()));

        // Changing the period keeps the chosen indicator: month shows four visceral fat points,
        // and quarter shows two.
        LineData month = show(R.id.month, 30);
        assertEquals(main.getString(R.string.rate_chat, main.getString(R.string.monthly), indicators[2]), title());
        assertEquals(4, month.getDataSetByIndex(0).getEntryCount());
        LineData quarter = show(R.id.season, 13);
        assertEquals(main.getString(R.string.rate_chat, main.getString(R.string.quarterly), indicators[2]), title());
        assertEquals(2, quarter.getDataSetByIndex(0).getEntryCount());
        // custom: the last seven days up to today, shown as dates
        show(R.id.custom, 8);
        assertEquals(View.VISIBLE, root.findViewById(R.id.date_content).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.title).getVisibility());
        long now = System.currentTimeMillis();
        assertEquals(TimeUtil.format(now, main.getString(R.string.date_format)),
                ((TextView) root.findViewById(R.id.end_date)).getText().toString());
        // The start is exactly seven days of millis before now, formatted as a date.
        assertEquals(TimeUtil.format(now - 7 * 24 * 3600 * 1000L, main.getString(R.string.date_format)),
                ((TextView) root.findViewById(R.id.start_date)).getText().toString());
    }

    /** Opens a custom date's picker, taps its year wheel by the rows and presses OK. */
    private void pick(int dateView, int yearRows) {
        // The dialog opens on the click and needs a short pump before it can be used.
        root.findViewById(dateView).performClick();
        host.pump(300, null);
        // Zero rows leaves the date the dialog opened on and just presses OK.
        if (yearRows != 0) {
            Health.tapWheel(Health.wheel(Ui.dialogView(), 0), yearRows);
            host.pump(1000, null);
        }
        Ui.clickDialog(R.id.picker_ok);
    }

    @Test
    public void customPickersRefuseBadPeriods() {
        openRecordTab();
        show(R.id.custom, 8);
        TextView start = (TextView) root.findViewById(R.id.start_date);
        TextView end = (TextView) root.findViewById(R.id.end_date);
        String startText = start.getText().toString();
        String endText = end.getText().toString();

        // A year ahead is refused for the start and then for the end, and two years back is
        // refused for the start; none of these refusals changes either date.
        pick(R.id.start_date, 1);
        assertEquals(main.getString(R.string.select_start_time_error), Ui.message());
        Ui.yes();
        pick(R.id.end_date, 1);
        assertEquals(main.getString(R.string.select_end_time_error), Ui.message());
        Ui.yes();
        pick(R.id.start_date, -2);
        assertEquals(main.getString(R.string.select_start_error_one_year), Ui.message());
        Ui.yes();
        assertEquals(startText, start.getText().toString());
        assertEquals(endText, end.getText().toString());

        // today as the start: one day, today's record
        pick(R.id.start_date, 0);
        // The start picker opens on today, so OK without moving makes the start equal the end, and
        // the chart then has one label holding today's 75.3.
        assertEquals(endText, start.getText().toString());
        assertTrue(host.pump(5000, () -> chart().getData() != null && chart().getData().getXValCount() == 1));
        assertEquals(75.3f, chart().getData().getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.001f);
    }
}
