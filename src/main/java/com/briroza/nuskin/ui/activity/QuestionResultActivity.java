/*
 * Shows the user's questionnaire assessment results in a list, with a link to the advice page.
 * onCreate posts an empty body to the investigation-result URL. A parsed QuestionResult with a
 * non-empty ques list is handed to the adapter that initViews builds; a null or empty result shows
 * a no-result dialog instead. Tapping the advice row opens QuestionSurveyAdviceActivity with no
 * extras, so that page requests advice with an empty JSON object.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.QuestionResult;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.QuestionResultAdapter;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷调查评估结果
 */
public class QuestionResultActivity extends NuskinActivity implements View.OnClickListener
{

    private ListView              lvContent;
    private RelativeLayout        rlAdvice;
    private List<QuestionResult.QuestionResultTotal> questionList;
    private QuestionResultAdapter mAdapter;
    private LoadingDialog         mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_result);

        questionList = new ArrayList<QuestionResult.QuestionResultTotal>();
        getQuestions();
    }

    private void getQuestions()
    {
        mLoadingDialog = LoadingDialog.show(this);
        NuskinHttp.post(this, Url.getInvestigationResult(), "", new HttpCallBack(this)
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
                // The loading dialog is dismissed before parsing, so it closes on both the data
                // branch and the no-result branch.
                LoadingDialog.dismiss(mLoadingDialog);
                QuestionResult tmp = JSON.parseObject(response, QuestionResult.class);
                // A null parse and an empty ques list both fall to the no-result dialog; for
                // example, a response whose ques is [] shows the message instead of an empty list.
                if (tmp != null&&tmp.getQues()!=null&&tmp.getQues().size()>0)
                {
                    questionList = tmp.getQues();
                   mAdapter.setData(questionList);
                }
                else
                {
                    dialog(getString(R.string.str_question_result_no_result), true);
                }
            }
        });

    }

    @Override
    protected void initViews()
    {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        rlAdvice = (RelativeLayout) findViewById(R.id.rl_advice);
        lvContent = (ListView) findViewById(R.id.lv_content);

        rlAdvice.setOnClickListener(this);
        mAdapter = new QuestionResultAdapter(QuestionResultActivity.this);
        lvContent.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_advice:
                // No extras are attached, so the advice page finds neither an ADVICE object nor an
                // id and falls back to its default request.
                Intent intent = new Intent(this,QuestionSurveyAdviceActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
