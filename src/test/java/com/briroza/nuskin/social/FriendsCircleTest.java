/*
 * Drives the friends-circle screens under Robolectric against a host started fresh for each test,
 * then checks what the screens show and what the server's journal endpoints return. The setup
 * signs in the demo account, registers bob and carol, befriends both with the demo user and
 * creates one group holding only bob; after that it logs the app in as the demo user. Every test
 * relies on that state, and the group membership is what separates bob's view of a post from
 * carol's. Tests move between screens by clicking views on host.current and asserting a pump
 * condition for the next screen.
 */
package com.briroza.nuskin.social;

import static com.briroza.nuskin.Ui.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.DailyRecordDetailActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.PostDailyRecordActivity;
import com.briroza.nuskin.ui.activity.SelectShareRangeActivity;
import com.briroza.nuskin.ui.activity.UnreadDailyRecordMessageActivity;
import com.briroza.nuskin.ui.adapter.DailyRecordAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class FriendsCircleTest {
    /**
     * One host per test, started in start and stopped in stop, so no server data or open activity
     * carries over between tests.
     */
    private Host host;
    /**
     * The sign-in and register answers as JSON; their id and token fields feed the API calls and
     * the group member list.
     */
    private JSONObject demo, bob, carol;

    @Before
    public void start() {
        host = Host.start(true);
        demo = Ui.signIn(host, Social.DEMO);
        bob = Ui.register(host, "13900000001", "小明");
        carol = Ui.register(host, "13900000002", "小红");
        Ui.befriend(host, bob, demo);
        Ui.befriend(host, carol, demo);
        // Only bob goes into the group, so a post shared to it must reach bob and not carol; the
        // group is created under the demo user's token.
        List<String> members = new ArrayList<>();
        members.add(bob.getString("id"));
        call(host, "/private/group/addorupdate", demo.getString("token"), "name", "跑步群", "lstUserIds", members);
        // The app logs in last, after all API setup is done.
        assertTrue(host.login(Social.DEMO, "123456"));
    }

    @After
    public void stop() {
        host.stop();
    }

    private void openCircle() {
        // Needs the screen shown after login to be current; the circle counts as ready once its
        // list view exists.
        host.current.findViewById(R.id.friends_circle).performClick();
        assertTrue(host.pump(5000, () -> host.current.findViewById(R.id.list) instanceof ListView));
    }

    /**
     * Reads the user's first journal page and keeps the content only of entries whose flag is 1;
     * entries with any other flag never count as shown.
     */
    private static List<String> contents(Host host, JSONObject user) {
        JSONObject r = (JSONObject) call(host, "/private/journal/list", user.getString("token"), "pageNo", 1);
        List<String> out = new ArrayList<>();
        for (Object o : r.getJSONArray("list")) {
            if (((JSONObject) o).getIntValue("flag") == 1) out.add(((JSONObject) o).getString("content"));
        }
        return out;
    }

    /**
     * Looks up the view with this id in the row holding the given text on the current screen; the
     * pump conditions wait on it becoming non-null.
     */
    private View row(String text, int id) {
        return Social.inRow(host.current.getWindow().getDecorView(), text, id);
    }

    @Test
    public void postShownToAGroupIsListedForItsMemberOnly() {
        openCircle();
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current instanceof PostDailyRecordActivity));
        ((EditText) host.current.findViewById(R.id.content)).setText("今天跑了5公里");
        // Opens the range picker; choosing the partial range lists the groups to share with.
        host.current.findViewById(R.id.select_group).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof SelectShareRangeActivity));
        host.current.findViewById(R.id.part_range_content).performClick();
        // The row's state view is awaited first, then its parent is clicked, so the tap lands on
        // the whole row.
        assertTrue(host.pump(5000, () -> row("跑步群", R.id.state) != null));
        ((View) row("跑步群", R.id.state).getParent()).performClick();
        // Going back must keep the choice: the post screen then shows both the group name and the
        // partial-range label.
        host.back();
        assertTrue(host.current instanceof PostDailyRecordActivity);
        assertTrue(host.pump(2000, () -> Ui.texts(host.current).contains("跑步群")
                && Ui.texts(host.current).contains(host.current.getString(R.string.part_range))));

        // Top right sends the post; success comes as a message dialog that Ui.yes closes, after
        // which the post screen finishes.
        Ui.topRight(host.current);
        assertTrue(host.pump(5000, () -> host.current.getString(R.string.post_daily_record_success).equals(Ui.message())));
        Ui.yes();
        assertTrue(host.pump(2000, () -> host.current.isFinishing()));
        // Back on the main screen, the new text must appear in the circle list.
        host.back();
        assertTrue(host.current instanceof MainActivity);
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains("今天跑了5公里")));

        // Server check: bob is in the group and sees the post, while carol is not in it and does
        // not.
        assertTrue(contents(host, bob).contains("今天跑了5公里"));
        assertFalse(contents(host, carol).contains("今天跑了5公里"));
    }

    @Test
    public void commentShowsInTheDetailAndItsCount() {
        // bob publishes with range 0 through the API, so the demo user opens a post written by
        // someone else.
        call(host, "/private/journal/publish", bob.getString("token"), "content", "早餐吃了燕麦", "range", 0);
        openCircle();
        assertTrue(host.pump(5000, () -> row("早餐吃了燕麦", R.id.content) != null));
        Ui.clickRow((ListView) host.current.findViewById(R.id.list), "早餐吃了燕麦");
        assertTrue(host.pump(5000, () -> host.current instanceof DailyRecordDetailActivity
                && Ui.texts(host.current).contains("早餐吃了燕麦")));
        // not the author: no delete in the top bar
        assertEquals(View.GONE, host.current.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_right).getVisibility());

        // The comment box sends on the IME send action; the wait needs the box hidden and the
        // comment text shown.
        host.current.findViewById(R.id.comment).performClick();
        EditText input = (EditText) host.current.findViewById(R.id.input_comment).findViewById(R.id.input);
        input.setText("加油！");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        View box = host.current.findViewById(R.id.input_comment);
        assertTrue(host.pump(5000, () -> box.getVisibility() != View.VISIBLE && Ui.texts(host.current).contains("加油！")));
        // bob has only this one post, so the first entry of his first page is the commented one,
        // and its commentNum must now be 1.
        JSONObject rec = (JSONObject) ((JSONObject) call(host, "/private/journal/list", bob.getString("token"), "pageNo", 1))
                .getJSONArray("list").get(0);
        assertEquals(1, rec.getIntValue("commentNum"));

        // favourite: the detail shows who liked it
        host.current.findViewById(R.id.fav).performClick();
        // After the like, the fav button is selected and the liker's name is listed in the detail.
        assertTrue(host.pump(5000, () -> host.current.findViewById(R.id.fav).isSelected() && Ui.texts(host.current).contains("演示用户")));
        // The count label is found by its formatted text for one like, and its right edge must
        // stay inside its parent's width, so the label is not cut off.
        String liked = host.current.getString(R.string.fav_count, 1);
        assertTrue(host.pump(5000, () -> Ui.text(host.current.getWindow().getDecorView(), liked) != null));
        View count = Ui.text(host.current.getWindow().getDecorView(), liked);
        assertTrue(count.getRight() <= ((View) count.getParent()).getWidth());
        // rec was read before the like, so its praiseNum plus the fresh read must add up to
        // exactly one, for example 0 + 1.
        assertEquals(1, rec.getIntValue("praiseNum") + ((JSONObject) ((JSONObject) call(host, "/private/journal/list",
                bob.getString("token"), "pageNo", 1)).getJSONArray("list").get(0)).getIntValue("praiseNum"));

        // report with the first category
        host.current.findViewById(R.id.report).performClick();
        // The report grid fills after the dialog shows, so its children are awaited before the
        // first category is picked and confirmed.
        Dialog report = Ui.dialog();
        GridView cates = (GridView) report.findViewById(R.id.list);
        assertTrue(host.pump(1000, () -> cates.getChildCount() > 0));
        cates.getChildAt(0).findViewById(R.id.cate).performClick();
        report.findViewById(R.id.yes).performClick();
        // Waiting for network idle as well ensures the report request has reached the server
        // before its store is read.
        assertTrue(host.pump(5000, () -> !report.isShowing() && Host.networkIdle()));
        // The host's server keeps reports in a private store field, read here by reflection:
        // exactly one report, for this post, carrying the first category's id.
        @SuppressWarnings("unchecked")
        List<JSONObject> reports = (List<JSONObject>) ReflectionHelpers.getField(
                ReflectionHelpers.getField(host.server, "store"), "reports");
        assertEquals(1, reports.size());
        assertEquals(rec.getString("id"), reports.get(0).getString("journalId"));
        assertEquals(java.util.Collections.singletonList("1"), reports.get(0).getJSONArray("reportTypeIds"));
    }

    @Test
    public void sharingAPostReportsSuccess() {
        // The demo user publishes, so the detail belongs to the signed-in author and the top-right
        // delete is offered.
        call(host, "/private/journal/publish", demo.getString("token"), "content", "分享一下", "range", 0);
        openCircle();
        assertTrue(host.pump(5000, () -> row("分享一下", R.id.content) != null));
        Ui.clickRow((ListView) host.current.findViewById(R.id.list), "分享一下");
        assertTrue(host.pump(5000, () -> host.current instanceof DailyRecordDetailActivity && Ui.texts(host.current).contains("分享一下")));
        host.current.findViewById(R.id.share).performClick();
        GridView channels = (GridView) Ui.dialog().findViewById(R.id.list);
        assertTrue(host.pump(1000, () -> channels.getChildCount() > 0));
        // WeChat moments first: refused while the phone has no WeChat
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        // The refusal is read from the latest toast.
        assertEquals(host.current.getString(R.string.wechat_client_inavailable), ShadowToast.getTextOfLatestToast());
        // Installing a package info with that package name through the shadow package manager lets
        // the same channel go through on the second click.
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        org.robolectric.Shadows.shadowOf(host.current.getPackageManager()).installPackage(wechat);
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        assertTrue(host.pump(5000, () -> host.current.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast())));

        // the author deletes it
        Ui.topRight(host.current);
        // Delete asks for confirmation first; only after Ui.yes does the success message come and
        // the post leave the author's list.
        assertEquals(host.current.getString(R.string.delete_daily_record_ensure), Ui.message());
        Ui.yes();
        assertTrue(host.pump(5000, () -> host.current.getString(R.string.delete_daily_record_success).equals(Ui.message())));
        assertFalse(contents(host, demo).contains("分享一下"));
    }

    @Test
    public void circleWithAnUnreadMessagePagesOnAfterOneIsOpened() {
        // The demo post plus carol's comment on it give the demo user one unread message.
        String id = (String) call(host, "/private/journal/publish", demo.getString("token"), "content", "记录", "range", 0);
        call(host, "/private/journal/comment/add", carol.getString("token"), "journalId", id, "type", 0, "content", "学习了");
        // Tops up with bob's posts until 21 are listed for the demo user: if the demo post is the
        // only one listed, i runs from 1 to 20 and publishes 20 more.
        for (int i = Social.listed(host, "/private/journal/list", demo.getString("token"), 1).size(); i < 21; i++) {
            call(host, "/private/journal/publish", bob.getString("token"), "content", "记录" + i, "range", 0);
        }
        List<String> want = Social.listed(host, "/private/journal/list", demo.getString("token"), 1);
        assertEquals(21, want.size());
        openCircle();
        // The header text is the formatted unread count for one message.
        String header = host.current.getString(R.string.unread_count_new_message, 1);
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains(header)));
        ListView list = (ListView) host.current.findViewById(R.id.list);
        // The list carries a header, so the records adapter is unwrapped from the
        // HeaderViewListAdapter.
        DailyRecordAdapter adapter = (DailyRecordAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 11 adapter entries after the first load, short of the 21 listed, so the list still has
        // more to load.
        assertTrue(host.pump(5000, () -> adapter.getCount() == 11));
        // After one record is opened and left, paging must still reach every listed post, in the
        // same order.
        assertEquals(want, Social.openOneThenLoadAll(host, list, adapter, 1));
    }

    @Test
    public void unreadMessagesShowAboveTheListAndOpen() {
        String id = (String) call(host, "/private/journal/publish", demo.getString("token"), "content", "晚饭七分饱", "range", 0);
        call(host, "/private/journal/comment/add", carol.getString("token"), "journalId", id, "type", 0, "content", "学习了");
        openCircle();
        String header = host.current.getString(R.string.unread_count_new_message, 1);
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains(header)));
        // Clicking the header row opens the unread messages screen, which must show the comment
        // text.
        row(header, R.id.container).performClick();
        assertTrue(host.pump(5000, () -> host.current instanceof UnreadDailyRecordMessageActivity
                && Ui.texts(host.current).contains("学习了")));
        // Opening that screen marks the message read: the server's waiting count drops to 0.
        JSONObject count = (JSONObject) call(host, "/private/countwaitingreads", demo.getString("token"));
        assertEquals(0, count.getIntValue("countMsg"));
    }
}
