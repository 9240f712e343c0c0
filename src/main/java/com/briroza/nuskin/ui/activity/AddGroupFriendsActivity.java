/*
 * Lets the user pick friends to add to a group and returns the choice to the caller. The current
 * group members arrive as a JSON array in the launching intent and are parsed once in onCreate.
 * Every friend-list response is then combined with them before it reaches the adapter. The adapter
 * holds the search key, the page counter and the loading-more flag. The first load, search,
 * refresh and load-more all post to one endpoint through one callback, which appends or replaces
 * rows according to that flag.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Friend;
import com.briroza.nuskin.model.exchanged.FriendListMaker;
import com.briroza.nuskin.model.exchanged.SelectFriendMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.AddGroupFriendAdapter;
import com.briroza.nuskin.ui.widget.SearchEdit;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

public class AddGroupFriendsActivity extends NuskinActivity {
    public static final String KEY_FRIENDS = "key_friends";//已经加群的成员
    
    private static final String TAG = AddGroupFriendsActivity.class.getSimpleName();
    private AddGroupFriendAdapter mAdapter;
    private XListView mListView;
    private StatusView mStatusView;
    /**
     * Starts as an empty list and is replaced only when the KEY_FRIENDS extra holds non-empty
     * JSON, so the callbacks can pass it on even when the caller sent no members.
     */
    private List<Friend> mAlreadyHaveFriend = new ArrayList<Friend>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        //已经加群的成员
        String allFriends = getIntent().getStringExtra(KEY_FRIENDS);
        if (!TextUtils.isEmpty(allFriends)) {
            mAlreadyHaveFriend = JSON.parseArray(allFriends, Friend.class);
        }
        // The first load runs after setContentView and uses mAdapter and mStatusView, so it
        // depends on initViews having created them by this point.
        getFriends();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        SearchEdit searchEdit = (SearchEdit) findViewById(R.id.search);
        searchEdit.setCallBack(mSearchCallBack);
        mStatusView = (StatusView) findViewById(R.id.status_view);
        mAdapter = new AddGroupFriendAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setAdapter(mAdapter);
    }
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent();
        // The adapter's current selection goes back under "key_result" with RESULT_OK, and the
        // activity closes right after, even if nothing was selected.
        intent.putExtra("key_result", mAdapter.getResult());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getFriends() {
        // Moves back to the first page and clears the loading-more flag before the param is read,
        // so onSuccess replaces the rows instead of appending.
        mAdapter.resetPagerNumber();
        mAdapter.setLoadingMoreState(false);
        String param = mAdapter.getParam();
        // With an empty param nothing is posted and the loading view is never shown.
        if (TextUtils.isEmpty(param)) {
            Log.i(TAG, "param is null");
            return;
        }
        mStatusView.showLoading();
        NuskinHttp.post(this, Url.getAllMyFriends(), param, mHttpCallBack);
    }

    private HttpCallBack mHttpCallBack = new HttpCallBack(this) {


        @Override
        public boolean onError(String data, int state, Exception e) {
            mListView.setPullRefreshEnable(true);
            mListView.stopLoadMore();
            mListView.stopRefresh();
            mStatusView.dismiss();
            // The list indicators and status view are reset in every case. The friend-error toast
            // appears only when the base handler returns false, and this override returns true
            // either way.
            if (!super.onError(data, state, e)) {
                toast(R.string.get_friend_error);
            }
            return true;
        }


        @Override
        public void onSuccess(String data) {
            FriendListMaker friendListMaker = JSON.parseObject(data, FriendListMaker.class);
            SelectFriendMaker selectFriendMaker = new SelectFriendMaker();
            selectFriendMaker.friends = mAlreadyHaveFriend;
            // The flag is set by onLoadMore and cleared by every fresh load, so it decides whether
            // this page is appended or replaces the rows.
            if (mAdapter.isLoadingMoreState()) {
                mAdapter.plusData(friendListMaker.makeStateFriendList(mAlreadyHaveFriend));
            } else {
                mAdapter.setData(friendListMaker.makeStateFriendList(mAlreadyHaveFriend));
            }
            // The counter advances after every successful page, whether that page was appended or
            // replaced.
            mAdapter.plusPagerNumber();
            // The adapter also gets a selection maker built from the existing group members.
            mAdapter.setSelectFriendMaker(selectFriendMaker.makeByFriends());
            mListView.setPullRefreshEnable(true);
            // With totalFriends 25 and a first page of 20 rows, 20 < 25 keeps load-more on. After
            // a second page of 5, 25 >= 25 turns it off and marks the end. An empty result with a
            // total of 0 also ends, since 0 >= 0.
            if (mAdapter.getCount() >= friendListMaker.totalFriends) {
                mListView.setPullLoadEnable(false);
                mListView.setEnd();
            } else {
                mListView.setPullLoadEnable(true);
            }
            mListView.stopLoadMore();
            mListView.stopRefresh();
            mStatusView.dismiss();
        }
    };
    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh restarts from the first page and replaces the rows, like getFriends.
            // It posts without the empty-param check and does not show the loading view.
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            String param = mAdapter.getParam();
            NuskinHttp.post(AddGroupFriendsActivity.this, Url.getAllMyFriends(), param, mHttpCallBack);
        }

        @Override
        public void onLoadMore() {
            // Keeps the current page counter, and setting the flag makes onSuccess append the next
            // page.
            mAdapter.setLoadingMoreState(true);
            String param = mAdapter.getParam();
            NuskinHttp.post(AddGroupFriendsActivity.this, Url.getAllMyFriends(), param, mHttpCallBack);
        }
    };
    private SearchEdit.CallBack mSearchCallBack = new SearchEdit.CallBack() {
        @Override
        public void onSearch(String key) {
            // A new key restarts from the first page. Cancelling clears the key to an empty string
            // and reloads the same way.
            mAdapter.setParamKey(key);
            getFriends();
        }

        @Override
        public void onCancel() {
            mAdapter.setParamKey("");
            getFriends();
        }
    };

}
