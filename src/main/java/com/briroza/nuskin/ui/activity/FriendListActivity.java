/*
 * Shows a paged, searchable list of the user's friends fetched by POST from the all-friends URL.
 * Refresh, load-more, search, cancel and onResume all post the body built by the adapter's
 * getParam and share one callback. That callback appends to or replaces the adapter data depending
 * on the adapter's loading-more flag. Each caller therefore sets that flag and resets or keeps the
 * page number before posting. The callback then advances the page and uses totalFriends to decide
 * whether more pages can load.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.exchanged.FriendListMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.FriendListAdapter;
import com.briroza.nuskin.ui.widget.SearchEdit;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class FriendListActivity extends NuskinActivity {
    private static final String TAG = FriendListActivity.class.getSimpleName();

    /**
     * Preference key read on resume, whose boolean is handed to the adapter's hasNewFriend.
     */
    public static final String KEY_HAS_NEW_FRIEND = "key_has_new_friends";

    private StatusView mStatusView;
    private XListView mListView;
    private FriendListAdapter mAdapter;
    /**
     * One callback serves every request, so it learns which action started a request only from the
     * adapter's state.
     */
    private HttpCallBack mHttpCallBack = new HttpCallBack(this){
        @Override
        public boolean onError(String t, int errorNo, Exception strMsg) {
            // On failure, pull-to-refresh is re-enabled, both loading indicators are stopped and
            // the error status is shown before the default handling runs.
            mListView.setPullRefreshEnable(true);
            mListView.stopLoadMore();
            mListView.stopRefresh();
            mStatusView.showError();
            return super.onError(t, errorNo, strMsg);
        }

        @Override
        public void onSuccess(String t) {
            mStatusView.dismiss();

            FriendListMaker maker = JSON.parseObject(t, FriendListMaker.class);

            // A load-more response is appended, and any other response replaces the list.
            if (mAdapter.isLoadingMoreState()) {
                mAdapter.plusData(maker.lstUserVO);
            } else {
                mAdapter.setData(maker.lstUserVO, true);
            }
            // The page number advances after every successful response, including a refresh,
            // because callers reset it before posting.
            mAdapter.plusPagerNumber();
            mListView.setPullRefreshEnable(true);
            // With totalFriends at 20, loading stops once the adapter count reaches 21; below
            // that, load-more stays enabled.
            if (mAdapter.getCount() - 1 >= maker.totalFriends) {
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
            // Refresh restarts at the first page and clears the load-more flag, so the response
            // replaces the list.
            mAdapter.resetPagerNumber();
            mAdapter.setLoadingMoreState(false);

            String param = mAdapter.getParam();
            NuskinHttp.post(FriendListActivity.this, Url.getAllMyFriends(), param, mHttpCallBack);
        }

        @Override
        public void onLoadMore() {
            // The body is read before the flag is set and uses the page number advanced by the
            // last success.
            String param = mAdapter.getParam();
            mAdapter.setLoadingMoreState(true);
            NuskinHttp.post(FriendListActivity.this, Url.getAllMyFriends(), param, mHttpCallBack);
        }
    };

    private SearchEdit.CallBack mSearchCallBack = new SearchEdit.CallBack() {
        @Override
        public void onSearch(String keyword) {
            mAdapter.setParamKey(keyword);
            mAdapter.setLoadingMoreState(false);
            getFriends();
        }

        @Override
        public void onCancel() {
            // Cancel clears the list and the keyword, then refetches without a filter.
            mAdapter.clear();
            mAdapter.setParamKey("");
            mAdapter.setLoadingMoreState(false);
            getFriends();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);

        SearchEdit search = (SearchEdit) findViewById(R.id.search);
        search.setCallBack(mSearchCallBack);

        mStatusView = (StatusView) findViewById(R.id.status_view);
        mAdapter = new FriendListAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen refetches the first page.
        boolean hasNewFriends = mSharedPreferences.getBoolean(KEY_HAS_NEW_FRIEND, false);
        mAdapter.setLoadingMoreState(false);
        mAdapter.hasNewFriend(hasNewFriends);

        getFriends();
    }

    private void getFriends() {
        mAdapter.resetPagerNumber();
        String param = mAdapter.getParam();
        // An empty body skips the request and leaves the status view as it is.
        if (TextUtils.isEmpty(param)) {
            Log.i(TAG, "param is null");
            return;
        }
        mStatusView.showLoading();
        NuskinHttp.post(FriendListActivity.this, Url.getAllMyFriends(), param, mHttpCallBack);
    }
}
