/*
 * Lists daily records and advisory posts for a selected group, with search, group choice, paging
 * and an unread-message marker. The adapter holds the paging state (page number, loading-more
 * flag, group id, search key, user id) and builds the request body. Every list response goes
 * through updateListStatus, which replaces or appends rows, advances the page and sets the
 * end-of-list state. Group changes, searches and pull-refresh reset the page and the loading-more
 * flag before requesting, while load-more only sets the flag. onResume reloads through
 * refreshDate, and the root view is kept across view recreation.
 */
package com.briroza.nuskin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.ImageTextView;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.DailyRecord;
import com.briroza.nuskin.model.DailyRecordCount;
import com.briroza.nuskin.model.Group;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.exchanged.DailyRecordResult;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.AdvisoryDetailActivity;
import com.briroza.nuskin.ui.activity.DailyRecordDetailActivity;
import com.briroza.nuskin.ui.activity.PostDailyRecordActivity;
import com.briroza.nuskin.ui.adapter.DailyRecordAdapter;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;
import com.briroza.nuskin.ui.widget.SearchEdit;
import com.briroza.nuskin.ui.widget.dialog.GroupSelectDialog;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

public class FriendsCircleFragment extends NuskinFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener{

    private View mRootView;

    private StatusView mStatusView;

    private TopBar mTopBar;

    private DailyRecordAdapter mAdapter;

    private XListView mListView;

    private SearchEdit mSearchEdit;

    /**
     * Created in onViewCreated and shared by every getDailyRecordList request.
     */
    private DailyRecordCallBack mHttpCallBack;

    /**
     * The last clicked row, kept so onActivityResult can update its praise state after the detail
     * screen returns.
     */
    private DailyRecord mDailyRecord;

    /**
     * Set from outside and may stay null, in which case the unread count reaches only the adapter.
     */
    private ImageTextView mControlButton;

    /** 当前选中的group id */
    private String mSelectGroupId;

    /** 选择班级dialog */
    private GroupSelectDialog mGroupSelectDialog;

    private GroupSelectDialog.CallBack mGroupCallBack = new GroupSelectDialog.CallBack() {
        @Override
        public void select(Group group) {
            // Choosing the group that is already selected does nothing; a different group resets
            // paging, stores the new id and loads its first page.
            if (!TextUtils.equals(mSelectGroupId, group.id)) {
                mTopBar.setText(group.title);
                mAdapter.setLoadingMoreState(false);
                mAdapter.resetPagerNumber();
                mAdapter.setGroupId(group.id);
                mSelectGroupId = group.id;
                mStatusView.showLoading();
                getDailyRecordList();
            }
        }
    };

    private SearchEdit.CallBack mSearchCallBack = new SearchEdit.CallBack() {
        @Override
        public void onSearch(String search) {
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            // The search text becomes part of the adapter's request parameters; onCancel clears it
            // with an empty string and reloads from the first page.
            mAdapter.setParamKey(search);
            mStatusView.showLoading();
            getDailyRecordList();
        }

        @Override
        public void onCancel() {
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            mAdapter.setParamKey("");
            mStatusView.showLoading();
            getDailyRecordList();
        }
    };

    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            getDailyRecordList();
            // A pull-refresh also fetches the unread-message count again.
            getUnReadMessageCount();
        }

        @Override
        public void onLoadMore() {
            // The page number is not reset here, so the next request asks for the following page
            // and updateListStatus appends the result.
            mAdapter.setLoadingMoreState(true);
            getDailyRecordList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept root view must be detached from its old parent before it is returned, because
        // Android refuses to add a view that already has a parent.
        if (mRootView!=null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_friends_circle, null);
            mSearchEdit = (SearchEdit) mRootView.findViewById(R.id.search);
            mSearchEdit.setCallBack(mSearchCallBack);
            mStatusView = (StatusView) mRootView.findViewById(R.id.status_view);
            mTopBar = (TopBar) mRootView.findViewById(R.id.top_bar);
            mTopBar.setOnTopBarListener(this);
            mAdapter = new DailyRecordAdapter(getActivity());
            mAdapter.setLoadingMoreState(false);
            mListView = (XListView) mRootView.findViewById(R.id.list);
            mListView.setOnItemClickListener(this);
            mListView.setOnScrollListener(this);
            mListView.setXListViewListener(mListListener);
            mListView.setAdapter(mAdapter);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt each time the view is created, with the current activity as its context.
        mHttpCallBack = new DailyRecordCallBack(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared on pause, so onResume scrolls to the top only if the flag was set to
        // true while this fragment was paused.
        saveBoolean("daily_record_need_refresh", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean top = mSharedPreferences.getBoolean("daily_record_need_refresh", false);
        if (top) {
            mListView.setSelection(0);
        }
        // Every resume reloads the list and the unread count, whether or not the flag was set.
        refreshDate();
        getUnReadMessageCount();
    }

    public void refreshDate() {
        // The paging state is reset before getRefreshParam is read, so the refresh parameter is
        // built from the first-page state.
        mAdapter.resetPagerNumber();
        mAdapter.setLoadingMoreState(false);
        mAdapter.setUserId(getUserId());
        // Groups are reloaded without a retry prompt on failure; until they arrive, onLeftClick
        // offers a retry instead of the dialog.
        getGroups(false);
        String param = mAdapter.getRefreshParam();

        NuskinHttp.post(this, Url.listDailyRecrod(), param, new HttpCallBack(getContext()) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // On failure only pull-refresh is enabled again, so the user can retry.
                mListView.setPullRefreshEnable(true);
                return super.onError(errorMessage, type, e);
            }

            @Override
            public void onSuccess(String response) {

                DailyRecordResult result = JSON.parseObject(response, DailyRecordResult.class);
                int size = result.getDailyRecordCount();

                // Page count is rounded up in steps of ten: 25 records give (24)/10+1 = 3, 10 give
                // 1, and 0 give 1 because Java integer division truncates -1/10 to 0.
                mAdapter.setPagerNumber((size - 1) / 10 + 1);

                updateListStatus(result);
            }
        });
    }

    /** 获取用户id */
    public String getUserId() {
        // Falls back to an empty string when there is no application object or no logged-in user.
        String userId;
        NuskinApplication nuskinApplication = getNuskinApplication();
        if (nuskinApplication == null) {
            userId = "";
        } else {
            User user = nuskinApplication.getUser_2();
            userId = user == null ? "" : user.id;
        }

        return userId;
    }


    @Override
    public void onLeftClick(View v) {
        // The dialog is null while groups are loading or after their load failed, so the user is
        // asked whether to retry.
        if (mGroupSelectDialog == null) {
            retryGetGroups();
        } else {
            mGroupSelectDialog.show();
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(getActivity(), PostDailyRecordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position counts the XListView's own header views and the adapter's header row.
        // With one of each, position 1 is the adapter header and is ignored, and position 2 maps
        // to item 0.
        int header = mListView.getHeaderViewsCount();
        int adapterHeader = mAdapter.getAdapterHeaderCount();
        if (adapterHeader > 0 && position - header == 0) {
            // 点击的是列表头部
            return;
        }
        mDailyRecord = mAdapter.getItem(position - header - adapterHeader);
        // Flag 1 opens the daily-record detail, and any other flag opens the advisory detail,
        // which reads a separate praise field. Both use request code 20001, and the result is
        // handled in onActivityResult.
        if (mDailyRecord.flag == 1) {
            // 点击的是日常记录
            Intent intent = new Intent(getActivity(), DailyRecordDetailActivity.class);
            intent.putExtra("journalId", mDailyRecord.id);
            intent.putExtra("isPraise", mDailyRecord.isPraiseforBoolean());
            intent.putExtra("userId", mDailyRecord.userId);
            intent.putExtra("detail", JSON.toJSONString(mDailyRecord));
            startActivityForResult(intent, 20001);
        } else {
            Intent intent = new Intent(getActivity(), AdvisoryDetailActivity.class);
            intent.putExtra("journalId", mDailyRecord.id);
            intent.putExtra("title", mDailyRecord.content);
            intent.putExtra("date", mDailyRecord.getFormatDate());
            intent.putExtra("isPraise", mDailyRecord.isPraise2forBoolean());
            intent.putExtra("fav_count", mDailyRecord.praiseNum);
            intent.putExtra("imageUrl", mDailyRecord.newspic);
            startActivityForResult(intent, 20001);
        }
    }

    private void getDailyRecordList() {
        String param = mAdapter.getParam();
        NuskinHttp.post(this, Url.listDailyRecrod(), param, mHttpCallBack);
    }

    /** 获取班级列表 */
    private void getGroups(final boolean showRetry) {
        // The old dialog is dropped so that no stale group list is shown while the new request
        // runs.
        if (mGroupSelectDialog != null) {
            mGroupSelectDialog = null;
        }
        NuskinHttp.get(this, Url.getGroupList(), new HttpCallBack(getActivity()) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // Only a request started from the retry dialog prompts again on failure, so the
                // user can keep retrying.
                if (showRetry) {
                    retryGetGroups();
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                List<Group> groups = JSON.parseArray(response, Group.class);
                // The response can arrive after the fragment has been detached; the dialog is
                // built only while getActivity() still has an activity.
                if (isAdded()) {
                    mGroupSelectDialog = new GroupSelectDialog(getActivity(), groups);
                    mGroupSelectDialog.setCallBack(mGroupCallBack);
                }
            }
        });
    }

    /** 提示重试获取班级列表 */
    public void retryGetGroups() {
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose cancel
        // or retry; retry calls getGroups(true).
        BaseDialog dialog = new BaseDialog.Builder(getActivity())
                .setMessage(R.string.get_groups_error_retry)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getGroups(true);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any change of scroll state hides the search keyboard.
        mSearchEdit.hideInput();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private class DailyRecordCallBack extends HttpCallBack {

        public DailyRecordCallBack(Context context) {
            super(context);
        }

        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // Stops both indicators and hides the loading view. The loading-more flag keeps its
            // value, so the next load-more asks for the same page again.
            mListView.setPullRefreshEnable(true);
            mListView.stopLoadMore();
            mListView.stopRefresh();
            mStatusView.dismiss();
            return super.onError(errorMessage, type, e);
        }

        @Override
        public void onSuccess(String response) {
            DailyRecordResult result = JSON.parseObject(response, DailyRecordResult.class);
            updateListStatus(result);
        }
    }

    public void updateListStatus(DailyRecordResult result) {
        // Rows are appended when loading more and replace the list otherwise.
        if (mAdapter.isLoadingMoreState()) {
            mAdapter.plusData(result.list);
        } else {
            mAdapter.setData(result.list, true);
        }
        // The page advances after every successful response, so the next load-more asks for the
        // following page.
        mAdapter.plusPagerNumber();
        mStatusView.dismiss();
        mListView.setPullRefreshEnable(true);
        // Paging stops once the adapter holds at least the server count of records, header row
        // aside.
        if (mAdapter.getCount() - mAdapter.getAdapterHeaderCount() >= result.count) {
            mListView.setPullLoadEnable(false);
            mListView.setEnd();
        } else {
            mListView.setPullLoadEnable(true);
        }
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    public void setControlButton(ImageTextView button) {
        mControlButton = button;
    }

    public void getUnReadMessageCount() {

        // Posted with an empty body; failures are ignored silently.
        NuskinHttp.post(this, Url.getUnReadDailyRecordMessageCount(), "", new HttpCallBack(getActivity()) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                return true;
            }

            @Override
            public void onSuccess(String response) {
                DailyRecordCount count = JSON.parseObject(response, DailyRecordCount.class);
                // The adapter can still be null if the response arrives before onCreateView has
                // run.
                if (mAdapter != null) {
                    mAdapter.setMessageCount(count);
                }
                if (mControlButton != null) {
                    // Any positive unread count shows the marker on the external button, and zero
                    // hides it.
                    if (count.getCount() > 0) {
                        mControlButton.showPromt(true);
                    } else {
                        mControlButton.showPromt(false);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK when a row was clicked. The returned isPraise extra updates the
        // praise field that matches the record kind, and the current value is used when the extra
        // is missing.
        if (resultCode == Activity.RESULT_OK && mDailyRecord != null) {
            if (mDailyRecord.flag == 1) {
                boolean isFav = data.getBooleanExtra("isPraise", mDailyRecord.isPraiseforBoolean());
                mDailyRecord.isPraise = isFav ? 1 : 0;
            } else {
                boolean isFav = data.getBooleanExtra("isPraise", mDailyRecord.isPraise2forBoolean());
                mDailyRecord.isPraise2 = isFav ? 1 : 0;
            }

            // Redraws the list so the changed praise state is shown.
            mAdapter.notifyDataSetChanged();
        }
    }
}
