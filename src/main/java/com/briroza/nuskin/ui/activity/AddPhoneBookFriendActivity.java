/*
 * Lists users found through a phone lookup, with search and paging. The list reloads from its
 * first page each time the activity resumes, and again whenever a search is made or cancelled. The
 * adapter holds the search key, the page counter and the loading-more flag. Resume, search,
 * pull-to-refresh and load-more all post to one endpoint and share one callback. That callback
 * appends or replaces the returned lstUserVO rows according to the flag, then turns load-more off
 * once the adapter holds totalFriends rows.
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
import com.briroza.nuskin.ui.adapter.PhoneBookFriendAdapter;
import com.briroza.nuskin.ui.widget.SearchEdit;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class AddPhoneBookFriendActivity extends NuskinActivity {
    private static final String TAG = AddPhoneBookFriendActivity.class.getSimpleName();
    private PhoneBookFriendAdapter mAdapter;
    private XListView mListView;
    private StatusView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_book_friend);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        SearchEdit searchEdit = (SearchEdit) findViewById(R.id.search);
        searchEdit.setCallBack(mSearchCallBack);

        mAdapter = new PhoneBookFriendAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setXListViewListener(mListListener);
        mListView.setAdapter(mAdapter);
        mStatusView = (StatusView) findViewById(R.id.status_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here means every return to this screen resets to the first page and replaces the
        // rows. It relies on initViews having set up mAdapter and mStatusView before the first
        // resume.
        getPhoneBookFriend();
    }

    private void getPhoneBookFriend() {
        mAdapter.resetPagerNumber();
        // The page counter and flag are reset so onSuccess replaces rather than appends. An empty
        // param posts nothing and leaves the loading view hidden.
        mAdapter.setLoadingMoreState(false);
        String param = mAdapter.getParam();
        if (TextUtils.isEmpty(param)) {
            Log.i(TAG, "getPhoneBookFriend param is null");
            return;
        }
        mStatusView.showLoading();
        NuskinHttp.post(this, Url.searchUserByPhone(), param, mHttpCallBack);
    }


    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Restarts from the first page and replaces the rows. It posts directly, without the
            // empty-param check or the loading view.
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            String param = mAdapter.getParam();
            NuskinHttp.post(AddPhoneBookFriendActivity.this, Url.searchUserByPhone(), param, mHttpCallBack);
        }

        @Override
        public void onLoadMore() {
            // Keeps the page counter as it is, and the flag makes onSuccess append the returned
            // rows.
            mAdapter.setLoadingMoreState(true);
            String param = mAdapter.getParam();
            NuskinHttp.post(AddPhoneBookFriendActivity.this, Url.searchUserByPhone(), param, mHttpCallBack);
        }
    };

    private HttpCallBack mHttpCallBack = new HttpCallBack(this) {

        @Override
        public boolean onError(String data, int state, Exception e) {
            // On failure the status view switches to its error state instead of being dismissed.
            // The refresh and load-more indicators stop, and the base class's result is returned
            // unchanged.
            mStatusView.showError();
            mListView.setPullRefreshEnable(true);
            mListView.stopLoadMore();
            mListView.stopRefresh();
            return super.onError(data, state, e);
        }

        @Override
        public void onSuccess(String data) {
            FriendListMaker friendListMaker = JSON.parseObject(data, FriendListMaker.class);
            // The rows are taken directly from lstUserVO. The flag decides whether they are
            // appended to the list or replace it.
            if (mAdapter.isLoadingMoreState()) {
                mAdapter.plusData(friendListMaker.lstUserVO);
            } else {
                mAdapter.setData(friendListMaker.lstUserVO);
            }
            mAdapter.plusPagerNumber();
            mStatusView.dismiss();
            mListView.setPullRefreshEnable(true);
            // With totalFriends 30, pages of 20 and then 10 leave the count at 20 (load-more stays
            // on) and then 30 (load-more turns off and the end is marked).
            if (mAdapter.getCount() >= friendListMaker.totalFriends) {
                mListView.setPullLoadEnable(false);
                mListView.setEnd();
            } else {
                mListView.setPullLoadEnable(true);
            }
            mListView.stopLoadMore();
            mListView.stopRefresh();
        }
    };
    private SearchEdit.CallBack mSearchCallBack = new SearchEdit.CallBack() {
        @Override
        public void onSearch(String key) {
            // A search restarts from the first page with the new key. Cancelling clears the key to
            // an empty string and reloads.
            mAdapter.setParamKey(key);
            getPhoneBookFriend();
        }

        @Override
        public void onCancel() {
            mAdapter.setParamKey("");
            getPhoneBookFriend();
        }
    };

}
