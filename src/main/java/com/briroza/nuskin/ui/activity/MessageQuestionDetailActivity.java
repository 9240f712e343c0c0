/*
 * Shows the answers of one survey result. onCreate reads the "id" extra and posts it. The response
 * is parsed into QuestionResult, and its question list is given to the adapter that initViews
 * attached to the list. Tapping the advice row opens the survey advice screen with the same id.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 调查问卷结果详情
 */
public class MessageQuestionDetailActivity extends NuskinActivity implements
		View.OnClickListener {

	private ListView lvContent;
	private RelativeLayout rlAdvice;
	private QuestionResultAdapter mAdapter;
	private LoadingDialog mLoadingDialog;

	/**
	 * The empty default is replaced in onCreate by the intent extra, which is null if the extra is
	 * absent.
	 */
	private String id = ""; // 获取id根据id获取结果
	private List<QuestionResult.QuestionResultTotal> questionList; // 结果数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_question_detail);
		questionList = new ArrayList<>();
		id = getIntent().getStringExtra("id");
		getQuestions();
	}

	/**
	 * 获取调查问卷数据
	 */
	private void getQuestions() {
		mLoadingDialog = LoadingDialog.show(this);

		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NuskinHttp.post(this, Url.getInvestigationResultById(),
				json.toString(), new HttpCallBack(this) {

					@Override
					public boolean onError(String errorMessage, int type,
							Exception e) {
						// Runs the base error handling, then dismisses the dialog and returns
						// true; the list keeps its current content.
						super.onError(errorMessage, type, e);
						LoadingDialog.dismiss(mLoadingDialog);
						return true;
					}

					@Override
					public void onSuccess(String response) {
						LoadingDialog.dismiss(mLoadingDialog);
						QuestionResult tmp = JSON.parseObject(response, QuestionResult.class);
						questionList = tmp.getQues();
						// Uses the adapter created in initViews; the parsed list replaces the
						// field and the adapter's data together.
						mAdapter.setData(questionList);
					}
				});
	}

	@Override
	protected void initViews() {
		super.initViews();

		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setOnTopBarListener(this);
		rlAdvice = (RelativeLayout) findViewById(R.id.rl_advice);
		lvContent = (ListView) findViewById(R.id.lv_content);

		rlAdvice.setOnClickListener(this);
		mAdapter = new QuestionResultAdapter(this);
		lvContent.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_advice:
			// 跳转建议界面
			Intent intent = new Intent(this, QuestionSurveyAdviceActivity.class);
			// Forwards the same result id that loaded this screen.
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
