/*
 * Shows the advice produced by the questionnaire and links to three advisory articles: diet,
 * exercise and products. onCreate picks the data source from the intent. A
 * QuestionSurveyAdviceTotal under ADVICE is shown at once; otherwise getAdvice posts to the
 * suggestion URL with either an investigationId object or an empty JSON object. showData fills the
 * suggestion and exercise texts from the answer and stores the three article links, which onClick
 * passes to AdvisoryDetailActivity.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.QuestionSurveyAdvice;
import com.briroza.nuskin.model.QuestionSurveyAdviceIntent;
import com.briroza.nuskin.model.QuestionSurveyAdviceTotal;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查结果建议页面
 */
public class QuestionSurveyAdviceActivity extends NuskinActivity implements View.OnClickListener
{

    private RelativeLayout    rlMeal, rlSport, rlProduct;
    private TextView          tvContent,tvAerobic,tvAnaerobic;
    private final String      RANK_A = "A";
    private final String      RANK_B = "B";
    private final String      RANK_C = "C";
    private final String      RANK_D = "D";
    private LoadingDialog         mLoadingDialog;
    private String            rank;
    private TextView                   mSportAdviceTitle;
    private View         mSportAdviceTitleLine;
    private String               id = "";
    /**
     * Request body for getAdvice; it stays "{}" unless an investigation id arrives in the extras.
     */
    private String               param = "{}";
    private QuestionSurveyAdviceTotal totalInfo=null;
    private QuestionSurveyAdvice   advice=null;
    /**
     * Article links that showData sets; if one is null, its row shows a no-advice dialog instead
     * of opening the article.
     */
    private QuestionSurveyAdviceIntent mealAdvice=null;
    private QuestionSurveyAdviceIntent sportAdvice=null;
    private QuestionSurveyAdviceIntent productAdvice=null;
    private static final String INVESTIGATION_ID ="investigationId";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_survey_advice);
        Bundle bundle = getIntent().getExtras();
        // The ADVICE object and the id are read only when extras exist. QuestionResultActivity
        // starts this page without extras, which leads to the last branch.
        if (bundle != null)
        {
            totalInfo = (QuestionSurveyAdviceTotal) bundle.getSerializable(QuestionSurveyActivity.ADVICE);
            // The id is read from the intent as a string extra under "id".
            id = getIntent().getStringExtra("id");
        }
        // A passed-in advice object skips the network entirely; next comes an id request, then the
        // default request. For example, extras with id "12" and no advice produce the body
        // {"investigationId":"12"}.
        if (totalInfo != null)
        {
            showData();
        }
        else if (!TextUtils.isEmpty(id))
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put(INVESTIGATION_ID, id);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            param = json.toString();
            getAdvice();
        }
        else
        {
            getAdvice();
        }
    }

    private void getAdvice()
    {
        mLoadingDialog = LoadingDialog.show(this);
        // The callback refills totalInfo from the reply and reuses showData, so both data sources
        // go through the same rendering.
        NuskinHttp.post(this, Url.getSuggestion(), param, new HttpCallBack(this)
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
                totalInfo = JSON.parseObject(response, QuestionSurveyAdviceTotal.class);
                showData();
            }
        });
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mSportAdviceTitleLine = findViewById(R.id.advie_title_line);
        mSportAdviceTitle = (TextView) findViewById(R.id.sport_advice_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvAerobic = (TextView) findViewById(R.id.tv_aerobic);
        tvAnaerobic = (TextView) findViewById(R.id.tv_anaerobic);
        rlMeal = (RelativeLayout) findViewById(R.id.rl_meal);
        rlSport = (RelativeLayout) findViewById(R.id.rl_sport);
        rlProduct = (RelativeLayout) findViewById(R.id.rl_product);

        rlMeal.setOnClickListener(this);
        rlSport.setOnClickListener(this);
        rlProduct.setOnClickListener(this);
    }

    private void showData()
    {
        // Without an answer the text views keep their layout state, and only the article links are
        // updated.
        if (totalInfo.getAnswer() != null)
        {
            advice = totalInfo.getAnswer();
            tvContent.setText(advice.getSuggestContent());
            // The exercise title and its divider are hidden here when the aerobic text is empty,
            // and the anaerobic branch shows them again if its text is present. The title is
            // therefore visible when either exercise text is non-empty. The order matters:
            // checking anaerobic first would let an empty aerobic text hide a title that the
            // anaerobic text needs.
            if (TextUtils.isEmpty(advice.getAerobicExercise()))
            {
                tvAerobic.setText("");
                tvAerobic.setVisibility(View.GONE);
                mSportAdviceTitle.setVisibility(View.GONE);
                mSportAdviceTitleLine.setVisibility(View.GONE);
                
            }
            else
            {
                tvAerobic.setVisibility(View.VISIBLE);
                tvAerobic.setText(advice.getAerobicExercise());
                mSportAdviceTitle.setVisibility(View.VISIBLE);
                mSportAdviceTitleLine.setVisibility(View.VISIBLE);
            }
            
            if (TextUtils.isEmpty(advice.getAnaerobicExercise()))
            {
                tvAnaerobic.setText(""); 
                tvAnaerobic.setVisibility(View.GONE);
            }
            else
            {
                tvAnaerobic.setVisibility(View.VISIBLE);
                tvAnaerobic.setText(advice.getAnaerobicExercise());
                mSportAdviceTitle.setVisibility(View.VISIBLE);
                mSportAdviceTitleLine.setVisibility(View.VISIBLE);  
            }
        
        }
        // Each link is assigned only when present, so a missing one keeps its previous value,
        // which is null on first display.
        if (totalInfo.getDietNew()!=null)
        {
            mealAdvice=totalInfo.getDietNew();
        }
        if (totalInfo.getMotionNew()!=null)
        {
            sportAdvice=totalInfo.getMotionNew();
        }
        if (totalInfo.getProductNew()!=null)
        {
            productAdvice=totalInfo.getProductNew();
        }
    }

   
    @Override
    public void onClick(View v)
    {
    	 // Each row sends the same four extras (journalId, title, date and imageUrl), taken from
    	 // its own link.
    	 Intent intent;
        switch (v.getId())
        {
            case R.id.rl_meal:
                // The meal row uses the diet link; without it, the shared no-advice dialog is
                // shown.
                if (mealAdvice != null)
                {
                    intent = new Intent(this, AdvisoryDetailActivity.class);
                    intent.putExtra("journalId", mealAdvice.getId());
                    intent.putExtra("title", mealAdvice.getNewTitle());
                    intent.putExtra("date", mealAdvice.getCreateDate());
                    intent.putExtra("imageUrl", mealAdvice.getImgurl());
                    startActivity(intent);
                }
                else
                {
                    dialog(R.string.str_message_center_question_no_advice);
                }
                break;
            case R.id.rl_sport:
                // The sport row uses the motion link.
                if (sportAdvice != null)
                {
                	intent = new Intent(this, AdvisoryDetailActivity.class);
                    intent.putExtra("journalId", sportAdvice.getId());
                    intent.putExtra("title", sportAdvice.getNewTitle());
                    intent.putExtra("date", sportAdvice.getCreateDate());
                    intent.putExtra("imageUrl", sportAdvice.getImgurl());
                    startActivity(intent);
                }
                else
                {
                    dialog(R.string.str_message_center_question_no_advice);
                }
                break;
            case R.id.rl_product:
                // The product row uses the product link.
                if (productAdvice != null)
                {
                	intent = new Intent(this, AdvisoryDetailActivity.class);
                    intent.putExtra("journalId", productAdvice.getId());
                    intent.putExtra("title", productAdvice.getNewTitle());
                    intent.putExtra("date", productAdvice.getCreateDate());
                    intent.putExtra("imageUrl", productAdvice.getImgurl());
                    startActivity(intent);
                }
                else
                {
                    dialog(R.string.str_message_center_question_no_advice);
                }
                break;
            default:
                break;
        }
    }
}
