/*
 * Drives the three ranking screens end to end under Robolectric against a local API host. The
 * logged-in user gets one friend, and the friend is given one uploaded day of steps. The test then
 * opens the journal page and presses each ranking button in turn, comparing a one-line summary of
 * the podium and the user's own value and place. The helper ranking reopens from the same journal
 * each time because it finishes every ranking screen it opens.
 */
package com.briroza.nuskin.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.CateListDailyRecordActivity;
import com.briroza.nuskin.ui.activity.RankingsActivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {
    /**
     * Assigned by each test through Host.start and stopped after every test.
     */
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** From my own journal page's ranking button to the ranking; its podium and own values once loaded. */
    private String ranking(Activity journal, int button, String title) {
        // Points the host back at the journal so the wait below cannot be met by the ranking
        // screen finished in the previous call.
        host.current = journal;
        journal.findViewById(button).performClick();
        // Waits until the screen's top bar carries the expected title and the first podium place
        // is visible, which happens only once the ranking data has loaded.
        assertTrue(host.pump(10000, () -> host.current instanceof RankingsActivty
                && Ui.text(host.current.findViewById(R.id.top_bar), title) != null
                && host.current.findViewById(R.id.number_1).getVisibility() == View.VISIBLE));
        Activity r = host.current;
        // Builds, for example, "[演示用户, 500.0] [跑步达人, 100.0] mine 500.0 #1/1": first and second
        // place, the user's own value, then the place among friends and the place overall.
        String shown = Host.texts(r.findViewById(R.id.number_1)) + " " + Host.texts(r.findViewById(R.id.number_2))
                + " mine " + Ui.str(r, R.id.mine_values) + " #" + Ui.str(r, R.id.friend_ranking) + "/" + Ui.str(r, R.id.system_ranking);
        // Closing the ranking leaves the journal on top for the next button.
        r.finish();
        return shown;
    }

    @Test
    public void pointsStepsAndFatRankingsOrderMeAndMyFriend() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        // The returned friend's token lets data be uploaded as that user.
        JSONObject friend = Ui.friend(host, "13900000002", "跑步达人");
        JSONObject day = new JSONObject(true);
        day.put("stepNum", 12000);
        day.put("synchroDate", System.currentTimeMillis());
        // The friend's 12000 steps for today, while the logged-in user has none, decide the sport
        // ranking.
        Ui.call(host, "/private/uploadSteps", friend.getString("token"), "list", Collections.singletonList(day));

        Activity main = host.current;
        main.findViewById(R.id.mine).performClick();
        // Gives the tab switch time before the header is pressed.
        host.pump(300, null);
        main.findViewById(R.id.header).performClick();
        assertTrue(host.pump(10000, () -> host.current instanceof CateListDailyRecordActivity
                && host.current.findViewById(R.id.ranking_integral) != null));
        Activity journal = host.current;

        assertEquals("[演示用户, 500.0] [跑步达人, 100.0] mine 500.0 #1/1",
                ranking(journal, R.id.ranking_integral, "Points ranking"));
        // The friend's 12000 steps put the user second both among friends and overall.
        assertEquals("[跑步达人, 12000.0] [演示用户, 0.0] mine 0.0 #2/2",
                ranking(journal, R.id.ranking_sport, "Sport ranking"));
        assertEquals("[演示用户, 2.1] [跑步达人, 0.0] mine 2.1 #1/1",
                ranking(journal, R.id.ranking_fat_reduction, "Fat-loss ranking"));
    }
}
