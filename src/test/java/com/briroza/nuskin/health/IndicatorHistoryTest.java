/*
 * Drives the body indicator screens: a home indicator's explanation page, the history list with
 * its calendar day filter, and paging by ten. login waits until the home content shows 75.3, the
 * newest weight on the server. adapter unwraps the list's header adapter to read BodyIndicators
 * items. postRecord stores extra records through the save path with the logged-in token.
 */
package com.briroza.nuskin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.model.BodyIndicators;
import com.briroza.nuskin.ui.activity.HistoricalDataActivity;
import com.briroza.nuskin.ui.activity.IndicatorInfoActivity;
import com.briroza.nuskin.ui.adapter.BodyIndicatorsAdapter;
import com.briroza.nuskin.ui.widget.calendar.CalendarDialog;
import com.briroza.nuskin.ui.widget.calendar.GridItemBean;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class IndicatorHistoryTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    private void login() {
        assertTrue(host.login("13800000000", "123456"));
        // 75.3 is the newest of the server's records, and its appearance means the home data has
        // arrived.
        assertTrue(host.pump(5000, () -> Host.texts(host.current.findViewById(R.id.content)).contains("75.3")));
    }

    @Test
    public void homeIndicatorOpensItsExplanation() {
        host = Host.start(true);
        login();
        View row = host.current.findViewById(R.id.content).findViewById(R.id.list);
        // The fat-rate tile opens the explanation with activity_type 2, titled with the second
        // entry of body_indicators.
        row.findViewById(R.id.fatrate).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof IndicatorInfoActivity));
        Activity info = host.current;
        assertEquals(2, info.getIntent().getIntExtra("activity_type", 0));
        String title = info.getResources().getStringArray(R.array.body_indicators)[1];
        assertTrue(Host.texts(info.findViewById(R.id.top_bar)).contains(title));
        WebView web = (WebView) info.findViewById(R.id.content);
        // The explanation arrives as HTML data, not as an address.
        assertTrue(host.pump(5000, () -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("体脂率是脂肪重量占体重的百分比"));
        // the weight row leads nowhere
        assertFalse(row.findViewById(R.id.weight).isEnabled());
    }

    private static BodyIndicatorsAdapter adapter(ListView list) {
        // Header and footer views wrap the list's adapter, so the app's own adapter is taken from
        // inside.
        return (BodyIndicatorsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void historyListsRecordsAndTheCalendarPicksADay() {
        host = Host.start(true);
        login();
        host.current.findViewById(R.id.detail_records).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof HistoricalDataActivity));
        Activity history = host.current;
        ListView list = (ListView) history.findViewById(R.id.list);
        // The server starts with four records.
        assertTrue(host.pump(5000, () -> adapter(list).getCount() == 4));
        // newest first, each with its date
        BodyIndicators first = adapter(list).getItem(0);
        assertEquals(75.3, first.currentWeight, 0.001);
        // The oldest of the four is last, at 78.0.
        assertEquals(78.0, adapter(list).getItem(3).currentWeight, 0.001);
        String today = TimeUtil.format(System.currentTimeMillis(), history.getString(R.string.date_format));
        assertTrue(Host.texts(list).contains(today));

        history.findViewById(R.id.calendar).performClick();
        Dialog calendar = Ui.dialog();
        assertTrue(calendar instanceof CalendarDialog);
        GridView grid = (GridView) calendar.findViewById(R.id.cardGrid);
        // 42 cells are six rows of seven days.
        assertEquals(42, grid.getAdapter().getCount());
        int todayCell = -1;
        for (int i = 0; i < 42; i++) {
            GridItemBean cell = (GridItemBean) grid.getAdapter().getItem(i);
            // Only enabled cells count, so a disabled cell with today's day number is not taken.
            if (cell.isEnabled() && cell.getDayOfMonth() == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                todayCell = i;
            }
        }
        int cell = todayCell;
        // Today's cell is marked once the records have loaded.
        assertTrue(host.pump(5000, () -> ((GridItemBean) grid.getAdapter().getItem(cell)).isSelect()));
        // a day without a record does nothing; the marked day shows its record alone
        int other = ((GridItemBean) grid.getAdapter().getItem(cell - 1)).isEnabled() ? cell - 1 : cell + 1;
        assertFalse(((GridItemBean) grid.getAdapter().getItem(other)).isSelect());
        // A day without a record keeps the calendar open.
        grid.performItemClick(null, other, other);
        assertTrue(calendar.isShowing());
        // Picking the marked day closes the calendar and narrows the list to that day's single
        // record.
        grid.performItemClick(null, cell, cell);
        assertFalse(calendar.isShowing());
        assertTrue(host.pump(5000, () -> adapter(list).getCount() == 1));
        assertEquals(75.3, adapter(list).getItem(0).currentWeight, 0.001);

        // the next month has no records marked
        history.findViewById(R.id.calendar).performClick();
        Dialog again = Ui.dialog();
        TextView title = (TextView) again.findViewById(R.id.cardTitle);
        Calendar next = Calendar.getInstance();
        // The expected title is one month ahead of now, formatted like the calendar title.
        next.add(Calendar.MONTH, 1);
        again.findViewById(R.id.calendar_next).performClick();
        // Gives the grid time to refresh for the next month.
        host.pump(1000, null);
        assertEquals(TimeUtil.format(next.getTimeInMillis(), history.getString(R.string.calendar_title_format)),
                title.getText().toString());
        GridView nextGrid = (GridView) again.findViewById(R.id.cardGrid);
        for (int i = 0; i < 42; i++) {
            assertFalse(((GridItemBean) nextGrid.getAdapter().getItem(i)).isSelect());
        }
    }

    /** Stores a record as the scale sync would: the save path with the logged-in token. */
    private void postRecord(long date, double weight, double fat) {
        // The date is sent in milliseconds, and the weight and fat rate as strings.
        Ui.post(host, "/private/records/save", NuskinHttp.headers.get("token"),
                "{\"weighingDate\":" + date + ",\"currentWeight\":\"" + weight + "\",\"fatRatio\":\"" + fat + "\"}");
    }

    @Test
    public void historyPagesByTenUntilTheServerTotal() {
        host = Host.start(true);
        login();
        long now = System.currentTimeMillis();
        // Eight records dated 10 to 17 days back, weighing 81.0 to 81.7, join the four the server
        // holds: 12 in all.
        for (int d = 10; d < 18; d++) {
            postRecord(now - d * DAY, 80 + d / 10.0, 28);
        }
        host.current.findViewById(R.id.detail_records).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof HistoricalDataActivity));
        ListView list = (ListView) host.current.findViewById(R.id.list);
        // The first page holds ten records.
        assertTrue(host.pump(5000, () -> adapter(list).getCount() == 10));
        // the footer offers more; tapping it appends the rest and ends the list
        View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(list.getAdapter().getCount() - 1, null, list);
        String more = list.getContext().getString(R.string.xlistview_footer_hint_normal);
        assertTrue(Host.texts(footer).contains(more));
        footer.performClick();
        assertTrue(host.pump(5000, () -> adapter(list).getCount() == 12));
        // The twelfth and oldest record is the one 17 days back: 80 + 17/10.0 = 81.7.
        assertEquals(81.7, adapter(list).getItem(11).currentWeight, 0.001);
        // Once all 12 are shown the footer turns to the end text, and another tap loads nothing.
        assertTrue(Host.texts(footer).contains(list.getContext().getString(R.string.xlistview_footer_end)));
        footer.performClick();
        host.pump(1000, null);
        assertEquals(12, adapter(list).getCount());
    }
}
