/*
 * Shows a paged list of gifts that can be exchanged for points. The list is loaded from the
 * gift-list endpoint into PointsExchangeAdapter, which holds both the page number and a flag
 * saying whether the current request is a refresh or a load-more. Pull-to-refresh and load-more
 * both go through getData, and the success callback reads that flag to decide whether to append
 * the new page or replace the list. The top bar's right button opens the exchange history. Results
 * for REQUEST_SELECT_STORE are passed on to the exchange dialog the adapter currently holds.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.exchanged.GiftMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.PointsExchangeAdapter;
import com.briroza.nuskin.ui.widget.dialog.ExchangePointDialog;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class PointsExchangeActivity extends NuskinActivity {
    private static final String TAG = "PointsExchangeActivity";
    /**
     * Request code that onActivityResult routes to the adapter's current ExchangePointDialog.
     */
    public static final int REQUEST_SELECT_STORE = 2;
    private PointsExchangeAdapter mAdapter;
    private XListView mListView;
    private StatusView mStatusView;
    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // Refresh restarts paging from the first page and clears the load-more flag, so
            // onSuccess replaces the list instead of appending to it.
            mAdapter.resetPagerNumber();
            mAdapter.setLoadingMoreState(false);
            getData();
        }

        @Override
        public void onLoadMore() {
            // The flag is set before the request so onSuccess appends the next page; the pager
            // number is not reset.
            mAdapter.setLoadingMoreState(true);
            getData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_extchange);
        // mStatusView is assigned only in initViews, so that method must have run by this point;
        // the loading view stays until either callback dismisses it.
        mStatusView.showLoading();
        getData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mAdapter = new PointsExchangeAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setAdapter(mAdapter);
        mStatusView = (StatusView) findViewById(R.id.status_view);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(this, PointsExchangeHistoryActivity.class);
        startActivity(intent);
    }

    private void getData() {
        // The request body comes from the adapter, so its page number and loading flag must be set
        // before getData is called.
        String params = mAdapter.getParam();
        NuskinHttp.post(this, Url.getGiftList(), params, new HttpCallBack(this) {

            @Override
            public void onSuccess(String response) {
                mStatusView.dismiss();
                GiftMaker maker = JSON.parseObject(response, GiftMaker.class);
                if (mAdapter.isLoadingMoreState()) {
                    mAdapter.plusData(maker.getList());
                } else {
                    mAdapter.setData(maker.getList(), true);
                }
                // The page counter advances only after a successful response, so a failed
                // load-more asks for the same page again.
                mAdapter.plusPagerNumber();
                mListView.setPullRefreshEnable(true);
                // Compares the items now held with the server's total. For example, if pages
                // return 10 items and count is 25, the third success leaves 25 items; 25 >= 25, so
                // load-more is turned off and the end marker is shown.
                if (mAdapter.getCount() >= maker.count) {
                    mListView.setPullLoadEnable(false);
                    mListView.setEnd();
                } else {
                    mListView.setPullLoadEnable(true);
                }
                // Both indicators are stopped, whichever gesture started the request.
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // On failure the adapter's page number and data are left unchanged; only the list
                // indicators and the loading view are reset before the base callback handles the
                // error.
                mListView.setPullRefreshEnable(true);
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mStatusView.dismiss();
                return super.onError(errorMessage, type, e);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            Log.i(TAG, "onActivityResult: result is not ok");
        } else {
            switch (requestCode) {
                case REQUEST_SELECT_STORE:
                    ExchangePointDialog dialog = mAdapter.getDialog();
                    if (dialog != null)
                        dialog.onActivityResult(requestCode, resultCode, data);
                    else
                        Log.i(TAG, "onActivityResult: dialog is null");
                    break;
            }
        }
    }
}
