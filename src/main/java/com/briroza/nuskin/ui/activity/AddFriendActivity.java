/*
 * Screen for sending a friend request or accepting one, chosen by the activity_type extra. The
 * friend's id, picture, name and sex come from intent extras; groups are picked in
 * SelectGroupActivity, with the selection passed both ways as RangeResult JSON and shown through
 * the list adapter. Tapping apply builds a FriendParamMaker from the chosen groups and privacy
 * widget and posts it as JSON. It finishes on success; on error it dismisses the loading dialog
 * and re-enables the button.
 */
package com.briroza.nuskin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.exchanged.FriendParamMaker;
import com.briroza.nuskin.model.exchanged.RangeResult;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.ListSelectGroupAdapter;
import com.briroza.nuskin.ui.widget.PrivacyWidget;
import com.briroza.nuskin.ui.widget.TipEditText;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;

public class AddFriendActivity extends NuskinActivity implements View.OnClickListener {
    private static final String TAG = "AddFriendActivity";
    /**
     * Request code for SelectGroupActivity; onActivityResult checks only resultCode, not this
     * value.
     */
    public static final int REQUEST_CODE_SELECT_GROUP = 10;
    /**
     * Values of the activity_type extra; onCreate picks the button label by TYPE_ACCEPT, onClick
     * picks the request by TYPE_ADD.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_ACCEPT = 2;

    private int mType;
    private TextView mName;
    private ImageView mHeader;
    private Button mApplyButton;
    private PrivacyWidget mPrivacyList;
    private ListSelectGroupAdapter mGroupAdapter;

    private LoadingDialog mLoadingDialog;
    /**
     * Selected group ids; empty until a selection returns, then the same list instance held by
     * mRangeResult.
     */
    private ArrayList<String> mGroupIds = new ArrayList<>();
    private String mFriendUserId;

    /**
     * Last group selection, serialized and sent to SelectGroupActivity each time it is opened.
     */
    private RangeResult mRangeResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        Intent intent = getIntent();
        mFriendUserId = intent.getStringExtra("friendUserId");
        mType = intent.getIntExtra("activity_type", TYPE_ADD);

        // mApplyButton must already be bound by initViews here, or setText throws.
        if (mType == TYPE_ACCEPT) {
            mApplyButton.setText(R.string.accept_apply);
        } else {
            mApplyButton.setText(R.string.send_apply);
        }

        updateUIByIntent(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);

        TipEditText selectGroup = (TipEditText) findViewById(R.id.select_group);
        selectGroup.setOnClickListener(this);
        mName = (TextView) findViewById(R.id.name);
        mHeader = (ImageView) findViewById(R.id.header);
        mApplyButton = (Button) findViewById(R.id.apply);
        mApplyButton.setOnClickListener(this);

        mPrivacyList = (PrivacyWidget) findViewById(R.id.privacy_list);

        mGroupAdapter = new ListSelectGroupAdapter(this);
        ListView list = (ListView) findViewById(R.id.list_select_group);
        list.setAdapter(mGroupAdapter);
    }

    private void updateUIByIntent(Intent intent) {
        String header = intent.getStringExtra("headPic");
        GlideUtils.loadHeader(this, header, mHeader);

        String name = intent.getStringExtra("userName");
        mName.setText(name);

        // 1 = male
        int sex = intent.getIntExtra("sex", 1);
        Drawable drawable;
        // A missing extra defaults to 1; any other value shows the girl icon, drawn to the right
        // of the name.
        if (sex == 1) {
            drawable = getResources().getDrawable(R.drawable.icon_boy);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_girl);
        }
        mName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_group:
                // Created on first use so an empty selection is serialized the first time.
                if (mRangeResult == null) {
                    mRangeResult = new RangeResult();
                }

                Intent intent = new Intent(this, SelectGroupActivity.class);
                intent.putExtra("activity_result", JSON.toJSONString(mRangeResult));
                startActivityForResult(intent, REQUEST_CODE_SELECT_GROUP);
                break;
            case R.id.apply:
                // Unhooking the listener blocks repeat taps while a request is in flight; error
                // callbacks re-attach it, success finishes the activity.
                mApplyButton.setOnClickListener(null);
                // Any type other than TYPE_ADD goes down the accept path.
                if (mType == TYPE_ADD) {
                    applyFriend();
                } else {
                    acceptFriend();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the getParam body to Url.addFriend with a loading dialog shown until a callback
     * arrives.
     */
    private void applyFriend() {
        String param = getParam();
        mLoadingDialog = LoadingDialog.show(this);
        NuskinHttp.post(this,
                Url.addFriend(),
                param,
                new HttpCallBack(this) {
                    @Override
                    public boolean onError(String errorMsg, int errorCode, Exception e) {
                        LoadingDialog.dismiss(mLoadingDialog);
                        // The fallback dialog appears only when super.onError returns false.
                        if (!super.onError(errorMsg, errorCode, e)) {
                            dialog(R.string.apply_friend_fail);
                        }

                        mApplyButton.setOnClickListener(AddFriendActivity.this);
                        return true;
                    }

                    @Override
                    public void onSuccess(String s) {
                        LoadingDialog.dismiss(mLoadingDialog);
                        finish();
                    }
                });
    }

    /**
     * Same flow as applyFriend but against Url.acceptOrRejectFriend, with its own failure message.
     */
    private void acceptFriend() {
        String param = getParam();
        mLoadingDialog = LoadingDialog.show(this);
        NuskinHttp.post(this,
                Url.acceptOrRejectFriend(),
                param,
                new HttpCallBack(this) {
                    @Override
                    public boolean onError(String errorMsg, int errorCode, Exception e) {
                        LoadingDialog.dismiss(mLoadingDialog);
                        if (!super.onError(errorMsg, errorCode, e)) {
                            dialog(R.string.add_friend_fail);
                        }

                        mApplyButton.setOnClickListener(AddFriendActivity.this);
                        return true;
                    }

                    @Override
                    public void onSuccess(String s) {
                        LoadingDialog.dismiss(mLoadingDialog);
                        finish();
                    }
                });
    }

    /**
     * Joins mGroupIds with commas, e.g. [3, 8, 12] gives "3,8,12" and an empty list gives "", then
     * serializes a FriendParamMaker with state fixed at 1 and the privacy widget's entries.
     */
    private String getParam() {
        String groupIds = "";
        for (int i = 0; i < mGroupIds.size(); i++) {
            if (i == 0) {
                groupIds = mGroupIds.get(i);
                continue;
            }

            groupIds = Utils.plusString(groupIds, ",", mGroupIds.get(i));
        }

        FriendParamMaker maker = new FriendParamMaker();
        maker.state = 1;
        maker.friendUserId = mFriendUserId;
        maker.groupIds = groupIds;
        maker.lstPrivacyVO = mPrivacyList.getPrivacies();
        return JSON.toJSONString(maker);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick keeps the previous selection untouched.
        if (resultCode != Activity.RESULT_OK) {
            Log.i(TAG, "resultCode is not ok");
            return;
        }

        String result = data.getStringExtra("activity_result");
        Log.i(TAG, Utils.plusString(" onActivityResult result = ", result));
        // A null parse result falls back to an empty RangeResult so the getters below yield empty
        // lists rather than null.
        mRangeResult = JSON.parseObject(result, RangeResult.class);
        if (mRangeResult == null) {
            mRangeResult = new RangeResult();
        }
        // mGroupIds now shares the RangeResult list, so the next getParam sends the new ids.
        mGroupIds = mRangeResult.getGroupids();
        mGroupAdapter.setData(mRangeResult.getGroups());
    }
}
