/*
 * Robolectric tests for the manual entry of a body record, run against a host started with the
 * demo data. Each test logs in and reaches the entry screen through openInput, the way a person
 * does: home, then measure, then device selection, then manual entry. The tests then type values,
 * save with the top bar's right button and read the dialog message through Ui. A saved weight must
 * reach the home content and the last point of the week chart. Out-of-range, mis-stepped or
 * missing values must raise their message and keep the screen open, and a picked date must refuse
 * the future and reload the form for a past day.
 */
package com.briroza.nuskin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.InputHealthDataActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.WeightDeviceSelectActivity;
import com.briroza.nuskin.ui.fragment.RecordFragment;
import com.briroza.nuskin.ui.widget.PersonInfoItem;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class InputHealthDataTest {
    /**
     * Started anew by each test with the demo data and stopped by stop() after it.
     */
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in and opens the manual entry as a person does: home, measure, then the top bar's right button. */
    private Activity openInput() {
        assertTrue(host.login("13800000000", "123456"));
        // Waits for the home content to show today's weight before pressing measure; unlike the
        // later waits, its result is not asserted.
        host.pump(3000, () -> Host.texts(host.current.findViewById(R.id.content)).contains("75.3"));
        host.current.findViewById(R.id.measure).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof WeightDeviceSelectActivity));
        // On the device selection screen the top-right button leads to manual entry instead of a
        // device.
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current instanceof InputHealthDataActivity));
        // Kept in a local so the lambdas below keep reading the entry screen after host.current
        // moves on.
        Activity input = host.current;
        // today's record of the demo user fills the form
        assertTrue(host.pump(5000, () -> "75.3".equals(Health.item(input, R.id.weight).getInputText())));
        return input;
    }

    /**
     * Null until the record fragment is the shown one and has its view, so it can be polled inside
     * a pump condition while the tab switch is still running.
     */
    private static RecordFragment record(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        return shown instanceof RecordFragment && shown.getView() != null ? (RecordFragment) shown : null;
    }

    /**
     * Needs record(main) to be non-null; the caller checks that first in the same condition.
     */
    private static LineChart chart(MainActivity main) {
        return (LineChart) record(main).getView().findViewById(R.id.chart);
    }

    @Test
    public void savedRecordShowsOnHomeAndInTheWeekChart() {
        // Saves 74.1 kg at 24.6 % fat; the success dialog has to be confirmed with Ui.yes() before
        // the app returns to MainActivity.
        host = Host.start(true);
        Activity input = openInput();
        Health.type(input, R.id.weight, "74.1");
        Health.type(input, R.id.fat_rate, "24.6");
        Ui.topRight(input);
        assertTrue(host.pump(5000, () -> input.getString(R.string.record_success).equals(Ui.message())));
        Ui.yes();
        assertTrue(host.pump(5000, () -> host.current instanceof MainActivity));
        MainActivity main = (MainActivity) host.current;
        assertTrue(host.pump(5000, () -> Host.texts(main.findViewById(R.id.content)).contains("74.1")));
        assertTrue(Host.texts(main.findViewById(R.id.content)).contains("24.6"));

        main.findViewById(R.id.record).performClick();
        assertTrue(host.pump(5000, () -> record(main) != null && chart(main).getData() != null));
        LineData data = chart(main).getData();
        // The week chart has seven x labels, one per day ending today, so today's point is at
        // index 6. As the last entry of the first data set, it carries the new 74.1 instead of the
        // 75.3 loaded before.
        assertEquals(7, data.getXValCount());
        Entry today = data.getDataSetByIndex(0).getEntryForIndex(data.getDataSetByIndex(0).getEntryCount() - 1);
        assertEquals(6, today.getXIndex());
        assertEquals(74.1f, today.getVal(), 0.001f);
    }

    @Test
    public void rangeChecksRefuseOutOfRangeValues() {
        host = Host.start(true);
        Activity input = openInput();
        PersonInfoItem weight = Health.item(input, R.id.weight);
        // the upper bound is allowed, the lower one is not
        Health.type(weight, "200");
        // Typing into the next field takes focus from weight, which is when its check runs; a null
        // message means no dialog came up.
        Health.type(input, R.id.fat_rate, "24");
        assertNull(Ui.message());
        Health.type(weight, "0");
        Health.type(input, R.id.fat_rate, "24");
        // The range message is formatted with the bounds 0 and 200.
        assertEquals(input.getString(R.string.weight_range_error, 0, 200), Ui.message());
        Ui.yes();
        // A refused value is cleared and focus goes back to the weight input so it can be typed
        // again.
        assertEquals("", weight.getInputText());
        assertTrue(weight.findViewById(R.id.person_item_input).hasFocus());
        // 200.5 lies just past the allowed 200, so it is refused like 0.
        Health.type(weight, "200.5");
        Health.type(input, R.id.fat_rate, "24");
        assertEquals(input.getString(R.string.weight_range_error, 0, 200), Ui.message());
        Ui.yes();
        // a lone decimal point is no number and is refused the same way
        Health.type(weight, ".");
        Health.type(input, R.id.fat_rate, "24");
        assertEquals(input.getString(R.string.weight_range_error, 0, 200), Ui.message());
        Ui.yes();

        // visceral fat comes in steps of 0.5
        Health.type(input, R.id.organs, "2.3");
        Health.type(input, R.id.bmi, "23");
        // 2.3 is not a multiple of 0.5, so the step message appears instead of a range one, and
        // the field is emptied.
        assertEquals(input.getString(R.string.lactone_range_error_2), Ui.message());
        Ui.yes();
        assertEquals("", Health.item(input, R.id.organs).getInputText());

        // a value typed and saved without leaving its field is checked too
        Health.type(weight, "75");
        Health.type(input, R.id.water, "101");
        Ui.topRight(input);
        // Saving runs the check on the still-focused water field as well: 101 is over its 0 to 100
        // bound.
        assertEquals(input.getString(R.string.body_water_range_error, 0, 100), Ui.message());
        Ui.yes();
        // the required fat ratio missing stops the save
        Health.item(input, R.id.fat_rate).setInputText("");
        Ui.topRight(input);
        assertEquals(input.getString(R.string.please_input_fat_ratio), Ui.message());
        Ui.yes();
        // Lets half a second pass so that a finish caused by the refused save would show in
        // isFinishing.
        host.pump(500, null);
        assertFalse(input.isFinishing());
    }

    @Test
    public void pickedDateLoadsThatDayAndFutureDatesAreRefused() {
        host = Host.start(true);
        Activity input = openInput();
        PersonInfoItem date = Health.item(input, R.id.select_date);
        // Today's text, used to show that a refused pick leaves the field as it was.
        String today = date.getInputText();

        date.findViewById(R.id.person_item_input).performClick();
        host.pump(300, null);
        // One row below the centre of the year wheel (wheel 0 of the dialog) is next year, which
        // lies in the future.
        Health.tapWheel(Health.wheel(Ui.dialogView(), 0), 1);
        // The wheel scroll animates, so a second passes before OK is pressed.
        host.pump(1000, null);
        Ui.clickDialog(R.id.picker_ok);
        assertEquals(input.getString(R.string.please_not_record_future_data), Ui.message());
        Ui.yes();
        assertEquals(today, date.getInputText());

        date.findViewById(R.id.person_item_input).performClick();
        host.pump(300, null);
        // One row above the centre goes back a year, to a day the demo data has no record for.
        Health.tapWheel(Health.wheel(Ui.dialogView(), 0), -1);
        host.pump(1000, null);
        Ui.clickDialog(R.id.picker_ok);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The field shows the same day a year back, in the app's date format.
        assertEquals(TimeUtil.format(lastYear.getTimeInMillis(), input.getString(R.string.date_format)), date.getInputText());
        // no record that day: the form empties
        assertTrue(host.pump(5000, () -> Health.item(input, R.id.weight).getInputText().isEmpty()));
    }
}
