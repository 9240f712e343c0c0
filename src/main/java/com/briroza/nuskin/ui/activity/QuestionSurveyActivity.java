/*
 * Runs a paged questionnaire: it loads the questions, shows one fragment per question in a
 * NoScrollViewPager and submits the selected choices. initViews triggers the load, and on success
 * showSuccess builds the fragments, the last one being a QuestionSurveyLastFragment. The questions
 * list is shared state: the public accessors expose it by page index, and the selection flags on
 * its choices decide, through can2Next, whether the next button is highlighted and whether paging
 * is locked. Pressing next on the last page with a choice made posts the answers. A successful
 * reply opens QuestionSurveyAdviceActivity with the advice under ADVICE and finishes this page.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Question;
import com.briroza.nuskin.model.QuestionAnswer;
import com.briroza.nuskin.model.QuestionSurveyAdviceTotal;
import com.briroza.nuskin.model.QuestionSurveyParam;
import com.briroza.nuskin.model.QuestionTotal;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.fragment.QuestionSurveyFragment;
import com.briroza.nuskin.ui.fragment.QuestionSurveyLastFragment;
import com.briroza.nuskin.ui.widget.NoScrollViewPager;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查页面
 */
public class QuestionSurveyActivity extends NuskinActivity implements View.OnClickListener
{
    private TextView              tvAbove, tvNext, tvNum;
    private NoScrollViewPager     vpContent;
    private List<Fragment>        fragmentList;
    // 当前所在页面
    private int                   currentItem  = 0;
    /**
     * Starts as an empty list and is replaced only by the investigation's questions after a
     * successful load, so a non-empty list means questionTotal and its investigation were present.
     */
    private List<Question>        questions;
    private LoadingDialog         mLoadingDialog;
    private QuestionTotal         questionTotal;
    /**
     * Request body that saveQuestions rebuilds on every submit.
     */
    private QuestionSurveyParam   param        = null;
    private QuestionSurveyAdviceTotal adviceTotal = null;
    /**
     * Fragment argument key that carries each page's index; showSuccess sets it.
     */
    public static final String POSITION = "position";
    /**
     * Extras key for the serialized advice result; QuestionSurveyAdviceActivity reads it back with
     * the same constant.
     */
    public static final String ADVICE = "advice";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_survey);
        questions=new ArrayList<Question>();
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        vpContent = (NoScrollViewPager) findViewById(R.id.vp_content);
        tvAbove = (TextView) findViewById(R.id.tv_above);
        tvNext = (TextView) findViewById(R.id.tv_next);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvAbove.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        getQuestions();
    }

    private void getQuestions()
    {
        mLoadingDialog = LoadingDialog.show(this);
        // Fetches the questionnaire with an empty body; the same failure dialog is shown on errors
        // and on a null parse result.
        NuskinHttp.post(this, Url.uploadInvestigation(), "", new HttpCallBack(this)
        {
            @Override
            public boolean onError(String errorMessage, int type, Exception e)
            {
                super.onError(errorMessage, type, e);
                LoadingDialog.dismiss(mLoadingDialog);
                dialog(R.string.str_question_survey_fail, true);
                return true;
            }

            @Override
            public void onSuccess(String response)
            {
                LoadingDialog.dismiss(mLoadingDialog);
                questionTotal = JSON.parseObject(response, QuestionTotal.class);
                if (questionTotal == null)
                {
                    dialog(R.string.str_question_survey_fail, true);
                    return;
                }

                // Questions are taken only when the investigation exists and success reads as
                // true; a false success shows the server message instead. showSuccess runs in
                // every non-null case but builds pages only when the list is non-empty, so a
                // failed or empty load leaves the pager without an adapter.
                if (questionTotal.getInvestigation() != null && Boolean.valueOf(questionTotal.getSuccess()))
                {
                    questions = questionTotal.getInvestigation().getQuestions();
                }
                else if (!Boolean.valueOf(questionTotal.getSuccess()))
                {
                    dialog(questionTotal.getMsg(), true);
                }
                showSuccess();
            }
        });
    }

    /**
     * Builds one QuestionAnswers entry per question, in page order, and posts them as JSON. It
     * needs questionTotal's investigation to be set, which holds whenever questions is non-empty.
     */
    private void saveQuestions()
    {
        mLoadingDialog = LoadingDialog.show(this);
        List<QuestionSurveyParam.QuestionAnswers> tmpParam = new ArrayList<QuestionSurveyParam.QuestionAnswers>();
        param = new QuestionSurveyParam();
        param.setInvestigationId(questionTotal.getInvestigation().getInvestigationId());
        for (int i = 0; i < questions.size(); i++)
        {
            QuestionSurveyParam.QuestionAnswers qa = param.new QuestionAnswers();
            qa.setQuestionId(questions.get(i).getQuestionId());
            // Each selected choice replaces chsIds with a new one-element list, so the entry ends
            // up with the id of the last selected choice. A question with no selection is still
            // added, with chsIds left unset.
            for (int j = 0; j < questions.get(i).getChs().size(); j++)
            {
                if (questions.get(i).getChs().get(j).isSelect())
                {
                    List<String> tmpChs = new ArrayList<String>();
                    tmpChs.add(questions.get(i).getChs().get(j).getChsId());
                    qa.setChsIds(tmpChs);
                }
            }
            tmpParam.add(qa);
        }
        param.setQuestions(tmpParam);
        String result = JSON.toJSONString(param);
        NuskinHttp.post(this, Url.updateInvestigation(), result, new HttpCallBack(this)
        {
            @Override
            public boolean onError(String errorMessage, int type, Exception e)
            {
                super.onError(errorMessage, type, e);
                LoadingDialog.dismiss(mLoadingDialog);
                return true;
            }

            @Override
            public void onSuccess(String response)
            {
                LoadingDialog.dismiss(mLoadingDialog);
                adviceTotal = JSON.parseObject(response, QuestionSurveyAdviceTotal.class);
                // Only a parsed reply whose success is true moves on. The whole advice object
                // travels as a Serializable extra, and finish removes the survey from the back
                // stack.
                if (adviceTotal != null && Boolean.valueOf(adviceTotal.getSuccess()))
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ADVICE, adviceTotal);
                    Intent intent = new Intent(QuestionSurveyActivity.this, QuestionSurveyAdviceActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                else if (adviceTotal == null || !Boolean.valueOf(adviceTotal.getSuccess()))
                {
                    dialog(R.string.str_question_survey_save_fail, true);
                }
            }
        });

    }

    private void showSuccess()
    {
        if (questions != null && questions.size() > 0)
        {
            // Java evaluates left to right, so the two ints are added before the string
            // concatenation: currentItem 0 with 5 questions gives "1", then the unit text, then
            // "5".
            tvNum.setText(currentItem + 1 + getString(R.string.str_question_survey_unit) + questions.size());
            fragmentList = new ArrayList<Fragment>();
            for (int i = 0; i < questions.size(); i++)
            {
                Fragment fragment;
                // Only the final index gets QuestionSurveyLastFragment. With 3 questions, pages 0
                // and 1 are QuestionSurveyFragment and page 2 is the last fragment; a single
                // question yields only the last fragment.
                if (i == questions.size() - 1)
                {
                    fragment = new QuestionSurveyLastFragment();
                }
                else
                {
                    fragment = new QuestionSurveyFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putInt(POSITION, i);
                fragment.setArguments(bundle);
                fragmentList.add(fragment);

            }
            vpContent.setCurrentItem(currentItem);
            vpContent.setAdapter(new MyAdapter(getSupportFragmentManager()));
            vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // currentItem must be updated before changeNextStatus, which reads it to
                    // choose the back and next button styles.
                    currentItem = position;
                    tvNum.setText(position + 1 + getString(R.string.str_question_survey_unit) + questions.size());
                    // Paging is unlocked only when the newly shown question already has a selected
                    // choice, for example when returning to an answered page.
                    if (can2Next())
                    {
                        vpContent.setNoScroll(false);
                    }
                    else
                    {
                        vpContent.setNoScroll(true);
                    }
                    changeNextStatus(can2Next());
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {
                    // Checked again on every scroll state change, so the lock follows selections
                    // made on the current page.
                    if (can2Next())
                    {
                        vpContent.setNoScroll(false);
                    }
                    else
                    {
                        vpContent.setNoScroll(true);
                    }
                }
            });
        }
    }

    /**
     * Serves the prebuilt fragmentList by index; its size sets the page count.
     */
    class MyAdapter extends FragmentPagerAdapter
    {

        public MyAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return fragmentList.size();
        }

    }

    /**
     * 获取问题下的答案选项
     */
    public ArrayList<QuestionAnswer> getcurrentAnswer(int i)
    {
        // i is a page index; an index outside 0..questions.size()-1 throws
        // IndexOutOfBoundsException from List.get.
        return questions.get(i).getChs();
    }

    /**
     * 获取问题
     */
    public String getCurrentQuestion(int i)
    {
        return questions.get(i).getQuestionName();
    }

    /**
     * 更改下一步按钮状态
     * 
     * @param isHl
     *            是否可点击
     */
    public void changeNextStatus(boolean isHl)
    {
        // The back button looks inactive only on the first page.
        if (currentItem == 0)
        {
            tvAbove.setBackgroundResource(R.drawable.icon_question_survey_above_nor);
        }
        else
        {
            tvAbove.setBackgroundResource(R.drawable.icon_question_survey_above_hl);
        }
        // There are four cases, set by page position and isHl. On the last page the next button
        // becomes a submit button: orange with light text when a choice is made, white with grey
        // text otherwise. On earlier pages it shows the next icon, highlighted or normal, with no
        // text. For example, 5 questions with currentItem 4 and isHl true give the orange submit
        // button.
        if (currentItem == questions.size() - 1 && isHl)
        {
            tvNext.setBackgroundResource(R.drawable.shape_question_survey_btn_orange);
            tvNext.setTextColor(getResources().getColor(R.color.windows_background_light));
            tvNext.setText(getString(R.string.submit));
        }
        else if (currentItem == questions.size() - 1 && !isHl)
        {
            tvNext.setBackgroundResource(R.drawable.shape_question_survey_btn_white);
            tvNext.setTextColor(getResources().getColor(R.color.grey_deep_5));
            tvNext.setText(getString(R.string.submit));
        }
        else if (currentItem < questions.size() - 1 && isHl)
        {
            tvNext.setBackgroundResource(R.drawable.icon_question_survey_next_hl);
            tvNext.setText("");
        }
        else if (currentItem < questions.size() - 1 && !isHl)
        {
            tvNext.setBackgroundResource(R.drawable.icon_question_survey_next_nor);
            tvNext.setText("");
        }

    }

    /**
     * 判断当前页是否可进入下一页
     */
    private boolean can2Next()
    {
        // Reads the pager's own current index rather than currentItem, and returns true if any
        // choice on that page is selected; a null or empty question list gives false.
        boolean canNext = false;
        if (questions == null || questions.isEmpty())
        {
            return canNext;
        }
        for (int i = 0; i < questions.get(vpContent.getCurrentItem()).getChs().size(); i++)
        {
            if (questions.get(vpContent.getCurrentItem()).getChs().get(i).isSelect())
            {
                canNext = true;
            }
        }
        return canNext;
    }

    public void setCan2Next(boolean can2Next)
    {
        // Exposes the pager's scroll lock to callers outside this activity; the argument goes
        // straight to setNoScroll.
        vpContent.setNoScroll(can2Next);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_above:
                // On the first page the back button does nothing.
                if (vpContent.getCurrentItem() != 0)
                {
                    vpContent.setCurrentItem(vpContent.getCurrentItem() - 1);
                }
                break;
            case R.id.tv_next:
                // Next moves on only when the current page has a selection, and on the last page
                // it submits instead of advancing. Without a selection the pager is locked and
                // nothing else happens.
                if (can2Next())
                {
                    vpContent.setNoScroll(false);
                    if (vpContent.getCurrentItem() == questions.size() - 1)
                    {
                        saveQuestions();
                    }
                    else
                    {
                        vpContent.setCurrentItem(vpContent.getCurrentItem() + 1);
                    }
                }
                else
                {
                    vpContent.setNoScroll(true);
                }
                break;
            default:
                break;
        }
    }
}
