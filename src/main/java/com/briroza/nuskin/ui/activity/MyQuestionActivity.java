/*
 * A menu screen with two rows: tapping the survey row opens QuestionSurveyActivity and tapping the
 * result row opens QuestionResultActivity, both through onClick, which initViews registers on each
 * row.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.TipEditText;

/**
 * 我的问答: 参加问卷调查(QuestionSurveyActivity)或查看自己的问卷评估结果(QuestionResultActivity).
 */
public class MyQuestionActivity extends NuskinActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        //问卷调查
        TipEditText survey = (TipEditText) findViewById(R.id.question_survey);
        survey.setOnClickListener(this);
        //问卷结果
        TipEditText result = (TipEditText) findViewById(R.id.question_result);
        result.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the two rows registered in initViews send clicks here,
        // and any other id is ignored.
        switch (v.getId()) {
            case R.id.question_survey:
                startActivity(new Intent(this, QuestionSurveyActivity.class));
                break;
            case R.id.question_result:
                startActivity(new Intent(this, QuestionResultActivity.class));
                break;
            default:
                break;
        }
    }
}
