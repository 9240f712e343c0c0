/*
 * Tests the picker widgets on their own, in a bare Activity with no server. The tests cover the
 * wheel's range and cyclic rules, the date picker's clamping of the day to the month length, and
 * the dialog's result for a date, a time and a cancel. at() builds exact local times so that
 * expected millis can be compared. idle() advances the main looper so that wheel scrolls and
 * dialog layouts have run before results are read.
 */
package com.briroza.nuskin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.widget.pickview.DatePicker;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.ui.widget.pickview.WheelView;
import com.briroza.nuskin.ui.widget.pickview.adapters.CalendarTextAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {

    /**
     * clear() zeroes the seconds and milliseconds, so equal fields always give equal millis; the
     * month is zero-based, like the Calendar constants used below.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    private static void idle() {
        // Runs one second of main-looper time so a scroll started by a tap can settle before OK is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void wheelKeepsItsItemInRangeAndTellsChanges() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(a);
        // Five items, indexes 0 to 4, starting at index 0.
        wheel.setViewAdapter(new CalendarTextAdapter(a, new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5")), 0));
        List<int[]> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));
        wheel.setCurrentItem(3);
        assertEquals(3, wheel.getCurrentItem());
        // 7 is past the last index 4 of a non-cyclic wheel, so the call is ignored and the item
        // stays at 3.
        wheel.setCurrentItem(7);
        assertEquals(3, wheel.getCurrentItem());
        wheel.setCurrentItem(3);
        // Neither the repeated 3 nor the ignored 7 is reported; the only change so far is 0 to 3.
        assertEquals(1, changes.size());
        wheel.setCyclic(true);
        // A cyclic wheel wraps: 7 over five items lands on 2, and -1 lands on 4, which makes two
        // more changes and three in all.
        wheel.setCurrentItem(7);
        assertEquals(2, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(4, wheel.getCurrentItem());
        assertEquals(3, changes.size());
        // fewer items: the current one moves to the last
        ((CalendarTextAdapter) wheel.getViewAdapter()).setData(new ArrayList<>(Arrays.asList("1", "2")));
        // With two items, index 1 is the last.
        assertEquals(1, wheel.getCurrentItem());
    }

    @Test
    public void datePickerFollowsTheMonthLength() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DatePicker picker = new DatePicker(a);
        // In this picker, wheel 0 is the year and wheel 1 the month, so month index 1 is February.
        picker.setDate(at(2016, Calendar.MARCH, 31, 10, 20));
        assertEquals(31, picker.getSelectedDay());
        // February 2016: 29 days, the 31st moves to the 29th; the time of day stays
        Health.wheel(picker, 1).setCurrentItem(1);
        assertEquals(29, picker.getSelectedDay());
        assertEquals(at(2016, Calendar.FEBRUARY, 29, 10, 20), picker.getDateLong());
        // One row back on the year wheel gives 2015, whose February has 28 days, so the day is
        // clamped again.
        Health.wheel(picker, 0).setCurrentItem(Health.wheel(picker, 0).getCurrentItem() - 1);
        assertEquals(2015, picker.getSelectedYear());
        assertEquals(28, picker.getSelectedDay());
    }

    @Test
    public void pickerDialogsReturnTheChosenDateOrTime() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String[] got = new String[1];
        long[] time = new long[1];
        DateTimePickerDialog date = new DateTimePickerDialog(a);
        date.setDate(at(2016, Calendar.FEBRUARY, 10, 9, 5));
        // The listener receives the formatted text and the millis; one-element arrays let the
        // lambdas store them.
        date.setSelectDateListener((s, t) -> {
            got[0] = s;
            time[0] = t;
        });
        date.show();
        idle();
        // The default dialog is a date picker and carries the date title.
        assertEquals(a.getString(R.string.picker_select_date),
                ((android.widget.TextView) date.findViewById(R.id.picker_title)).getText().toString());
        // a tap one row under the day wheel's centre scrolls to the next day
        Health.tapWheel(Health.wheel(date.getWindow().getDecorView(), 2), 1);
        idle();
        date.findViewById(R.id.picker_ok).performClick();
        assertFalse(date.isShowing());
        // The text is in year-month-day form, and the millis keep the 9:05 time of the date that
        // was set.
        assertEquals("2016-02-11", got[0]);
        assertEquals(at(2016, Calendar.FEBRUARY, 11, 9, 5), time[0]);

        // In TYPE_TIME mode, setDate is called after show here, and the hour wheel is wheel 0.
        DateTimePickerDialog clock = new DateTimePickerDialog(a, DateTimePickerDialog.TYPE_TIME);
        clock.setSelectDateListener((s, t) -> {
            got[0] = s;
            time[0] = t;
        });
        clock.show();
        clock.setDate(at(2016, Calendar.FEBRUARY, 10, 8, 30));
        idle();
        // Two rows below the hour wheel's centre moves 8:30 to 10:30.
        Health.tapWheel(Health.wheel(clock.getWindow().getDecorView(), 0), 2);
        idle();
        clock.findViewById(R.id.picker_ok).performClick();
        assertEquals("10:30", got[0]);
        // The time result falls on today, not on the 10 February passed to setDate.
        assertTrue(TimeUtil.isToday(time[0]));
        assertEquals("10:30", TimeUtil.format(time[0], a.getString(R.string.time_format)));

        // cancel tells nobody
        got[0] = null;
        DateTimePickerDialog cancelled = new DateTimePickerDialog(a);
        cancelled.setSelectDateListener((s, t) -> got[0] = s);
        cancelled.show();
        cancelled.findViewById(R.id.picker_cancel).performClick();
        assertFalse(cancelled.isShowing());
        assertEquals(null, got[0]);
    }
}
