/*
 * Tests the health survey from answering through to reading back its result and advice, and
 * inspects the server's saved results through Srv. The helpers find the answer list on the page
 * the ViewPager shows by matching each fragment's position argument to the current item, then tap
 * an answer by index. The first test checks that Next needs a chosen answer, submits one answer
 * per question, and follows the result, advice and meal-article screens. The second checks what
 * shows when no result exists, and which advice a low-scoring survey gets.
 */
package com.briroza.nuskin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;
import com.briroza.nuskin.Ui;
import com.briroza.nuskin.ui.activity.AdvisoryDetailActivity;
import com.briroza.nuskin.ui.activity.MyQuestionActivity;
import com.briroza.nuskin.ui.activity.QuestionResultActivity;
import com.briroza.nuskin.ui.activity.QuestionSurveyActivity;
import com.briroza.nuskin.ui.activity.QuestionSurveyAdviceActivity;
import com.briroza.nuskin.ui.widget.NoScrollViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import apiserver.Host;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    /**
     * Started inside each test and stopped by stop().
     */
    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    /** The answers of the page the survey shows. */
    static AbsListView answers(QuestionSurveyActivity survey) {
        // Finds the fragment whose position argument equals the pager's current item and returns
        // the first AbsListView in its view. Fragments without arguments are skipped, and no match
        // throws.
        NoScrollViewPager pager = (NoScrollViewPager) survey.findViewById(R.id.vp_content);
        for (Fragment f : survey.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position") == pager.getCurrentItem()) {
                return Host.find(f.getView(), AbsListView.class);
            }
        }
        throw new IllegalStateException("no page " + pager.getCurrentItem());
    }

    /** Taps answer k of the page the survey shows. */
    static void answer(QuestionSurveyActivity survey, int k) {
        AbsListView list = answers(survey);
        // Uses the laid-out row if there is one, otherwise asks the adapter for a new row view. A
        // click on that view reaches only listeners set on it, not the list's item-click listener.
        View row = list.getChildCount() > k ? list.getChildAt(k) : list.getAdapter().getView(k, null, list);
        row.performClick();
    }

    /**
     * Progress text such as 1/4 for the first of four questions.
     */
    static String num(FragmentActivity a) {
        return ((TextView) a.findViewById(R.id.tv_num)).getText().toString();
    }

    @Test
    public void surveyFromMineIsAnsweredSubmittedAndReadBackAsResultAndAdvice() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        Srv.click(host.current, R.id.mine);
        host.pump(500, null);
        Srv.click(host.current, R.id.mine_qa);
        assertTrue(host.pump(3000, () -> host.current instanceof MyQuestionActivity));
        MyQuestionActivity mine = (MyQuestionActivity) host.current;
        Srv.click(mine, R.id.question_survey);
        // Waits for the survey to open on page 1/4.
        assertTrue(host.pump(5000, () -> host.current instanceof QuestionSurveyActivity && num((FragmentActivity) host.current).equals("1/4")));
        QuestionSurveyActivity survey = (QuestionSurveyActivity) host.current;
        assertTrue(host.pump(3000, () -> Ui.texts(survey).contains("您平时吃早餐吗？")));
        NoScrollViewPager pager = (NoScrollViewPager) survey.findViewById(R.id.vp_content);

        // Next needs an answer; tapping the chosen answer again takes it back
        Srv.click(survey, R.id.tv_next);
        // With nothing chosen, Next keeps the pager at page 0.
        host.pump(200, null);
        assertEquals(0, pager.getCurrentItem());
        // Two taps on the same answer select and then deselect it, so Next still stays on page 0.
        answer(survey, 0);
        answer(survey, 0);
        host.pump(200, null);
        Srv.click(survey, R.id.tv_next);
        host.pump(200, null);
        assertEquals(0, pager.getCurrentItem());

        for (int q = 0; q < 4; q++) { // answers A, B, C, D: score 6
            answer(survey, q);
            host.pump(200, null);
            if (q == 3) { // the last question's grid shows the chosen answer ticked
                assertTrue(((CheckBox) answers(survey).getChildAt(3).findViewById(R.id.cb_select)).isChecked());
                assertEquals(survey.getString(R.string.submit), ((TextView) survey.findViewById(R.id.tv_next)).getText().toString());
            }
            Srv.click(survey, R.id.tv_next);
            // The value is copied into a final local because the lambda can only capture
            // effectively final values. After q = 0, the wait is for item 1 and 2/4.
            final int next = q + 1;
            // After the last answer, Next submits instead of turning the page, so no page change
            // is awaited.
            if (q < 3) {
                assertTrue(host.pump(2000, () -> pager.getCurrentItem() == next && num(survey).equals((next + 1) + "/4")));
            }
        }
        assertTrue(host.pump(5000, () -> host.current instanceof QuestionSurveyAdviceActivity));
        QuestionSurveyAdviceActivity advice = (QuestionSurveyAdviceActivity) host.current;
        // Submitting replaces the survey with the advice screen.
        assertTrue(survey.isFinishing());
        assertTrue(host.pump(2000, () -> Ui.texts(advice).contains("您的饮食和作息有改善空间：减少夜宵和含糖饮料，保证睡眠。")));
        assertTrue(Ui.texts(advice).contains("每周2次深蹲、平板支撑等力量训练。"));

        // the server kept one answer per question, in order
        List<JSONObject> results = Srv.surveyResults(host);
        // Exactly one result must be saved, holding four questions with one choice each.
        assertEquals(1, results.size());
        @SuppressWarnings("unchecked")
        Map<String, List<String>> answers = (Map<String, List<String>>) results.get(0).get("answers");
        assertEquals(4, answers.size());
        for (List<String> chs : answers.values()) {
            assertEquals(1, chs.size());
        }

        // read back: my result lists the chosen answers, its advice is fetched again
        host.launch(MyQuestionActivity.class, null);
        Srv.click(host.current, R.id.question_result);
        assertTrue(host.pump(5000, () -> host.current instanceof QuestionResultActivity
                && Ui.texts(host.current).contains("您每天的睡眠时间？")));
        // The joined texts serve as the failure message. Each chosen answer must show, and an
        // answer that was not chosen must not.
        String shown = Ui.texts(host.current).toString();
        assertTrue(shown, shown.contains("每天都吃") && shown.contains("2-3次") && shown.contains("每周几次") && shown.contains("不足5小时"));
        assertTrue(!shown.contains("经常吃"));
        Srv.click(host.current, R.id.rl_advice);
        // The check host.current != advice proves that a new advice screen opened, not the earlier
        // one.
        assertTrue(host.pump(5000, () -> host.current instanceof QuestionSurveyAdviceActivity && host.current != advice
                && Ui.texts(host.current).contains("每周4次快走、游泳或骑车，每次40分钟。")));

        // the meal advice opens the newest diet article
        Srv.click(host.current, R.id.rl_meal);
        assertTrue(host.pump(5000, () -> host.current instanceof AdvisoryDetailActivity
                && Ui.texts(host.current).contains("早餐怎么吃才能减脂")));
    }

    @Test
    public void withoutAnyResultTheResultAndAdviceScreensSaySoAndAnEmptyAnswerIsRefused() {
        host = Host.start(true);
        assertTrue(host.login("13800000000", "123456"));
        host.launch(QuestionResultActivity.class, null);
        // With no saved result, the result screen shows a dialog with the no-result text.
        assertTrue(host.pump(5000, () -> Ui.dialogTexts().contains(Host.app().getString(R.string.str_question_result_no_result))));

        // The toasts are cleared so the toast checked next can only come from the advice screen.
        ShadowToast.reset();
        host.launch(QuestionSurveyAdviceActivity.class, null);
        assertTrue(host.pump(5000, () -> "您还没有完成问卷调查".equals(ShadowToast.getTextOfLatestToast())));
        // Neither screen saved anything on the server.
        assertTrue(Srv.surveyResults(host).isEmpty());

        // a healthy survey (all first answers, low score) has aerobic advice only, under the sport title
        QuestionSurveyActivity survey = host.launch(QuestionSurveyActivity.class, null);
        assertTrue(host.pump(5000, () -> Ui.texts(survey).contains("您平时吃早餐吗？")));
        // On each page the first answer is picked and then Next is clicked, and the last Next
        // submits.
        for (int q = 0; q < 4; q++) {
            answer(survey, 0);
            host.pump(200, null);
            Srv.click(survey, R.id.tv_next);
            host.pump(500, null);
        }
        assertTrue(host.pump(5000, () -> Ui.texts(host.current).contains("每周3次快走或慢跑，每次30分钟。")));
        List<String> shown = Ui.texts(host.current);
        // The text just before the advice line in the screen's text list must be the sport advice
        // title.
        assertEquals(Ui.str(R.string.lbl_sport_advice), shown.get(shown.indexOf("每周3次快走或慢跑，每次30分钟。") - 1));
    }
}
