/*
 * Fetches one friend's fat-loss record by the friend id from the intent, then fills a running-days
 * bar, two circular gauges, a line chart and a one-row indicators list from the parsed response.
 * onCreate reads the id and starts the request, and the callback hands the parsed FriendFatRecord
 * to initUI. initUI passes the record's moduleUser and body indicators to the gauge and chart
 * helpers. The gauges turn progress from an initial value toward a target into a degree count for
 * CircleProgress. The chart draws the measured values against a flat target line.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.BodyIndicators;
import com.briroza.nuskin.model.ChartEntry;
import com.briroza.nuskin.model.FriendFatRecord;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.BodyIndicatorsAdapter;
import com.briroza.nuskin.ui.widget.CircleProgress;
import com.briroza.nuskin.ui.widget.RuningProgress;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.mpchart.ChartUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FriendFatRecordActivity extends NuskinActivity {
    public final static String TAG = FriendFatRecordActivity.class.getSimpleName();

    /**
     * Read from the "friendUserId" intent extra and appended to the request URL as moduleUserId.
     */
    private String mFriendId;

    private BodyIndicatorsAdapter mAdapter;

    private ImageView mBanner;
    private RuningProgress mRuningProgress;
    private CircleProgress mNowProgress;
    private CircleProgress mFatContentProgress;
    private LineChart mChart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_fat_record);
        // Chart styling is applied once here; initChartData later sets only the axis range and the
        // data.
        ChartUtils.initNuskinChart(this, mChart);

        mFriendId = getIntent().getStringExtra("friendUserId");
        // The request starts only from onCreate, so the record loads once per creation and is not
        // refetched on resume.
        getFatRecord();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);

        mRuningProgress = (RuningProgress) findViewById(R.id.running_progress);
        // The tag starts at 0 and is replaced by the record's used-date value in initUI.
        mRuningProgress.setTag(0);
        mNowProgress = (CircleProgress) findViewById(R.id.now_progress);
        mFatContentProgress = (CircleProgress) findViewById(R.id.fat_content_progress);
        mChart = (LineChart) findViewById(R.id.chart);

        mAdapter = new BodyIndicatorsAdapter(this);
        mAdapter.setClickAble(true);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(mAdapter);
    }

    private void getFatRecord(){
        // The URL is the base address plus "?moduleUserId=" plus the friend id, and the POST body
        // is empty.
        String url = Utils.plusString(Url.getFriendFatRatio(), "?moduleUserId=", mFriendId);

        NuskinHttp.post(this, url, "", new HttpCallBack(this){
            @Override
            public void onSuccess(String t) {
                FriendFatRecord mRecord = JSON.parseObject(t, FriendFatRecord.class);
                initUI(mRecord);
            }
        });
    }

    private void initUI(FriendFatRecord record) {
        // The used-date value is stored in the tag and also passed to to() as the bar's target.
        mRuningProgress.setTag(record.getUsedDate());
        mRuningProgress.to(record.getUsedDate(), true);
        // Both gauges take moduleUser from the record, the friend whose data was requested, so
        // initial and target values are the friend's.
        initFatContent(record.moduleUser,record.getBodyIndicators());
        initFatRatio(record.moduleUser,record.getBodyIndicators());

        initChartData(record.moduleUser, record.getFatRatio());

        // A null indicators object is replaced by a fresh BodyIndicators, so the list still shows
        // one row.
        if (record.getBodyIndicators() == null){
            mAdapter.setOnlyOneData(new BodyIndicators());
        } else {
            mAdapter.setOnlyOneData(record.getBodyIndicators());
        }
    }

    /**
     * Fat mass is weight times fat ratio divided by 100. For example, an initial 80 kg at 30%
     * gives 24, a target of 70 kg at 20% gives 14, and a current 75 kg at 24% gives 18. Progress
     * is (24 - 18) / (24 - 14) = 0.6, which gives 216 degrees, and the label shows the 6 kg lost
     * as "6.0".
     */
    private void initFatContent(User user, BodyIndicators bodyIndicators) {
        // Without indicators the gauge shows "0" at zero degrees, while a missing user leaves the
        // gauge untouched.
        if (bodyIndicators == null) {
            mFatContentProgress.set("0", 0);
            return;
        }
        if(user == null)
            return;
        double initFatContent = user.getInitWeigth() * user.getInitFatRatio() / 100;
        double targetFatContent = user.getTargetWeight() * user.getTargetFatRatio() / 100;
        double nowFatContent = bodyIndicators.currentWeight * bodyIndicators.fatRatio / 100;

        // The amount lost is clamped at 0 when the current fat mass is at or above the initial
        // one.
        double data = Math.max(0, initFatContent - nowFatContent);

        Log.i(TAG, "initFatContent = " + initFatContent);
        Log.i(TAG, "targetFatContent = " + targetFatContent);
        Log.i(TAG, "nowFatContent = " + nowFatContent);

        double progress;
        // The cases are checked in order: no loss gives 0, a target at or above the initial value
        // gives the fixed value 100, and otherwise progress is achieved loss over planned loss,
        // which exceeds 1 once the current value passes the target.
        if (initFatContent <= nowFatContent) {
            progress = 0;
        } else if (initFatContent <= targetFatContent) {
            progress = 100;
        } else {
            progress = (double) (initFatContent - nowFatContent) / (double) (initFatContent - targetFatContent);
        }

        // The cast truncates toward zero, so a fractional part of a degree is dropped.
        int degree = (int) (360 * progress);
        // The label is "0" when nothing was lost, otherwise the amount with one decimal place from
        // getTwoDecimal.
        String dataText = data == 0 ? "0" : getTwoDecimal(data);
        mFatContentProgress.set(dataText, degree);
    }

    /**
     * Uses the same scheme on the fat ratio itself: initial 30, target 20 and current 25 give (30
     * - 25) / (30 - 20) = 0.5, which is 180 degrees. The label comes from getFatRatioString unless
     * the ratio is 0.
     */
    private void initFatRatio(User user, BodyIndicators bodyIndicators) {
        if (bodyIndicators == null) {
            mNowProgress.set("0", 0);
            return;
        }
        if (user == null)
            return;
        double initFatRatio = user.getInitFatRatio();
        double targetFatRatio = user.getTargetFatRatio();
        double nowFatRatio = bodyIndicators.fatRatio;

        double progress;
        if (initFatRatio <= nowFatRatio) {
            progress = 0;
        } else if (initFatRatio <= targetFatRatio) {
            progress = 100;
        } else {
            progress = (initFatRatio - nowFatRatio) / (initFatRatio - targetFatRatio);
        }

        int degree = (int) (360 * progress);
        String dataText = bodyIndicators.fatRatio == 0 ? "0" : bodyIndicators.getFatRatioString();
        mNowProgress.set(dataText, degree);
    }

    private void initChartData(User mUser, List<ChartEntry> fatRatio) {
        // A single point cannot form a line, so the chart stays empty with fewer than two entries.
        // The target line uses the friend's moduleUser, as the gauges do.
        if (mUser == null || fatRatio == null || fatRatio.size() <= 1) return ;

        // Each entry gets one x slot labelled by its itemName. A value that is empty or parses to
        // 0 keeps its slot but gets no point, so the line skips it, and non-numeric text makes
        // Float.valueOf throw NumberFormatException.
        int count = fatRatio.size();
        ArrayList<String> xVals = new ArrayList<String>();

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // max and min start at the target ratio, so the range passed to initAxis always includes
        // the target line.
        float max = (float) mUser.getTargetFatRatio();
        float min = max;
        for (int i = 0; i < count; i++) {
            ChartEntry chartEntry = fatRatio.get(i);
            xVals.add(chartEntry.itemName);

            float val = 0;
            if (!TextUtils.isEmpty(chartEntry.itemValue)) {
                val = Float.valueOf(chartEntry.itemValue);
            }
            if (val != 0) {
                Entry entry = new Entry(val, i);
                yVals.add(entry);
                max = Math.max(val, max);
                min = Math.min(val, min);
            }
        }
        ChartUtils.initAxis(mChart, max, min);
        ArrayList<Entry> yVals2 = new ArrayList<Entry>();
        yVals2.add(new Entry((float) mUser.getTargetFatRatio(), 0));
        // The target line runs from index 0 to index count, one past the last label.
        yVals2.add(new Entry((float) mUser.getTargetFatRatio(), count));

        LineDataSet realLine = new LineDataSet(yVals, null);
        realLine.setLineWidth(1.5f);
        realLine.setCircleSize(3f);
        realLine.setColor(0xffEF8936);
        realLine.setCircleColor(0xffEF8936);
        realLine.setCircleColorHole(0xffffffff);
        realLine.setDrawValues(false);

        LineDataSet targetLine = new LineDataSet(yVals2, null);
        targetLine.setLineWidth(1.5f);
        targetLine.setDrawCircles(false);
        targetLine.setColor(0xff94A545);
        targetLine.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // The target set goes in first and the measured set second, so the measured line is drawn
        // over it.
        dataSets.add(targetLine);
        dataSets.add(realLine);

        LineData data = new LineData(xVals, dataSets);
        mChart.setData(data);
    }

    /**
     * The "0.0" pattern keeps one decimal place and at least one integer digit; for example, 6
     * formats as "6.0".
     */
    public String getTwoDecimal(double date) {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(date);
    }
}
