/*
 * Main screen with four tabs in a BottomBar: home, record, friends circle and mine. A tab change
 * arrives through mSelectedChangedListener, and selectFragment swaps the fragment shown in
 * R.id.content. The home, friends circle and mine fragments are built once in onCreate and reused
 * on every switch. The record fragment is built anew on each visit. The chosen tab id is also
 * driven from the "activity_type" intent extra and from saved instance state, and the back button
 * must be pressed twice within two seconds to leave.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import cn.sharesdk.framework.ShareSDK;

import com.briroza.common.widget.BottomBar;
import com.briroza.common.widget.ImageTextView;
import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.AdvisoryManager;
import com.briroza.nuskin.manager.ShareManager;
import com.briroza.nuskin.manager.WristbandManager;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.fragment.FriendsCircleFragment;
import com.briroza.nuskin.ui.fragment.HomeFragment;
import com.briroza.nuskin.ui.fragment.MineFragment;
import com.briroza.nuskin.ui.fragment.RecordFragment;

/**
 * 主要功能: 主页 - 展示主页、记录、好友圈、个人中心
 */
public class MainActivity extends NuskinActivity {

    private static final String TAG = "MainActivity";

    // Constants
    public static final String KEY_SHOW_GUIDE = "show_new_guide";
    /**
     * Home tab's view id, used as the default when an incoming intent has no "activity_type"
     * extra.
     */
    public static final int TYPE_HOME = R.id.home;


    // Views
    private BottomBar mBottomBar;
    private ImageTextView mMineBottom;
    private ImageTextView mFriendBottom;

    // Local Data
    private long mLastTime;
    /**
     * These three fragments are kept for the activity's life, so their data and state survive tab
     * switches.
     */
    private HomeFragment mHomeFragment;
    private MineFragment mMineFragment;
    private FriendsCircleFragment mFriendsCircleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ShareManager.initPlatformDevInfo(this);
        AdvisoryManager.getInstance(this);
        mHomeFragment = new HomeFragment();
        mFriendsCircleFragment = new FriendsCircleFragment();
        // mFriendBottom and mMineBottom are read here, so they must already be set from initViews
        // by this point.
        mFriendsCircleFragment.setControlButton(mFriendBottom);
        mFriendsCircleFragment.getUnReadMessageCount();
        // Token is null when none is stored, and it is passed on unchanged.
        String token = mSharedPreferences.getString("token", null);
        mMineFragment = new MineFragment();
        mMineFragment.setControlButton(mMineBottom);
        mMineFragment.getMineInfo(this, token);
        mMineFragment.hasNewMessage();
        // Only the home fragment is added at start; every later switch uses replace on the same
        // container. commitAllowingStateLoss lets the commit run even after state has been saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content, mHomeFragment);
        fragmentTransaction.commitAllowingStateLoss();
        //连接手环
        WristbandManager wristbandManager = WristbandManager.getInstance(this);
        wristbandManager.connectWristband();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent can pick the tab by id; without the extra, home is selected.
            int type = intent.getIntExtra("activity_type", TYPE_HOME);
            Log.i(TAG, "type = " + type + " , mBottomBar.getSelectedId() = " + mBottomBar.getSelectedId());
            mBottomBar.setSelectedId(type);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mFriendBottom = (ImageTextView) findViewById(R.id.friends_circle);
        mMineBottom = (ImageTextView) findViewById(R.id.mine);
        mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        mBottomBar.setOnSelectedChangedListener(mSelectedChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private BottomBar.OnSelectedChangedListener mSelectedChangedListener = new BottomBar.OnSelectedChangedListener() {
        @Override
        public void onSelectedChanged(ViewGroup group, @IdRes int selectId, int index) {
            selectFragment(selectId);
        }
    };

    /**
     * Lets other code switch tabs by view id by going through the bar, so the bar's selection and
     * the shown fragment stay in step.
     */
    public void setSelectedFragment(int id) {
        mBottomBar.setSelectedId(id);
    }

    /**
     * Each branch refreshes the data of the tabs not being opened, then replaces the content. For
     * example, opening mine only refreshes the friends unread count, and opening friends circle
     * only refreshes mine info. An unknown id falls to default, where the begun transaction is
     * never committed.
     */
    public void selectFragment(int selectId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        String token = mSharedPreferences.getString("token", null);
        switch (selectId) {
            case R.id.home:
                mFriendsCircleFragment.getUnReadMessageCount();
                mMineFragment.getMineInfo(this, token);
                mMineFragment.hasNewMessage();
                fragmentTransaction.replace(R.id.content, mHomeFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case R.id.record:
                mMineFragment.getMineInfo(this, token);
                mMineFragment.hasNewMessage();
                mFriendsCircleFragment.getUnReadMessageCount();
                // A new RecordFragment on each visit, so nothing in it carries over between
                // visits.
                RecordFragment recordFragment = new RecordFragment();
                fragmentTransaction.replace(R.id.content, recordFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case R.id.friends_circle:
                mMineFragment.getMineInfo(this, token);
                mMineFragment.hasNewMessage();
                fragmentTransaction.replace(R.id.content, mFriendsCircleFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case R.id.mine:
                mFriendsCircleFragment.getUnReadMessageCount();
                fragmentTransaction.replace(R.id.content, mMineFragment);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the selected tab id so onRestoreInstanceState can reselect it, falling back to
        // home when the key is absent.
        outState.putInt("key_selected_id", mBottomBar.getSelectedId());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int selectId = savedInstanceState.getInt("key_selected_id", R.id.home);
            mBottomBar.setSelectedId(selectId);
        }
    }

    @Override
    public void onBackPressed() {
        long nowtime = System.currentTimeMillis();
        // Example: a press at 10000 ms toasts and stores 10000; a press at 11500 ms gives 1500 <
        // 2000 and exits; a press at 12500 ms instead gives 2500, so it toasts again and resets
        // the time.
        if (nowtime - mLastTime < 2000) {
            // ShareSDK is stopped before the activity is left.
            ShareSDK.stopSDK(this);
            super.onBackPressed();
        } else {
            toast(R.string.click_again_exit);
            mLastTime = nowtime;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

}
