/*
 * Shows one daily record with its paged comments. The user can like or unlike it, comment or
 * reply, delete their own comments, share, report, and delete the record if they wrote it.
 * onCreate uses both the intent extras read in initNecessaryData and the views bound in initViews,
 * then calls getDetail. getDetail loads the record into the adapter, and onLoadMore appends
 * further comment pages through the adapter's own request body. Most server calls answer
 * ERROR_DELETED by passing the message to dialog with the true flag and hand other errors to
 * HttpCallBack. Pressing back returns the local like state to the caller as "isPraise".
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.ImageTextView;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.ShareManager;
import com.briroza.nuskin.model.Comment;
import com.briroza.nuskin.model.CommentMaker;
import com.briroza.nuskin.model.DailyRecord;
import com.briroza.nuskin.model.DailyRecordDetailMaker;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.DailyRecordDetailAdapter;
import com.briroza.nuskin.ui.widget.CommentEdit;
import com.briroza.nuskin.ui.widget.dialog.ReportDialog;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRecordDetailActivity extends NuskinActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = DailyRecordDetailActivity.class.getSimpleName();

    /**
     * Intent extra. When it is true, the comment input opens right after onCreate requests the
     * detail.
     */
    public static final String KEY_COMMENT = "key_comment";
    /**
     * Intent extra that is passed on to the adapter. It defaults to true when absent.
     */
    public static final String KEY_HEADER_CLICKABLE = "key_header_clickable";

    private TopBar mTopBar;
    private XListView mListView;
    private ImageTextView mFavView;//喜欢
    private CommentEdit mInputComment;

    private DailyRecordDetailAdapter mAdapter;

    //日志ID
    private String mDailyRecordId;
    //作者用户id
    private String mAuthId;
    //当前用户id
    private String mUserId;
    //是否收藏
    private boolean isFav;
    //是否头部可以点击
    private boolean isHeaderClickable;
    //是否点击评论直接弹出输入框
    private boolean isComment;

    /**
     * Image used for sharing, taken from the first medium image in the detail response. It stays
     * null until getDetail succeeds.
     */
    private String mShareImage;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_record_detail);
        ShareManager.initPlatformDevInfo(this);
        // At this point isFav holds the intent's "isPraise" value. A successful getDetail later
        // overwrites the selected state with the server's value.
        mFavView.setSelected(isFav);
        mAdapter.setParamKey(mDailyRecordId);
        // The current user's id is compared with the record author here and with comment authors
        // in onItemClick to decide which delete options appear.
        mUserId = getNuskinApplication().getUser_2().id;
        // Only the author sees the top bar's right button, which opens the delete confirmation in
        // onRightClick. TextUtils.equals also treats two nulls as equal.
        boolean isMy = TextUtils.equals(mUserId, mAuthId);
        mTopBar.setRightVisibility(isMy ? View.VISIBLE : View.GONE);
        mAdapter.isMyDailyRecord(isMy);
        mAdapter.isHeaderClickable(isHeaderClickable);
        getDetail();
        if (isComment) {
            showCommentInput();
        }
    }

    @Override
    protected void initNecessaryData() {
        super.initNecessaryData();
        Intent intent = getIntent();
        mDailyRecordId = intent.getStringExtra("journalId");
        mAuthId = intent.getStringExtra("userId");
        isFav = intent.getBooleanExtra("isPraise", false);
        isComment = intent.getBooleanExtra(KEY_COMMENT, false);
        // onCreate reads these fields right after setContentView, so they must be set before its
        // body runs.
        isHeaderClickable = intent.getBooleanExtra(KEY_HEADER_CLICKABLE, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        // The adapter is created here. onCreate then gives it the record id and the ownership and
        // header flags.
        mAdapter = new DailyRecordDetailAdapter(this);
        mListView = (XListView) findViewById(R.id.list);
        mListView.setOnScrollListener(mScrollListener);
        mListView.setXListViewListener(mListListener);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mInputComment = (CommentEdit) findViewById(R.id.input_comment);
        mInputComment.setCallBack(mCommentCallBack);
        mFavView = (ImageTextView) findViewById(R.id.fav);
        mFavView.setOnClickListener(this);
        ImageTextView comment = (ImageTextView) findViewById(R.id.comment);
        comment.setOnClickListener(this);
        ImageTextView share = (ImageTextView) findViewById(R.id.share);
        share.setOnClickListener(this);
        View report = findViewById(R.id.report);
        report.setOnClickListener(this);
    }

    private AbsListView.OnScrollListener mScrollListener = new XListView.OnXScrollListener() {

        @Override
        public void onXScrolling(View view) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change in scroll state hides an open comment input, so a reply box closes as
            // soon as the user scrolls.
            if (mInputComment.isVisible()) {
                mInputComment.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private CommentEdit.CallBack mCommentCallBack = new CommentEdit.CallBack() {
        @Override
        public void onSend(String content) {
            // Sending goes through comment(), which reads the type and reply id already set on the
            // input.
            comment(content);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Maximum number of characters of record text kept in the share message before the ellipsis
     * string is appended.
     */
    public static final int MAX_LENGTH = 20;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int header = mListView.getHeaderViewsCount();
        // Converts the list position to a comment index by removing the header views and one more
        // row. For example, with one header, position 2 becomes index 0, and positions 0 and 1 are
        // only logged.
        int _position = position - header - 1;
        if (_position < 0) {
            Log.i(TAG, "positon error ");
        } else if (mInputComment.isVisible()) {
            Log.i(TAG, "mInputComment already visiable ,just return");
        } else {
            Comment comment = mAdapter.getItem(_position);
            //自己的评论删除菜单
            if (TextUtils.equals(comment.uerId, mUserId)) {
                showDeleteCommentDialog(comment);
            } else {
                String hint = getString(R.string.reply_comment, comment.username);
                mInputComment.clear();
                mInputComment.setHint(hint);
                // Type 1 together with the tapped comment's id marks the next send as a reply.
                // showCommentInput uses type 0 and an empty id for a top-level comment.
                mInputComment.setType(1);
                mInputComment.setReplyCommentId(comment.id);
                mInputComment.setVisibility(View.VISIBLE);
            }
        }
    }

    private XListView.IXListViewListener mListListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh reloads from the first page. getDetail resets the page counter again
            // before sending its request.
            mAdapter.setLoadingMoreState(false);
            mAdapter.resetPagerNumber();
            getDetail();
        }

        @Override
        public void onLoadMore() {
            mAdapter.setLoadingMoreState(true);
            // The adapter builds the request body. It was given the record id through setParamKey
            // in onCreate.
            String param = mAdapter.getParam();
            NuskinHttp.post(DailyRecordDetailActivity.this, Url.getDailyRecordComments(), param, new HttpCallBack(DailyRecordDetailActivity.this) {
                @Override
                public boolean onError(String errorMessage, int type, Exception e) {
                    boolean isHandleError = true;
                    if (type == ERROR_DELETED) {
                        dialog(errorMessage, true);
                    } else {
                        isHandleError = super.onError(errorMessage, type, e);
                    }
                    return isHandleError;
                }

                @Override
                public void onSuccess(String response) {
                    final CommentMaker maker = JSON.parseObject(response, CommentMaker.class);
                    // The page counter advances only after a successful page, before the new
                    // comments are appended.
                    mAdapter.plusPagerNumber();
                    mAdapter.plusData(maker.list);
                    // The server's lastPage flag decides whether pulling up can request another
                    // page.
                    if (maker.lastPage) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                }
            });
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav:
                // The listener is removed so repeated taps cannot start overlapping requests. Each
                // like and unlike callback sets it back, on success and on error.
                mFavView.setOnClickListener(null);
                // The view's selected state, not isFav, decides whether this tap likes or unlikes.
                boolean isfav = mFavView.isSelected();
                if (isfav) { //取消喜欢
                    cancelFavDailyRecord();
                } else { //喜欢
                    favDailyRecord();
                }
                break;
            case R.id.comment:
                showCommentInput();
                break;
            case R.id.share:
                User user = getNuskinApplication().getUser_2();
                ShareManager share = ShareManager.getInstance(this);
                // The tip toast appears only when an image is available to share.
                if (!TextUtils.isEmpty(mShareImage)) {
                    toast(R.string.tip_share_picture);
                }
                // Shares the current user's id, the record id, the trimmed text from
                // getShareContent and the image, which may still be null.
                share.shareDailyRecord(this, user.id, mDailyRecordId, getShareContent(), mShareImage);
                break;
            case R.id.report://举报
                ReportDialog dialog = new ReportDialog(this, mDailyRecordId);
                dialog.show();
                break;
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Deletion happens only after the user confirms. The cancel button has no listener.
        BaseDialog dialog = new BaseDialog.Builder(this)
                .setMessage(R.string.delete_daily_record_ensure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void getDetail() {
        JSONObject json = new JSONObject();
        try {
            json.put("journalId", mDailyRecordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Resetting before the request makes the detail response count as the first page, which
        // onSuccess then advances.
        mAdapter.resetPagerNumber();
        NuskinHttp.post(this, Url.getDailyRecordDetail(), json.toString(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean isHandleError = true;
                // Stops both list indicators so that a failed refresh or load does not leave them
                // spinning.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (type == ERROR_DELETED) {
                    dialog(errorMessage, true);
                } else {
                    isHandleError = super.onError(errorMessage, type, e);
                }
                return isHandleError;
            }

            @Override
            public void onSuccess(String response) {

                final DailyRecordDetailMaker maker = JSON.parseObject(response, DailyRecordDetailMaker.class);
                mAdapter.plusPagerNumber();
                mAdapter.setDailyRecordDetailMaker(maker);
                // The shown like state is taken from the server on every detail load. isFav is not
                // updated here.
                mFavView.setSelected(maker.jornal.isPraiseforBoolean());
                mListView.stopRefresh();
                mListView.stopLoadMore();
                DailyRecordDetailActivity.this.mShareImage = maker.getFirstMediumImags();
                // As with a comment page, the detail response decides whether load-more stays
                // enabled.
                if (maker.isLastPage()) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
            }
        });
    }

    private String getShareContent() {
        DailyRecord dailyRecord = mAdapter.getDailyRecord();
        String content = dailyRecord.content;
        if (!TextUtils.isEmpty(content)) {
            // With MAX_LENGTH 20, a 25-character text keeps its first 20 characters followed by
            // the ellipsis string. A text of 20 characters or fewer is kept whole.
            if (content.length() > MAX_LENGTH) {
                content = content.substring(0, MAX_LENGTH) + getString(R.string.str_share_dots);
            }
        } else { //若是没有文本内容，就用用户名加默认文案
            // Falls back to the current user's name, not the author's, followed by the default
            // share text.
            User user = getNuskinApplication().getUser_2();
            content = user.username + getString(R.string.str_share_daily_record_content);
        }
        // The result comes from Utils.plusString, given the first unit string, the app name, the
        // second unit string and the content, in that order.
        return Utils.plusString(getString(R.string.str_share_unit1), getAppName(), getString(R.string.str_share_unit2), content);
    }

    private void showCommentInput() {
        // Clears any reply state left from an earlier item tap, so the next send posts a top-level
        // comment.
        mInputComment.setHint("");
        mInputComment.setType(0);
        mInputComment.setReplyCommentId("");
        mInputComment.setVisibility(View.VISIBLE);
    }

    private void comment(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("journalId", mDailyRecordId);
            // type and commentId come from the input: 0 with an empty id for a new comment, or 1
            // with the target comment's id for a reply.
            json.put("type", mInputComment.getType());
            json.put("commentId", mInputComment.getReplyCommentId());
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NuskinHttp.post(this, Url.commentDailyRecord(), json.toString(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean isHandleError = true;
                if (type == ERROR_DELETED) {
                    dialog(errorMessage, true);
                } else {
                    isHandleError = super.onError(errorMessage, type, e);
                }
                return isHandleError;
            }

            @Override
            public void onSuccess(String response) {
                // After a comment is posted, the input is hidden and cleared, and the whole detail
                // is reloaded from the first page so the new comment shows.
                mInputComment.setVisibility(View.GONE);
                mInputComment.clear();
                getDetail();
            }

        });
    }

    public void showDeleteCommentDialog(final Comment comment) {
        // Shown from the bottom with stacked buttons. Only the delete button triggers an action.
        BaseDialog dialog = new BaseDialog.Builder(this, R.style.Dialog_VerticalButton)
                .isShowFromBottom(true)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete_comment, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(comment);
                    }
                })
                .create();
        dialog.show();
    }

    public void deleteComment(final Comment comment) {
        // The comment id goes in the query string, and the request body is empty.
        String url = Utils.plusString(Url.deleteComment(), "?commentId=", comment.id);
        NuskinHttp.post(this, url, "", new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean isHandleError = true;
                if (type == ERROR_DELETED) {
                    dialog(errorMessage, true);
                } else {
                    isHandleError = super.onError(errorMessage, type, e);
                }
                return isHandleError;
            }

            @Override
            public void onSuccess(String response) {
                // On success the comment is removed from the adapter locally instead of reloading
                // the list.
                mAdapter.removeComment(comment);
            }
        });
    }


    public void delete() {
        JSONObject json = new JSONObject();
        try {
            json.put("journalId", mDailyRecordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NuskinHttp.post(DailyRecordDetailActivity.this, Url.deleteDailyRecord(), json.toString(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // The failure dialog appears only when the base callback did not handle the error.
                // Returning true marks the error as handled either way.
                if (!super.onError(errorMessage, type, e)) {
                    dialog(R.string.delete_daily_record_fail);
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                // The success message goes through dialog with the true flag, the same call used
                // for the deleted-record case.
                dialog(R.string.delete_daily_record_success, true);
            }
        });
    }

    /**
     * Both like and unlike send a body holding only the record id.
     */
    private String getFavParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("journalId", mDailyRecordId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 喜欢手帐
     */
    public void favDailyRecord() {
        NuskinHttp.post(this, Url.favDailyRecord(), getFavParam(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean isHandleError = true;
                // The click listener is restored on failure so the user can tap again.
                DailyRecordDetailActivity.this.mFavView.setOnClickListener(DailyRecordDetailActivity.this);
                if (type == ERROR_DELETED) {
                    dialog(errorMessage, true);
                } else {
                    isHandleError = super.onError(errorMessage, type, e);
                }
                return isHandleError;
            }

            @Override
            public void onSuccess(String response) {
                // Reloads the detail, whose response resets the selected state from the server.
                // isFav is flipped locally so the back result reflects the change.
                getDetail();
                isFav = !isFav;
                mFavView.setSelected(isFav);
                mFavView.setOnClickListener(DailyRecordDetailActivity.this);
            }
        });

    }

    /**
     * 取消对手帐的喜欢
     */
    public void cancelFavDailyRecord() {
        NuskinHttp.post(this, Url.cancelFavDailyRecord(), getFavParam(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                boolean isHandleError = true;
                mFavView.setOnClickListener(DailyRecordDetailActivity.this);
                if (type == ERROR_DELETED) {
                    dialog(errorMessage, true);
                } else {
                    isHandleError = super.onError(errorMessage, type, e);
                }
                return isHandleError;
            }

            @Override
            public void onSuccess(String response) {
                getDetail();
                isFav = !isFav;
                mFavView.setSelected(isFav);
                mFavView.setOnClickListener(DailyRecordDetailActivity.this);
            }
        });

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives the local isFav value, which changes only when a like or unlike
        // request succeeds.
        intent.putExtra("isPraise", isFav);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Fetches report categories once and caches the raw response under "key_report_cate_cache". A
     * non-empty cache skips the request, and failures go to the default HttpCallBack handling.
     */
    private void getReportCate() {
        String cache = mSharedPreferences.getString("key_report_cate_cache", null);
        if ( ! TextUtils.isEmpty(cache)) {
            Log.i(TAG, "getReportCate: already have cache not need reget");
        } else {
            NuskinHttp.get(this, Url.getReportCate(), new HttpCallBack(this) {
                @Override
                public void onSuccess(String response) {
                    saveString("key_report_cate_cache", response);
                }
            });
        }
    }
}
