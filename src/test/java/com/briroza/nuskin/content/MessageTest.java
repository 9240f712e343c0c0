/*
 * Checks that the message centre flags an unread survey result and a friend who has stopped
 * recording, and that opening each one clears its flag. The test seeds the server's store
 * directly, adding a friend and a friendship pair under the store's lock. It then submits a survey
 * through the app's own HTTP client, so the server itself produces the result message. Each click
 * in the UI is followed by a host.pump wait on a condition, because screens and replies arrive
 * asynchronously.
 */
package com.briroza.nuskin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.ui.activity.MessageCenterActivity;
import com.briroza.nuskin.ui.activity.MessageNoActiveActivity;
import com.briroza.nuskin.ui.activity.MessageNoActiveDetailActivity;
import com.briroza.nuskin.ui.activity.MessageQuestionActivity;
import com.briroza.nuskin.ui.activity.MessageQuestionDetailActivity;
import com.briroza.nuskin.ui.activity.QuestionSurveyAdviceActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Started inside the test and stopped by stop(), so each run gets its own app and server.
     */
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * A missing id makes findViewById return null, so the call throws instead of returning false.
     */
    private static boolean dot(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void centreShowsUnreadSurveyResultAndInactiveFriendAndReadingClearsTheDots() throws Exception {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        // The logged-in user's id, needed to link the seeded friend to this account.
        String me = ((com.briroza.nuskin.ui.NuskinApplication) Host.app()).getUser_2().id;
        // a friend who has recorded nothing for 20 days
        long since = System.currentTimeMillis() - 20L * 24 * 3600 * 1000;
        // The start instant is 20 days, or 1,728,000,000 ms, before now. It is also formatted
        // later as the expected date. Both collections change under the store's monitor.
        synchronized (Srv.store(host)) {
            @SuppressWarnings("unchecked")
            Map<String, JSONObject> users = (Map<String, JSONObject>) Srv.field(Srv.store(host), "users");
            JSONObject f = new JSONObject(true);
            f.put("id", "f1");
            f.put("username", "小林");
            f.put("headPic", "");
            f.put("firstStartDate", since);
            f.put("useProdDate", since);
            users.put("f1", f);
            @SuppressWarnings("unchecked")
            Set<String> pairs = (Set<String>) Srv.field(Srv.store(host), "friendPairs");
            // The smaller id goes first, so the key has one fixed form. For example, for an id of
            // u1, "f1" sorts before it and the key is f1|u1.
            pairs.add(me.compareTo("f1") < 0 ? me + "|f1" : "f1|" + me);
        }
        // a finished survey, sent as the survey screen sends it (every first answer)
        JSONObject survey = (JSONObject) Srv.field(Srv.store(host), "survey");
        JSONObject param = new JSONObject(true);
        param.put("investigationId", survey.getString("investigationId"));
        JSONArray qs = new JSONArray();
        for (Object o : survey.getJSONArray("questions")) {
            JSONObject q = new JSONObject(true);
            q.put("questionId", ((JSONObject) o).getString("questionId"));
            q.put("chsIds", new JSONArray().fluentAdd(((JSONObject) o).getJSONArray("chs").getJSONObject(0).getString("chsId")));
            qs.add(q);
        }
        param.put("questions", qs);
        AtomicBoolean sent = new AtomicBoolean();
        // Only onSuccess sets the flag, so a failed post makes the next assertion fail after 3000
        // ms.
        NuskinHttp.post(host.current, Url.updateInvestigation(), param.toJSONString(), new HttpCallBack(host.current) {
            @Override
            public void onSuccess(String data) {
                sent.set(true);
            }
        });
        assertTrue(host.pump(3000, sent::get));

        // The short pump lets the Mine tab render before its message entry is clicked.
        Srv.click(host.current, R.id.mine);
        host.pump(500, null);
        Srv.click(host.current, R.id.mine_message);
        // Both dots must show at once, one for the survey result and one for the inactive friend.
        assertTrue(host.pump(5000, () -> host.current instanceof MessageCenterActivity
                && dot(host.current, R.id.iv_question_dot) && dot(host.current, R.id.iv_no_active_dot)));

        // survey message: unread, opens its result, whose advice is the result's own
        Srv.click(host.current, R.id.ll_question);
        assertTrue(host.pump(5000, () -> host.current instanceof MessageQuestionActivity
                && ((ListView) host.current.findViewById(R.id.lv_content)).getCount() == 3)); // header, item, footer
        ListView list = (ListView) host.current.findViewById(R.id.lv_content);
        // This lets the list lay out its rows so getChildAt returns a view.
        host.pump(300, null);
        assertTrue(Ui.texts(host.current).toString(), Ui.texts(host.current).contains("您的问卷调查结果已生成，点击查看详情和建议。"));
        // Child 0 is the header, so child 1 is the only message row.
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_question_dot).getVisibility());
        list.performItemClick(row, 1, 0);
        assertTrue(host.pump(5000, () -> host.current instanceof MessageQuestionDetailActivity
                && Ui.texts(host.current).contains("您每周运动几次？")));
        assertTrue(Ui.texts(host.current).contains("4次以上"));
        Srv.click(host.current, R.id.rl_advice);
        assertTrue(host.pump(5000, () -> host.current instanceof QuestionSurveyAdviceActivity
                && Ui.texts(host.current).contains("您的生活习惯很健康，保持三餐规律、营养均衡即可。")));

        // A freshly launched centre re-reads the read state, so the survey dot is gone while the
        // friend's dot stays.
        host.launch(MessageCenterActivity.class, null);
        assertTrue(host.pump(5000, () -> !dot(host.current, R.id.iv_question_dot) && dot(host.current, R.id.iv_no_active_dot)));

        // inactive friend: name with the note, detail with the start date
        Srv.click(host.current, R.id.ll_no_active);
        assertTrue(host.pump(5000, () -> host.current instanceof MessageNoActiveActivity
                && Ui.texts(host.current).contains("小林已经7天以上没有记录身体数据了，去提醒一下吧。")));
        ((ListView) host.current.findViewById(R.id.lv_content)).performItemClick(null, 1, 0);
        // The seeded instant is formatted as yyyy-MM-dd in the default locale and must match what
        // the detail screen puts into its time string.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(since));
        assertTrue(host.pump(5000, () -> host.current instanceof MessageNoActiveDetailActivity
                && Ui.texts(host.current).contains("小林")));
        assertTrue(Ui.texts(host.current).toString(), Ui.texts(host.current).contains(
                host.current.getString(R.string.str_message_center_no_active_detail_time, date)));
        assertTrue(Ui.texts(host.current).contains("已经7天以上没有记录身体数据了，去提醒一下吧。"));

        host.launch(MessageCenterActivity.class, null);
        // Once both messages have been opened, neither dot shows.
        assertTrue(host.pump(5000, () -> !dot(host.current, R.id.iv_question_dot) && !dot(host.current, R.id.iv_no_active_dot)));
    }
}
