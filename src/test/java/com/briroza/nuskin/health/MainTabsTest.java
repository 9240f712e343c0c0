/*
 * Logs in as the demo user and walks the bottom bar of MainActivity: home, record, friends circle,
 * mine and back to home. After each click the test pumps until the content container holds the
 * matching fragment. It then checks the shown texts, the selected tab and, on home, the values the
 * chart holds. The home fragment shown at the end must be the same object as the one shown first,
 * so switching tabs keeps it instead of building a new one.
 */
package com.briroza.nuskin.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.fragment.FriendsCircleFragment;
import com.briroza.nuskin.ui.fragment.HomeFragment;
import com.briroza.nuskin.ui.fragment.MineFragment;
import com.briroza.nuskin.ui.fragment.RecordFragment;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * The fragment in the content container, or null while none is attached.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void homeShowsLatestDataAndBottomBarSwitchesTabs() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        MainActivity main = (MainActivity) host.current;
        View content = main.findViewById(R.id.content);
        // the demo user's latest record (today) and the days since the start
        assertTrue(host.pump(5000, () -> Host.texts(content).contains("75.3")));
        List<String> home = Host.texts(content);
        // home.toString() is the failure message, so a miss prints every text that was found.
        assertTrue(home.toString(), home.contains("25.2") && home.contains("25.3") && home.contains("1650"));
        assertTrue(main.findViewById(R.id.home).isSelected());
        Fragment homeFragment = shown(main);
        assertTrue(homeFragment instanceof HomeFragment);
        // the chart keeps the fat ratios (after the target line) HomeFragment put in
        LineData chart = ((LineChart) content.findViewById(R.id.chart)).getData();
        // Four x points: data set 0 is the target line at 20, and data set 1 holds the four fat
        // ratios, the last of which (index 3) is today's 25.2.
        assertEquals(4, chart.getXValCount());
        assertEquals(20f, chart.getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.001f);
        assertEquals(4, chart.getDataSetByIndex(1).getEntryCount());
        assertEquals(25.2f, chart.getDataSetByIndex(1).getEntryForIndex(3).getVal(), 0.001f);

        main.findViewById(R.id.record).performClick();
        // The pump's result is ignored here; the instanceof assertion that follows carries the
        // check.
        host.pump(1000, () -> shown(main) instanceof RecordFragment);
        assertTrue(shown(main) instanceof RecordFragment);
        assertTrue(main.findViewById(R.id.record).isSelected());
        assertTrue(Host.texts(content).contains(main.getString(R.string.ui_tab_week)));
        assertNotNull(content.findViewById(R.id.top_tab));

        main.findViewById(R.id.friends_circle).performClick();
        host.pump(1000, () -> shown(main) instanceof FriendsCircleFragment);
        assertTrue(shown(main) instanceof FriendsCircleFragment);
        assertTrue(shown(main).getView().isShown());

        main.findViewById(R.id.mine).performClick();
        // The Mine tab only passes once the demo user's name has loaded into its texts.
        assertTrue(host.pump(3000, () -> shown(main) instanceof MineFragment && Host.texts(content).contains("演示用户")));
        assertTrue(Host.texts(content).contains("500"));

        main.findViewById(R.id.home).performClick();
        host.pump(1000, () -> shown(main) instanceof HomeFragment);
        // assertSame, not instanceof: the HomeFragment object shown at the start comes back.
        assertSame(homeFragment, shown(main));
        assertTrue(Host.texts(content).contains("75.3"));
    }
}
