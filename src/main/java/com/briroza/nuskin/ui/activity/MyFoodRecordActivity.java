/*
 * Shows a paged, day-based history of food records, either the user's own or, when started with
 * activity_type 2, those of the friend given by friendUserId. The adapter holds the record type,
 * the friend id, the page number and a load-more flag, and builds each request from them. The list
 * listener sets that flag and the page before calling getRecords. The shared callback reads the
 * flag to append or replace, then advances the page. A page shorter than PAGE_SIZE ends further
 * loading.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.FoodRecordHistory;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.FoodRecordHistoryAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

/**
 * 饮食记录历史, 按天分页. activity_type 2 时显示好友(friendUserId)的记录, 否则显示自己的.
 */
public class MyFoodRecordActivity extends NuskinActivity {

    /** 自己的记录 */
    public static final int TYPE_MINE = 1;
    /** 好友的记录 */
    public static final int TYPE_FRIEND = 2;
    /** 与FoodRecordHistoryAdapter每页条数一致 */
    private static final int PAGE_SIZE = 10;

    private StatusView mStatusView;
    private XListView mListView;
    private FoodRecordHistoryAdapter mAdapter;

    private HttpCallBack mHttpCallBack = new HttpCallBack(this) {
        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // Refresh is re-enabled and both indicators are stopped, so after a failure the user
            // can retry with either pull gesture.
            mListView.setPullRefreshEnable(true);
            mListView.stopLoadMore();
            mListView.stopRefresh();
            // 已有内容时(加载更多失败)不遮住列表
            if (mAdapter.getCount() == 0) {
                mStatusView.showError();
            } else {
                mStatusView.dismiss();
            }
            return super.onError(errorMessage, type, e);
        }

        @Override
        public void onSuccess(String response) {
            mStatusView.dismiss();
            List<FoodRecordHistory> list = JSON.parseArray(response, FoodRecordHistory.class);
            // onLoadMore sets this flag to true and onRefresh sets it to false; the first request
            // from onCreate sets neither.
            if (mAdapter.isLoadingMoreState()) {
                mAdapter.plusData(list);
            } else {
                mAdapter.setData(list, true);
            }
            // The page is advanced after every successful response, so the next getParam asks for
            // the following page; onRefresh resets it before requesting.
            mAdapter.plusPagerNumber();
            mListView.setPullRefreshEnable(true);
            // 服务器按页返回天数, 不满一页说明已经到底
            if (list == null || list.size() < PAGE_SIZE) {
                mListView.setPullLoadEnable(false);
                mListView.setEnd();
            } else {
                mListView.setPullLoadEnable(true);
            }
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
    };

    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            mAdapter.resetPagerNumber();
            mAdapter.setLoadingMoreState(false);
            getRecords();
        }

        @Override
        public void onLoadMore() {
            mAdapter.setLoadingMoreState(true);
            getRecords();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_food_record);

        Intent intent = getIntent();
        // A missing extra falls back to TYPE_MINE, so any value other than 2 shows the user's own
        // records.
        int type = intent.getIntExtra("activity_type", TYPE_MINE);
        if (type == TYPE_FRIEND) {
            TopBar topBar = (TopBar) findViewById(R.id.top_bar);
            topBar.setText(R.string.friend_food_record);
            // mAdapter must already exist here, so initViews has to have run before this point.
            // The type and friend id must be set before the first getRecords, because the request
            // is built from them.
            mAdapter.setAdapterType(TYPE_FRIEND);
            mAdapter.setAuthId(intent.getStringExtra("friendUserId"));
        } else {
            mAdapter.setAdapterType(TYPE_MINE);
        }

        mStatusView.showLoading();
        getRecords();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        mStatusView = (StatusView) findViewById(R.id.status_view);
        mAdapter = new FoodRecordHistoryAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setAdapter(mAdapter);
    }

    private void getRecords() {
        // 适配器根据类型和页码拼出请求地址
        NuskinHttp.get(this, mAdapter.getParam(), mHttpCallBack);
    }
}
