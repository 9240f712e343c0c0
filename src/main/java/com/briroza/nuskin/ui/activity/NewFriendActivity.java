/*
 * Shows the friend requests the user has received and, after a search, matching users, in one
 * paged list. The adapter holds the mode (request list or search result), the keyword, the page
 * number and a load-more flag. load restarts the current mode from page one, the list listener
 * refreshes or pages, and request sends a GET in list mode or a POST with the keyword in search
 * mode. One callback serves both modes, appending or replacing by the flag, and stops paging once
 * the adapter holds totalFriends users.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.exchanged.FriendListMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.NewFriendAdapter;
import com.briroza.nuskin.ui.widget.SearchEdit;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

/**
 * 新的朋友: 收到的好友申请(接受/拒绝由NewFriendAdapter处理), 打开时标记为已读; 也可按关键字搜索系统用户并申请添加.
 */
public class NewFriendActivity extends NuskinActivity {
    private static final String TAG = NewFriendActivity.class.getSimpleName();

    private StatusView mStatusView;
    private XListView mListView;
    private NewFriendAdapter mAdapter;

    /**
     * 申请列表和搜索结果共用; 适配器的加载更多状态决定追加还是替换.
     */
    private HttpCallBack mHttpCallBack = new HttpCallBack(this) {
        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            mListView.setPullRefreshEnable(true);
            mListView.stopLoadMore();
            mListView.stopRefresh();
            // The status view is dismissed on every failure, so rows already loaded stay visible
            // and no error page covers them.
            mStatusView.dismiss();
            return super.onError(errorMessage, type, e);
        }

        @Override
        public void onSuccess(String response) {
            mStatusView.dismiss();
            FriendListMaker maker = JSON.parseObject(response, FriendListMaker.class);
            // A null parse result is replaced by a new empty maker, so the code below can read its
            // fields without a null check.
            if (maker == null) {
                maker = new FriendListMaker();
            }
            if (mAdapter.isLoadingMoreState()) {
                mAdapter.plusData(maker.lstUserVO);
            } else {
                mAdapter.setData(maker.lstUserVO, true);
            }
            mAdapter.plusPagerNumber();
            mListView.setPullRefreshEnable(true);
            // 第0行是通讯录入口, 不计入条数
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
            mAdapter.resetPagerNumber();
            mAdapter.setLoadingMoreState(false);
            request();
        }

        @Override
        public void onLoadMore() {
            mAdapter.setLoadingMoreState(true);
            request();
        }
    };

    private SearchEdit.CallBack mSearchCallBack = new SearchEdit.CallBack() {
        @Override
        public void onSearch(String keyword) {
            // The mode and keyword must be set before load, because request and getParam read
            // them; load then restarts from page one.
            mAdapter.setAdapterType(NewFriendAdapter.TYPE_SEARCH_RESULT);
            mAdapter.setParamKey(keyword);
            load();
        }

        @Override
        public void onCancel() {
            // 取消搜索回到申请列表
            mAdapter.clear();
            // The search results are cleared first, so they do not stay on screen while the
            // request list reloads.
            mAdapter.setAdapterType(NewFriendAdapter.TYPE_LIST);
            mAdapter.setParamKey("");
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        // Only the read marking starts here; the list itself is loaded by onResume, which also
        // runs on first start.
        markApplyRead();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        SearchEdit search = (SearchEdit) findViewById(R.id.search);
        search.setCallBack(mSearchCallBack);

        mStatusView = (StatusView) findViewById(R.id.status_view);
        mAdapter = new NewFriendAdapter(this);
        mAdapter.setAdapterType(NewFriendAdapter.TYPE_LIST);
        // In list mode, request passes mAdapter.getParam() as the GET address, and the adapter
        // builds it on the address set here.
        mAdapter.setUrl(Url.getApplyFriendList());
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从AddFriendActivity接受或申请回来后刷新状态
        load();
    }

    /**
     * 从第一页重新加载当前模式(申请列表或搜索结果)
     */
    private void load() {
        // Resetting the page and clearing the load-more flag make the callback replace the list
        // instead of appending to it.
        mAdapter.resetPagerNumber();
        mAdapter.setLoadingMoreState(false);
        mStatusView.showLoading();
        request();
    }

    private void request() {
        // In search mode, getParam is posted as the body to the search address. In list mode,
        // getParam is used as the request address itself.
        if (mAdapter.getAdapterType() == NewFriendAdapter.TYPE_SEARCH_RESULT) {
            NuskinHttp.post(this, Url.searchUserByKeyWord(), mAdapter.getParam(), mHttpCallBack);
        } else {
            // 申请列表的参数拼在地址上
            NuskinHttp.get(this, mAdapter.getParam(), mHttpCallBack);
        }
    }

    /**
     * 进入页面即把好友申请标记为已读, 并清除好友列表上的新朋友提示
     */
    private void markApplyRead() {
        NuskinHttp.post(this, Url.updateUnReadFriendApply(), "", new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // 标记失败不打扰用户, 下次进入再标记
                Log.i(TAG, "markApplyRead failed: " + errorMessage);
                // super.onError is not called and true is returned, so the failure is only logged
                // and the base handling is left out.
                return true;
            }

            @Override
            public void onSuccess(String response) {
                // The stored new-friend flag (FriendListActivity's key) is cleared, and the
                // in-memory user's unread count is set to 0, so both match the server.
                saveBoolean(FriendListActivity.KEY_HAS_NEW_FRIEND, false);
                User user = getNuskinApplication().getUser_2();
                if (user != null) {
                    user.unReadFriendsApply = 0;
                }
            }
        });
    }
}
