/*
 * Message center with two rows: questionnaire messages and not-activated messages. Each row opens
 * its own list screen. On every resume it asks the server whether each kind has new messages and
 * shows or hides that row's dot.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.MessageCenterHasRemind;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

/**
 * 消息中心页面
 */
public class MessageCenterActivity extends NuskinActivity implements
        View.OnClickListener {
    private LinearLayout llQuestion,llNoActive;
    private ImageView ivQuestion,ivNoActive;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asking again on each resume lets the dots reflect messages read in the child screens.
        getNewRemind();
    }

    private void getNewRemind() {
        NuskinHttp.get(this, Url.getHasNewMessage(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // Base error handling runs, but true is returned whatever it decides.
                super.onError(errorMessage, type, e);
                return true;
            }

            @Override
            public void onSuccess(String response) {
                MessageCenterHasRemind remind = JSON.parseObject(response,MessageCenterHasRemind.class);
                // Each dot is shown only when its flag reads as true and is hidden otherwise, so
                // an old dot clears once the server stops reporting new messages.
                if(Boolean.valueOf(remind.getInvestigation())){
                    ivQuestion.setVisibility(View.VISIBLE);
                }else{
                    ivQuestion.setVisibility(View.GONE);
                }
                if(Boolean.valueOf(remind.getNoactive())){
                    ivNoActive.setVisibility(View.VISIBLE);
                }else{
                    ivNoActive.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        llQuestion = (LinearLayout) findViewById(R.id.ll_question);
        llNoActive = (LinearLayout) findViewById(R.id.ll_no_active);
        ivQuestion = (ImageView) findViewById(R.id.iv_question_dot);
        ivNoActive = (ImageView) findViewById(R.id.iv_no_active_dot);
        llQuestion.setOnClickListener(this);
        llNoActive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two rows do nothing.
        switch (v.getId()) {
            case R.id.ll_question:
                startActivity(new Intent(this,MessageQuestionActivity.class));
                break;
            case R.id.ll_no_active:
                startActivity(new Intent(this,MessageNoActiveActivity.class));
                break;
        }
    }

}
