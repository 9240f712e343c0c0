package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.DailyRecordMessage;
import com.briroza.nuskin.model.exchanged.DailyRecordMessageMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.UnreadDailyRecordMessageAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class UnreadDailyRecordMessageActivity extends NuskinActivity implements AdapterView.OnItemClickListener {

    private UnreadDailyRecordMessageAdapter mAdapter;
    private XListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unread_daily_record_message);
        getMessage();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mAdapter = new UnreadDailyRecordMessageAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(mListListener);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * On error, pull-to-refresh is turned on so the user can try again.
     */
    private HttpCallBack mHttpCallBack = new HttpCallBack(this) {
        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            mListView.setPullRefreshEnable(true);
            mListView.stopRefresh();
            return super.onError(errorMessage, type, e);
        }

        @Override
        public void onSuccess(String response) {
            // A successful load also marks the messages read on the server before the list is
            // shown.
            DailyRecordMessageMaker maker = JSON.parseObject(response, DailyRecordMessageMaker.class);
            updateUnReadRecordList();
            mAdapter.setData(maker.lstJournalJn);
            mListView.stopRefresh();

        }
    };

    public void getMessage() {
        // The request body is empty; everything the request needs comes from the adapter's
        // getParam.
        NuskinHttp.post(this, mAdapter.getParam(), "", mHttpCallBack);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headViewCount = mListView.getHeaderViewsCount();
        // The list position counts header views, so they are subtracted to get the adapter index.
        DailyRecordMessage item = mAdapter.getItem(position - headViewCount);
        Intent intent = new Intent(this, DailyRecordDetailActivity.class);
        intent.putExtra("journalId", item.journalId);
        intent.putExtra("userId", item.userId);
        startActivity(intent);
    }

    private void updateUnReadRecordList() {
        NuskinHttp.post(this, Url.updateUnReadDailyRecordMessageCount(), "", null);
    }

    /**
     * Used only when pull-to-refresh or load-more fires; refresh resets the page number and
     * load-more keeps it to fetch the next page.
     */
    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            getMessage();
        }

        @Override
        public void onLoadMore() {
            mAdapter.setLoadingMoreState(true);
            getMessage();
        }
    };
}
