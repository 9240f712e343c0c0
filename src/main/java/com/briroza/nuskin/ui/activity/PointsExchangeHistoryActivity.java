/*
 * Shows the paged history of points exchanges, using the same request and paging flow as the gift
 * list but against the exchange-history endpoint. refreshData and loadData set the adapter's page
 * number and loading-more flag before calling getData, and the success callback appends or
 * replaces according to that flag. A boolean in shared preferences under KEY_NEED_REFRESH marks
 * the list as stale. It is checked whenever the window gains focus and is cleared after each
 * successful load.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.exchanged.GiftMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.PointsExchangeHistoryAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class PointsExchangeHistoryActivity extends NuskinActivity {
    /**
     * Preference key that, when true, makes the list reload on the next window focus; this class
     * only ever writes false to it.
     */
    public static final String KEY_NEED_REFRESH = "key_refresh_point_exchanged_history";
    private PointsExchangeHistoryAdapter mAdapter;
    private XListView mListView;
    private StatusView mStatusView;
    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            refreshData();
        }

        @Override
        public void onLoadMore() {
            loadData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_extchange_history);
        // mStatusView is set in initViews, so that method must have run before this line.
        mStatusView.showLoading();
        getData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mAdapter = new PointsExchangeHistoryAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setAdapter(mAdapter);
        mStatusView = (StatusView) findViewById(R.id.status_view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read on every focus change, so a flag set while another screen was on top triggers a
        // refresh when this window regains focus.
        boolean need = mSharedPreferences.getBoolean(KEY_NEED_REFRESH, false);
        if (hasFocus && need) { // 刷新标记成需要刷新
            refreshData();
        }
    }

    private void refreshData() {
        // Resetting the pager and clearing the flag makes the next success replace the whole list,
        // starting from the first page.
        mAdapter.resetPagerNumber();
        mAdapter.setLoadingMoreState(false);
        getData();
    }

    private void loadData() {
        mAdapter.setLoadingMoreState(true);
        getData();
    }

    private void getData() {
        String params = mAdapter.getParam();
        NuskinHttp.post(this, Url.exchangeGiftHistory(), params, new HttpCallBack(this) {

            @Override
            public void onSuccess(String response) {
                mStatusView.dismiss();
                // Cleared only on success, so after a failed request the next focus gain tries the
                // refresh again.
                saveBoolean(KEY_NEED_REFRESH, false);
                GiftMaker maker = JSON.parseObject(response, GiftMaker.class);
                if (mAdapter.isLoadingMoreState()) {
                    mAdapter.plusData(maker.getList());
                } else {
                    mAdapter.setData(maker.getList(), true);
                }
                mAdapter.plusPagerNumber();
                mListView.setPullRefreshEnable(true);
                // With a total of 25 and 25 items held, load-more is disabled and the end marker
                // shown; with 20 held it stays enabled.
                if (mAdapter.getCount() >= maker.count) {
                    mListView.setPullLoadEnable(false);
                    mListView.setEnd();
                } else {
                    mListView.setPullLoadEnable(true);
                }
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // The pager and data are left as they were, so the next gesture repeats the same
                // page.
                mListView.setPullRefreshEnable(true);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mStatusView.dismiss();
                return super.onError(errorMessage, type, e);
            }
        });
    }
}
