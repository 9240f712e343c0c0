/*
 * Lets the user write a daily record with optional photos and a sharing range, then posts it.
 * Tapping the top bar's right button checks that there is text or at least one photo, shows a
 * loading dialog and detaches the top bar listener. Photos are uploaded first through
 * UploadMultiImages, and the record is posted only when all of them succeed. The sharing range
 * comes back from SelectShareRangeActivity as JSON and is kept in mRangeResult: when its range is
 * 2 the selected groups are listed and their ids sent, and any other range sends an empty id list.
 * On success a preference flag is set and a success dialog is shown.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.MultiImage;
import com.briroza.nuskin.model.exchanged.PostDailyRecordParamMaker;
import com.briroza.nuskin.model.exchanged.RangeResult;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.AddPhotoAdapter;
import com.briroza.nuskin.ui.adapter.ListSelectGroupAdapter;
import com.briroza.nuskin.ui.widget.TipEditText;
import com.briroza.nuskin.util.MultipleSelectPhotoUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.upload.UploadMultiImages;

import java.util.ArrayList;
import java.util.List;

public class PostDailyRecordActivity extends NuskinActivity implements View.OnClickListener {
    private static final String TAG = PostDailyRecordActivity.class.getSimpleName();
    /**
     * Request code for SelectShareRangeActivity; codes 1 and 2 are handled by the photo selection
     * utility.
     */
    private static final int REQUEST_CODE_RANGE = 10;
    private MultipleSelectPhotoUtils mSelectPhotoUtils;
    private AddPhotoAdapter mAdapter;
    private TopBar mTopBar;
    private EditText mInputContent;
    private UploadMultiImages mUploadImages;
    private LoadingDialog mLoadingDialog;
    private TipEditText mShareRange;
    /**
     * Null until a range is picked or the post is built; each place that reads it first replaces
     * null with a fresh RangeResult.
     */
    private RangeResult mRangeResult;
    private ListSelectGroupAdapter mGroupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_daily_record);
        mSelectPhotoUtils = new MultipleSelectPhotoUtils(this);
        // mAdapter is created in initViews, so that method must have run by now; the adapter gets
        // the same utility whose onActivityResult handles request codes 1 and 2.
        mAdapter.setSelectPhotoUtil(mSelectPhotoUtils);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        mInputContent = (EditText) findViewById(R.id.content);
        mAdapter = new AddPhotoAdapter(this);
        GridView photos = (GridView) findViewById(R.id.photos);
        photos.setAdapter(mAdapter);
        mShareRange = (TipEditText) findViewById(R.id.select_group);
        mShareRange.setInputText(R.string.public_range);
        mShareRange.setOnClickListener(this);

        mUploadImages = new UploadMultiImages(this);
        // mUploadListener is declared further down but is initialised with the instance, so it is
        // already set when initViews runs.
        mUploadImages.setOnUploadListener(mUploadListener);

        mGroupAdapter = new ListSelectGroupAdapter(this);
        ListView list = (ListView) findViewById(R.id.list_select_group);
        list.setAdapter(mGroupAdapter);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        List<String> images = mAdapter.getImages();
        if (!checkParams(images)) {
            Log.i(TAG, " param is not Effective");
            return;
        }
        // Removing the listener blocks a second submit while the upload or post is in flight; each
        // failure path attaches it again.
        mTopBar.setOnTopBarListener(null);
        mLoadingDialog = LoadingDialog.show(this);
        // Without photos the record is posted at once; with photos the upload listener decides
        // whether to post.
        if (images != null && images.size() != 0) {
            uploadPhotos(images);
        } else {
            postDailyRecord();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            Log.i(TAG, "result code is error");
        } else {
            switch (requestCode) {
                case 1: // 照相
                case 2: // 从相册中选择
                    mSelectPhotoUtils.onActivityResult(requestCode, resultCode, data);
                    break;
                case REQUEST_CODE_RANGE:
                    // The range screen returns its choice as a JSON string under activity_result,
                    // the same key used to pass the current choice to it.
                    String result = data.getStringExtra("activity_result");
                    Log.i(TAG, Utils.plusString(" onActivityResult result = ", result));
                    mRangeResult = JSON.parseObject(result, RangeResult.class);
                    // A null parse result is replaced by a default RangeResult, so the label and
                    // list updates below still run.
                    if (mRangeResult == null) {
                        mRangeResult = new RangeResult();
                    }
                    mShareRange.setInputText(mRangeResult.rangeName);
                    // Only range 2 keeps a group list; any other range empties it.
                    if (mRangeResult.range == 2) {
                        mGroupAdapter.setData(mRangeResult.getGroups());
                    } else {
                        mGroupAdapter.clear();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_group:
                if (mRangeResult == null) {
                    mRangeResult = new RangeResult();
                }
                Intent intent = new Intent(this, SelectShareRangeActivity.class);
                // The current choice is sent as JSON so the range screen can start from it.
                intent.putExtra("activity_result", JSON.toJSONString(mRangeResult));
                startActivityForResult(intent, REQUEST_CODE_RANGE);
                break;
        }
    }

    private void postDailyRecord() {
        String param = getParam();
        // Uses the overload that takes a tag and a 30000 ms timeout.
        NuskinHttp.post("NuskinHttp", this, Url.postDailyRecrod(), param, 30000L, new HttpCallBack(this) {

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(mLoadingDialog);
                // Sets the daily_record_need_refresh preference so any reader of that key knows
                // the record list is stale.
                saveBoolean("daily_record_need_refresh", true); //标记刷新
                dialog(R.string.post_daily_record_success, true);
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                LoadingDialog.dismiss(mLoadingDialog);
                // Attaching the top bar listener again lets the user resubmit after a failure.
                mTopBar.setOnTopBarListener(PostDailyRecordActivity.this);
                return super.onError(errorMessage, type, e);
            }
        });
    }

    private boolean checkParams(List<String> photos) {
        boolean result = true;
        String content = mInputContent.getText().toString().trim();
        boolean hasPhoto = photos != null && photos.size() > 0;
        // Text is trimmed first, so whitespace-only content with no photos is rejected; either
        // some text or one photo is enough.
        if (TextUtils.isEmpty(content) && !hasPhoto) {
            dialog(R.string.please_input_content);
            result = false;
        }
        return result;
    }

    private String getParam() {
        if (mRangeResult == null) {
            mRangeResult = new RangeResult();
        }
        PostDailyRecordParamMaker maker = new PostDailyRecordParamMaker();
        maker.content = mInputContent.getText().toString().trim();
        maker.pics = mAdapter.getResult();
        maker.range = mRangeResult.getRange();
        // Group ids are sent only for range 2; other ranges send an empty list rather than null.
        if (maker.range == 2) {
            maker.groupIds = mRangeResult.getGroupids();
        } else {
            maker.groupIds = new ArrayList<>();
        }
        return JSON.toJSONString(maker);
    }

    private void uploadPhotos(List<String> images) {
        mUploadImages.execute(images);
    }

    private UploadMultiImages.OnUploadListener mUploadListener = new UploadMultiImages.OnUploadListener() {

        @Override
        public void onComplete(MultiImage result) {
            // The post goes out only when every image uploaded; a partial success does not post.
            if (result.allSuccess()) {
                postDailyRecord();
            } else {
                LoadingDialog.dismiss(mLoadingDialog);
                mTopBar.setOnTopBarListener(PostDailyRecordActivity.this);
                // Only the failed paths are offered for retry, and the retry reports back to this
                // same listener, so it posts once its uploads all succeed.
                retry(result.fail);
            }
        }
    };

    public void retry(final List<String> failImages) {
        // The dialog is not cancelable, so the user must pick cancel or yes; cancel leaves the top
        // bar attached for a new submit.
        BaseDialog dialog = new BaseDialog.Builder(this).setMessage(R.string.upload_photos_fail_retry)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new loading dialog is shown, which onComplete dismisses if the retry
                        // fails again.
                        mLoadingDialog = LoadingDialog.show(PostDailyRecordActivity.this);
                        uploadPhotos(failImages);

                    }
                }).setCancelable(false).create();
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
    }
}
