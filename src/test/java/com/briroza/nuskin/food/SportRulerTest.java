/*
 * Tests the sport-duration ruler. After login, My sport's record screen opens the ruler dialog for
 * the second sport row. Simulated drags move the value, which stops at 0 and at
 * RulerView.MAX_VALUE. The confirmed 45 minutes appear in the row with their kcal, and the
 * uploaded record is read back when the record screen is opened again from My sport. drag sends a
 * down, ten evenly spaced moves, a held final move and an up, so the gesture ends without a fling.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.InputSportRecordActivity;
import com.briroza.nuskin.ui.activity.MineSportActivity;
import com.briroza.nuskin.ui.widget.RulerView;
import com.briroza.nuskin.ui.widget.dialog.SportRulerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class SportRulerTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** A slow finger drag from x0 to x1 (no fling), then lifted. */
    private static void drag(RulerView ruler, float x0, float x1) {
        // One down time anchors every event of the gesture.
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move covers a tenth of the distance, 100 ms after the last.
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 10, 0));
        }
        // A last move at the same point 3000 ms in leaves no speed at the lift, so the ruler stops
        // where the finger stopped.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_MOVE, x1, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x1, 10, 0));
    }

    @Test
    public void rulerDragSetsMinutesThatAreSavedAndShownInMySport() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        Activity main = host.current;
        // the kcal use the latest weight, which the home keeps once its data has come
        assertTrue(host.pump(10000, () -> Ui.prefs().getString("key_current_weight", null) != null));
        main.findViewById(R.id.mine).performClick();
        host.pump(300, null);
        main.findViewById(R.id.mine_sport).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof MineSportActivity));
        Activity mine = host.current;
        mine.findViewById(R.id.record).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof InputSportRecordActivity));
        Activity input = host.current;
        // Lets the sport list fill before its rows are clicked.
        host.pump(1000, null);
        ListView list = (ListView) input.findViewById(R.id.list);
        // The second row (position 1) opens the ruler dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        SportRulerDialog dialog = (SportRulerDialog) Ui.dialog();
        RulerView ruler = Host.find(dialog.getWindow().getDecorView(), RulerView.class);
        // Tick spacing is taken as 10 dp, turned into pixels so drags can be measured in ticks.
        float spacing = 10 * ruler.getResources().getDisplayMetrics().density;

        // Moving the finger left raises the value, one minute per tick.
        drag(ruler, 400, 400 - 3 * spacing);        // left by 3 ticks
        assertEquals(3, ruler.getValue());
        // From 3, ten ticks right would reach -7, so the value holds at 0.
        drag(ruler, 100, 100 + 10 * spacing);       // right past 0 stops at 0
        assertEquals(0, ruler.getValue());
        // Four drags of 200 ticks make 800, which is held at the maximum.
        for (int i = 0; i < 4; i++) drag(ruler, 10000, 10000 - 200 * spacing); // past the end stops at 600
        assertEquals(RulerView.MAX_VALUE, ruler.getValue());
        // From 600, 555 ticks right leaves 45.
        drag(ruler, 100, 100 + 555 * spacing);      // back to 45 minutes
        assertEquals(45, ruler.getValue());
        assertEquals("45 min", Ui.str(dialog.getWindow().getDecorView(), R.id.time));
        // The dialog's top-right button confirms the value into the row.
        dialog.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_right).performClick();
        host.pump(300, null);
        // The kcal come from the weight kept in preferences, which is why the test waited for
        // key_current_weight.
        assertEquals("[Walking, Aerobic, 45 min, 311 kcal]", Host.texts(list.getChildAt(1)).toString());

        Ui.topRight(input);
        assertTrue(host.pump(10000, () -> Ui.dialogView() != null && Ui.text(Ui.dialogView(), "Sport record uploaded") != null));
        // read back: the record screen opened again from My sport loads today's 45 minutes
        host.current = mine;
        mine.findViewById(R.id.record).performClick();
        assertTrue(host.pump(10000, () -> host.current != input && host.current instanceof InputSportRecordActivity
                && Ui.text(host.current.findViewById(R.id.list), "45 min") != null));
    }
}
