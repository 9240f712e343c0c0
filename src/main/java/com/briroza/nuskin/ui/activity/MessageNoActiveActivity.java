/*
 * Paged list of not-activated messages shown in an XListView. On every resume the adapter and list
 * are set up again and the first page is requested. One DataCallBack serves the first load,
 * pull-to-refresh and load-more, and the adapter's page number decides whether a response replaces
 * or extends the list. Tapping an item marks it read on the server if it is unread, then opens the
 * detail screen with its id.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.MessageList;
import com.briroza.nuskin.model.MessageListTotal;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.MessageListAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心未激活页面
 */
public class MessageNoActiveActivity extends NuskinActivity implements AdapterView.OnItemClickListener {
    /**
     * Page number at which a response replaces the adapter's data instead of appending to it.
     */
    public static final int PAGE_NUMBER_ZERO = 0;
    /**
     * Key for both the intent extra passed to the detail screen and the JSON field sent by
     * changeStatus.
     */
    public static final String ID="id";
    private final String IS_QUESTION="1";
    private final String IS_READ="0";
    private MessageListAdapter mAdapter;
    private DataCallBack mDataCallBack;
    private LoadingDialog mLoadingDialog;
    private XListView mListView;
    private List<MessageList> messageList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_no_active);
        messageList = new ArrayList<MessageList>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on each resume means returning from the detail screen reloads the list, so
        // read states are fetched again.
        mAdapter = new MessageListAdapter(this,IS_QUESTION,"1");
        mListView = (XListView)findViewById(R.id.lv_content);
        mListView.setXListViewListener(mListener);
        // Both pull gestures stay disabled until the first response decides whether more pages
        // exist.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(mAdapter);
        mLoadingDialog = LoadingDialog.show(this);
        mDataCallBack = new DataCallBack(this);
        // Request body comes from the adapter, so it reflects the adapter's current page.
        NuskinHttp.post(this,Url.getMessageList(),mAdapter.getParam(),mDataCallBack);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
    }
    /**
     * "未激活" item 的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageList info = (MessageList) parent.getItemAtPosition(position);
        // Only items whose read flag is "0" send the status change. The detail screen opens either
        // way.
        if(info.getIsRead().equals("0")){
            changeStatus(info.getId());
        }
        Intent intent = new Intent();
        intent.setClass(this, MessageNoActiveDetailActivity.class);
        intent.putExtra(ID,info.getId());
        startActivity(intent);
    }
    /** 点击详情之后改变读取消息状态 */
    private void changeStatus(String id){
        // Builds {"id": id}; a JSONException is only printed.
        JSONObject json = new JSONObject();
        try {
            json.put(ID,id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status change is posted with no callback, so its result is not observed here.
        NuskinHttp.post(this,Url.changeReadStatus(),json.toString(),null);
    }


    private class DataCallBack extends HttpCallBack {

        public DataCallBack(Context context) {
            super(context);
        }

        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // The refresh and load-more indicators are stopped on failure as well, so the list
            // does not keep spinning.
            LoadingDialog.dismiss(mLoadingDialog);
            mListView.stopRefresh();
            mListView.stopLoadMore();
            return super.onError(errorMessage, type, e);
        }

        @Override
        public void onSuccess(String response) {
            LoadingDialog.dismiss(mLoadingDialog);
            MessageListTotal totalInfo = JSON.parseObject(response,MessageListTotal.class);
            messageList = totalInfo.getList();
            // Example: the first response arrives at page zero and replaces the data, then the
            // page number is advanced. A load-more response arrives at the advanced page and is
            // appended. A refresh resets the number before requesting, so its response replaces
            // the list.
            int pagerNumber = mAdapter.getPagerNumber();
            if (pagerNumber == PAGE_NUMBER_ZERO) {
                mAdapter.setData(messageList);
            } else {
                mAdapter.plusData(messageList);
            }
            mAdapter.plusPagerNumber();
            // On the last page, load-more is turned off and the list is marked as ended; otherwise
            // load-more is allowed.
            if(Boolean.valueOf(totalInfo.getLastPage())){
                mListView.setPullLoadEnable(false);
                mListView.setEnd();
            }else{
                mListView.setPullLoadEnable(true);
            }
            // Refresh is enabled only after a successful response.
            mListView.setPullRefreshEnable(true);
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }

    }
    private XListView.IXListViewListener mListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Reset comes before the request, so the refreshed first page replaces the old items
            // rather than adding to them.
            mAdapter.resetPagerNumber();
            NuskinHttp.post(MessageNoActiveActivity.this,Url.getMessageList(),mAdapter.getParam(),mDataCallBack);
        }

        @Override
        public void onLoadMore() {
            NuskinHttp.post(MessageNoActiveActivity.this,Url.getMessageList(),mAdapter.getParam(),mDataCallBack);
        }
    };
}
