/*
 * Shows a friend's profile header and four record rows (diary, fat ratio, sport, meals) that open
 * that friend's records in other screens. onCreate fills the header from Intent extras and then
 * fetches the friend from the server. The reply refreshes the header and, for each privacy entry,
 * either shows an arrow and makes the row open its screen or shows a privacy icon and removes its
 * listener. This class sets row listeners only from that reply. The top bar's right action and the
 * rows pass the cached id, name, picture and sex on.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Friend;
import com.briroza.nuskin.model.Privacy;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.TipEditText;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

public class FriendCircleHomeActivity extends NuskinActivity implements View.OnClickListener {
    private ImageView mHeader;
    private TextView mName;
    private TipEditText mDailyRecord;
    private TipEditText mFatRatio;
    private TipEditText mSport;
    private TipEditText mEating;
    private static final String TAG = "FriendCircleHome";
    /**
     * Header values come first from the Intent and are then overwritten by the server reply; they
     * are forwarded to PrivacyActivity and the diary screen.
     */
    public String mHeaderPic;
    public String mNameString;
    /**
     * Set only from the Intent and never replaced by the reply; every request and forwarded screen
     * uses it.
     */
    public String mFriendId;
    
    /**
     * 1 selects the boy icon and any other value the girl icon; defaults to 1 when the extra is
     * missing.
     */
    public int mSex;
    /**
     * Shown when the fetch starts and dismissed in both callbacks.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_circle_home);
        updateUIByIntent();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mName = (TextView) findViewById(R.id.name);
        mHeader = (ImageView) findViewById(R.id.header);
        mDailyRecord = (TipEditText) findViewById(R.id.view_diary);
        mFatRatio = (TipEditText) findViewById(R.id.view_fatrate);
        mSport = (TipEditText) findViewById(R.id.view_sport);
        mEating = (TipEditText) findViewById(R.id.view_meal);
    }

    /**
     * Forwards the current cached values, so after a successful fetch PrivacyActivity gets the
     * server's name, picture and sex.
     */
    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra("headPic", mHeaderPic);
        intent.putExtra("userName", mNameString);
        intent.putExtra("sex", mSex);
        intent.putExtra("friendUserId", mFriendId);
        startActivity(intent);
    }
    /**
     * Without an Intent nothing is filled in and no fetch is made, since getFriendInfo is called
     * only inside this branch.
     */
    private void updateUIByIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mHeaderPic = intent.getStringExtra("headPic");
            mNameString = intent.getStringExtra("userName");
            mSex = intent.getIntExtra("sex", 1);
            mFriendId =intent.getStringExtra("friendUserId");
            GlideUtils.loadHeader(this, mHeaderPic, mHeader);
            mName.setText(mNameString);
            Drawable drawable;
            if (mSex == 1) {
                drawable = getResources().getDrawable(R.drawable.icon_boy);
            } else {
                drawable = getResources().getDrawable(R.drawable.icon_girl);
            }
            mName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

            getFriendInfo();
        }
    }

    /**
     * Returns early when the activity is finishing, because the reply can arrive after the user
     * has left. Updates the cached fields used when forwarding, but not mFriendId.
     */
    private void updateUIByHttp(Friend friend) {
        if (isFinishing()) {
            Log.i(TAG, "updateUIByHttp: activity is finishing ... just return");
            return;
        }
        mHeaderPic = friend.headPic;
        mNameString = friend.userName;
        mSex = friend.getSex();
        GlideUtils.loadHeader(this, friend.headPic, mHeader);
        mName.setText(friend.userName);
        Drawable drawable;
        if (friend.getSex() == 1) {
            drawable = getResources().getDrawable(R.drawable.icon_boy);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_girl);
        }
        mName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Reached only for rows that the fetch reply enabled; each row forwards the friend id plus
     * whatever extras its target screen reads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_diary:
                Intent intent = new Intent(this, CateListDailyRecordActivity.class);
                intent.putExtra("headPic", mHeaderPic);
                intent.putExtra("userName", mNameString);
                intent.putExtra("sex", mSex);
                intent.putExtra("friendUserId", mFriendId);
                intent.putExtra("activity_type", 2);
                startActivity(intent);
                break;
            case R.id.view_fatrate:
                intent = new Intent(this, FriendFatRecordActivity.class);
                intent.putExtra("friendUserId", mFriendId);
                startActivity(intent);
                break;
            case R.id.view_sport:
                intent = new Intent(this, SportRecordActivity.class);
                intent.putExtra("activity_type", 11);
                intent.putExtra("friendUserId", mFriendId);
                intent.putExtra("userName", mNameString);
                startActivity(intent);
                break;
            case R.id.view_meal:
                intent = new Intent(this, MyFoodRecordActivity.class);
                intent.putExtra("friendUserId", mFriendId);
                intent.putExtra("activity_type", 2);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
    /**
     * Sends the friend id in the URL query with an empty body; the loading dialog stays up until
     * one of the callbacks runs.
     */
    private void getFriendInfo() {
        String url = Utils.plusString(Url.getFriendInfo(), "?friendUserId=", mFriendId);
        mLoadingDialog = LoadingDialog.show(this);
        NuskinHttp.post(this, url, "", new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                LoadingDialog.dismiss(mLoadingDialog);
                // After closing the dialog, the default error handling decides what the user sees.
                return super.onError(errorMessage, type, e);
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(mLoadingDialog);
                // The header is refreshed before the privacy loop; the loop still runs when
                // updateUIByHttp returned early for a finishing activity.
                Friend friend = JSON.parseObject(response, Friend.class);
                updateUIByHttp(friend);
                // Types 0 to 3 map to diary, fat ratio, sport and meals; a value of 1 enables the
                // row and any other value disables it. Unknown types are ignored, a row with no
                // entry keeps its state, and for a repeated type the last entry wins.
                for (Privacy privacy: friend.lstPrivacyVo) {
                    switch ( privacy.privacyType ) {
                        case 0: // 日志
                            if (privacy.privacyValue == 1) {
                                mDailyRecord.setArrowImage(R.drawable.arrow_right);
                                mDailyRecord.setOnClickListener(FriendCircleHomeActivity.this);
                            } else {
                                mDailyRecord.setArrowImage(R.drawable.ic_privacy);
                                mDailyRecord.setOnClickListener(null);
                            }
                            break;
                        case 1: // 肥胖率
                            if (privacy.privacyValue == 1) {
                                mFatRatio.setArrowImage(R.drawable.arrow_right);
                                mFatRatio.setOnClickListener(FriendCircleHomeActivity.this);
                            } else {
                                mFatRatio.setArrowImage(R.drawable.ic_privacy);
                                mFatRatio.setOnClickListener(null);
                            }
                            break;
                        case 2: // 运动
                            if (privacy.privacyValue == 1) {
                                mSport.setArrowImage(R.drawable.arrow_right);
                                mSport.setOnClickListener(FriendCircleHomeActivity.this);
                            } else {
                                mSport.setArrowImage(R.drawable.ic_privacy);
                                mSport.setOnClickListener(null);
                            }
                            break;
                        case 3: // 饮食
                            if (privacy.privacyValue == 1) {
                                mEating.setArrowImage(R.drawable.arrow_right);
                                mEating.setOnClickListener(FriendCircleHomeActivity.this);
                            } else {
                                mEating.setArrowImage(R.drawable.ic_privacy);
                                mEating.setOnClickListener(null);
                            }
                            break;
                        default:
                            break;

                    }
                }
            }
        });
    }
}
