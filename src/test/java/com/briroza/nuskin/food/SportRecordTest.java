/*
 * Tests the sport screens against the local API host. Band days are uploaded with a token, after
 * which "My sport" shows today's steps and sleep. The history screen's line chart is then checked
 * for each period (week, month, quarter, custom range), for the calories indicator, and for a
 * friend opened from the friend home. chart flattens the chart into a "label count: value@index
 * ..." string. chartIs waits until the network is idle and that string matches. Custom-range dates
 * are set through pickDate, and a refused date must show a dialog while leaving the range and the
 * chart unchanged.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.FriendCircleHomeActivity;
import com.briroza.nuskin.ui.activity.MineSportActivity;
import com.briroza.nuskin.ui.activity.SportRecordActivity;
import com.briroza.nuskin.ui.widget.pickview.DatePicker;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class SportRecordTest {
    /**
     * The multiplication by 1000L makes the product long, which later offsets need: 366 * DAY is
     * 31,622,400,000 ms, beyond the int range.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** Uploads a band day (steps, light/deep sleep minutes) as the wristband sync does. */
    private void band(String token, long date, int steps, int light, int deep) {
        // An ordered fastjson object, so the fields keep their insertion order in the request.
        JSONObject day = new JSONObject(true);
        day.put("stepNum", steps);
        day.put("lightTime", light);
        day.put("deepTime", deep);
        day.put("synchroDate", date);
        // Sends a one-element list under "list" with the given token, so days can be stored for a
        // friend as well as for the logged-in user.
        Ui.call(host, "/private/uploadSteps", token, "list", java.util.Collections.singletonList(day));
    }

    /** What the chart holds: "x labels count: value@x ...". */
    private static String chart(Activity a) {
        LineData data = ((LineChart) a.findViewById(R.id.chart)).getData();
        // A chart that has not received data yet reads as "empty".
        if (data == null) return "empty";
        ILineDataSet line = data.getDataSetByIndex(0);
        List<String> points = new ArrayList<>();
        for (int i = 0; i < line.getEntryCount(); i++) {
            // The value is truncated to an int, so an entry of 5000.0 at slot 4 becomes "5000@4".
            points.add((int) line.getEntryForIndex(i).getVal() + "@" + line.getEntryForIndex(i).getXIndex());
        }
        // A week holding today and the day two days back reads "7: 5000@4 8000@6": seven slots,
        // with today in the last one.
        return data.getXValCount() + ": " + String.join(" ", points);
    }

    private boolean chartIs(Activity a, String expected) {
        // one callback draws whichever answer comes last, so the chart is read once all have come
        return host.pump(10000, () -> Host.networkIdle() && expected.equals(chart(a)));
    }

    private void pickDate(Activity a, int field, long date) {
        // The click opens the date dialog; the DatePicker inside it is set directly and the choice
        // is confirmed with OK.
        a.findViewById(field).performClick();
        DateTimePickerDialog d = (DateTimePickerDialog) Ui.dialog();
        Host.find(d.getWindow().getDecorView(), DatePicker.class).setDate(date);
        d.findViewById(R.id.picker_ok).performClick();
    }

    private Activity mySport() {
        Activity main = host.current;
        main.findViewById(R.id.mine).performClick();
        // Lets the Mine tab appear before its sport entry is pressed.
        host.pump(300, null);
        main.findViewById(R.id.mine_sport).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof MineSportActivity));
        return host.current;
    }

    @Test
    public void mySportSummaryAndRecordsByWeekMonthQuarterAndCustomRange() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        long now = System.currentTimeMillis();
        // After login, the HTTP client's shared headers hold the logged-in user's token.
        String token = NuskinHttp.headers.get("token");
        // Today gets 300 light and 90 deep minutes, shown below as 5.0 h and 1.5 h (300/60 and
        // 90/60).
        band(token, now, 8000, 300, 90);
        band(token, now - 2 * DAY, 5000, 0, 0);

        Activity mine = mySport();
        assertTrue(host.pump(10000, () -> Ui.text(mine.findViewById(R.id.steps), "8000 steps") != null));
        assertEquals("[Light sleep, 5.0 h][Deep sleep, 1.5 h]", Host.texts(mine.findViewById(R.id.sleep_light)) + "" + Host.texts(mine.findViewById(R.id.sleep_deep)));
        mine.findViewById(R.id.history_data).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof SportRecordActivity));
        Activity rec = host.current;
        assertTrue(chartIs(rec, "7: 5000@4 8000@6"));
        rec.findViewById(R.id.month).performClick();
        // The month has 30 slots, so today is slot 29 and the day two days back is slot 27.
        assertTrue(chartIs(rec, "30: 5000@27 8000@29"));
        rec.findViewById(R.id.season).performClick();
        // The quarter has 13 slots, and both days fall into the last one and are summed: 5000 +
        // 8000 = 13000.
        assertTrue(chartIs(rec, "13: 13000@12"));
        rec.findViewById(R.id.custom).performClick();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.date_content).getVisibility());
        // Before any date is picked, the custom range has 8 slots, with today at 7 and two days
        // back at 5.
        assertTrue(chartIs(rec, "8: 5000@5 8000@7"));
        // Starting yesterday leaves 2 slots, and the day two days back drops out of the chart.
        pickDate(rec, R.id.start_date, now - DAY);
        assertTrue(chartIs(rec, "2: 8000@1"));
        // the calories tab charts the day's kcal (0.04 a step)
        Ui.click(rec.findViewById(R.id.indicator_selector), "Calories (kcal)");
        // 8000 steps × 0.04 = 320 kcal.
        assertTrue(chartIs(rec, "2: 320@1"));
    }

    @Test
    public void customRangeRefusesStartAfterEndOverAYearAndEndInTheFuture() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        long now = System.currentTimeMillis();
        band(NuskinHttp.headers.get("token"), now, 8000, 0, 0);
        mySport().findViewById(R.id.history_data).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof SportRecordActivity));
        Activity rec = host.current;
        // the week's answer first: one callback draws whichever answer comes last
        assertTrue(chartIs(rec, "7: 8000@6"));
        rec.findViewById(R.id.custom).performClick();
        assertTrue(chartIs(rec, "8: 8000@7"));
        // The shown range is kept so that the refused picks below can be checked as changing
        // nothing.
        String start = Ui.str(rec, R.id.start_date);
        String end = Ui.str(rec, R.id.end_date);

        // Tomorrow as the start lies after today's end date; each refusal dialog is dismissed
        // before the next pick.
        pickDate(rec, R.id.start_date, now + DAY);
        assertTrue(Ui.text(Ui.dialogView(), "The start date cannot be after the end date") != null);
        Ui.dialog().dismiss();
        // 366 days back exceeds the one-year limit, while 365 days back is accepted at the end of
        // the test.
        pickDate(rec, R.id.start_date, now - 366 * DAY);
        assertTrue(Ui.text(Ui.dialogView(), "The period cannot exceed one year") != null);
        Ui.dialog().dismiss();
        pickDate(rec, R.id.end_date, now + DAY);
        assertTrue(Ui.text(Ui.dialogView(), "The end date cannot be later than today") != null);
        Ui.dialog().dismiss();
        // nothing taken: the range and the chart stay
        assertEquals(start, Ui.str(rec, R.id.start_date));
        assertEquals(end, Ui.str(rec, R.id.end_date));
        // Leaves time for any request a refused pick might have sent before the chart is read
        // without waiting.
        host.pump(500, null);
        assertEquals("8: 8000@7", chart(rec));
        // a full year back is still allowed
        pickDate(rec, R.id.start_date, now - 365 * DAY);
        // The full year is drawn over 53 slots.
        assertTrue(host.pump(10000, () -> chart(rec).startsWith("53: ")));
    }

    @Test
    public void friendsSportRecordFromTheFriendsHome() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        JSONObject friend = Ui.friend(host, "13900000001", "跑步达人");
        band(friend.getString("token"), System.currentTimeMillis(), 12000, 0, 0);
        // as the friend list opens a friend's home
        Intent intent = new Intent();
        intent.putExtra("userName", "跑步达人");
        intent.putExtra("sex", 1);
        intent.putExtra("friendUserId", friend.getString("id"));
        Activity home = host.launch(FriendCircleHomeActivity.class, intent);
        // The sport entry gets its click listener only after the friend home has loaded.
        assertTrue(host.pump(10000, () -> home.findViewById(R.id.view_sport).hasOnClickListeners()));
        home.findViewById(R.id.view_sport).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof SportRecordActivity));
        // The friend's 12000 steps appear in today's slot of the week, then of the month.
        assertTrue(chartIs(host.current, "7: 12000@6"));
        host.current.findViewById(R.id.month).performClick();
        assertTrue(chartIs(host.current, "30: 12000@29"));
    }
}
