/*
 * Shows the wristband activity summary and a list of sport records, and slides a sync bar across
 * the screen while the wristband syncs. getInfo fetches the summary and records, then fills the
 * circle, the three info widgets and the adapter. It runs on every resume and again whenever a
 * sync ends. The wristband callback is registered in onResume and cleared in onPause, so sync
 * events reach only the resumed screen. mSyncAnimator is non-null only while the bar animation
 * runs, which keeps start and stop idempotent. The buttons open record entry, advisory and history
 * screens.
 */
package com.briroza.nuskin.ui.activity;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AdvisoryManager;
import com.briroza.nuskin.manager.WristbandManager;
import com.briroza.nuskin.model.AdvisoryCate;
import com.briroza.nuskin.model.MineSport;
import com.briroza.nuskin.model.Sport;
import com.briroza.nuskin.model.exchanged.MineSportInfoMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.SportRecordAdapter;
import com.briroza.nuskin.ui.widget.MineSportInfo;
import com.briroza.nuskin.ui.widget.SportCircle;
import com.briroza.nuskin.util.factory.SportFactory;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

public class MineSportActivity extends NuskinActivity implements View.OnClickListener {

    private static final String TAG = "MineSportActivity";

    private SportCircle mSportCircle;
    private MineSportInfo mStepInfo, mSleepLightInfo, mSleepDeepInfo;
    private ObjectAnimator mSyncAnimator;
    private View mSyncView;

    private WristbandManager mWristbandManager;
    private SportRecordAdapter mAdapter;
    /**
     * Only sync status changes are handled; scan and connection events are ignored.
     */
    private WristbandManager.CallBack mCallBack = new WristbandManager.CallBack() {

        @Override
        public void onScanChanged(BluetoothDevice bluetoothDevice, int rssi) {

        }

        @Override
        public void onConnectStatusChanged(String deviceSn, int status) {

        }

        @Override
        public void onSyncStatusChanged(final boolean syncing) {
            // Runs the handling on the UI thread because it touches views and starts a request.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (syncing) {
                        startAnimation();
                    } else {
                        // When a sync ends, fresh data is requested before the bar is hidden.
                        getInfo();
                        stopAnimation();
                    }
                }
            });
        }

        @Override
        public void onScanStatusChanged(boolean isScan) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_sport);
        AdvisoryManager.getInstance(this).getSportAdvisoryKey(true);
        mWristbandManager = WristbandManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getInfo();
        mWristbandManager.setCallBack(mCallBack);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback stops the manager from calling into a paused screen.
        mWristbandManager.setCallBack(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar shows only when the window has focus and a sync is running. For example, a
        // dialog taking focus during a sync stops the bar until focus returns.
        if (hasFocus && mWristbandManager.isSyncing()) {
            toast(R.string.wristband_syncing);
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mSportCircle = (SportCircle) findViewById(R.id.circle_info);
        // Placeholder values shown until the first response fills the circle.
        mSportCircle.setInfo("0", 0);

        mAdapter = new SportRecordAdapter(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(mAdapter);

        mStepInfo = (MineSportInfo) findViewById(R.id.steps);
        mSleepLightInfo = (MineSportInfo) findViewById(R.id.sleep_light);
        mSleepDeepInfo = (MineSportInfo) findViewById(R.id.sleep_deep);
        mSyncView = findViewById(R.id.sync_data);

        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        View record = findViewById(R.id.record);
        record.setOnClickListener(this);
        View advisory = findViewById(R.id.advisory);
        advisory.setOnClickListener(this);
        View history = findViewById(R.id.history_data);
        history.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.record:
                // This intent variable is shared by the later cases, which reassign it.
                Intent intent = new Intent(this, InputSportRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.advisory:
                // The advisory category is read as cached JSON from preferences; when it is
                // missing or empty, an error dialog shows and no screen opens.
                String cateJson = mSharedPreferences.getString("key_cache_sport_advisory_cate_info", "");
                if (TextUtils.isEmpty(cateJson)) {
                    dialog(R.string.get_advisory_error);
                    return;
                }
                AdvisoryCate cate = JSON.parseObject(cateJson, AdvisoryCate.class);
                intent = new Intent(this, AdvisoryListActivity.class);
                // Passes the category's itemValue as "id" and itemNameB as "cate_image".
                intent.putExtra("id", cate.itemValue);
                intent.putExtra("cate_image", cate.itemNameB);
                startActivity(intent);
                break;
            case R.id.history_data:
                intent = new Intent(this, SportRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getInfo() {
        // Sync callbacks can call this after finish has started; returning here avoids a dialog
        // and request on a closing screen.
        if (isFinishing()) {
            Log.i(TAG, "getInfo: activity is finishing ");
            return;
        }
        // Each call holds its own dialog, so overlapping requests each dismiss the dialog they
        // showed.
        final LoadingDialog loadingDialog = LoadingDialog.show(this);
        NuskinHttp.get(this, Url.getSportInfo(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                loadingDialog.dismiss();
                return super.onError(errorMessage, type, e);
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                MineSportInfoMaker maker = JSON.parseObject(response, MineSportInfoMaker.class);
                MineSport mineSport = maker.getStep();
                // The summary's total sleep time and calorie value feed the circle.
                mSportCircle.setInfo(mineSport.getSleepTotalTime(), mineSport.calorie);
                mStepInfo.setValue(String.valueOf(mineSport.stepNum));
                mSleepLightInfo.setValue(mineSport.getLightTimeString());
                mSleepDeepInfo.setValue(mineSport.getDeepTimeString());

                List<Sport> resultSports = maker.getList();
                // A null or empty list clears the adapter instead of keeping the old rows.
                if (resultSports != null && resultSports.size() != 0) {
                    List<Sport> showSports = new ArrayList<>();
                    for (Sport result : resultSports) {
                        // Entries of sportsType 100 are skipped. Each other entry becomes a new
                        // Sport built by SportFactory for its type, with only its duration and
                        // calorie copied over.
                        if (result.sportsType != 100) {
                            Sport sport = SportFactory.create(MineSportActivity.this, result.sportsType);
                            sport.timeContinued = result.timeContinued;
                            sport.calorie = result.calorie;
                            showSports.add(sport);
                        }
                    }
                    mAdapter.setData(showSports);
                } else {
                    Log.i(TAG, "onSuccess: but data is null");
                    mAdapter.clear();
                }
            }
        });
    }

    private void startAnimation() {
        // The bar is made visible before the early return, so a repeated start keeps it shown
        // without creating a second animator.
        mSyncView.setVisibility(View.VISIBLE);
        if (mSyncAnimator != null) {
            Log.i(TAG, "startAnimation: alreay is running");
            return;
        }
        final int width = Utils.getScreenSize(this)[0];
        // Moves the bar from 0 to the screen width in 1200 ms, repeating forever. A null
        // interpolator makes the motion linear.
        mSyncAnimator = ObjectAnimator.ofFloat(mSyncView, "translationX",
                0, width).setDuration(1200);
        mSyncAnimator.setInterpolator(null);
        mSyncAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mSyncAnimator.start();
    }

    private void stopAnimation() {
        if (mSyncAnimator != null) {
            // Cancelling and clearing the field lets the next start build a fresh animator; with
            // no animator running, only the bar is hidden.
            mSyncAnimator.cancel();
            mSyncAnimator = null;
        }
        mSyncView.setVisibility(View.GONE);
    }
}
