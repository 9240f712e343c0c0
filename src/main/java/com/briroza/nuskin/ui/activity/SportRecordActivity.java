/*
 * Shows a line chart of sport records, either the user's own or a friend's, for a chosen period
 * and indicator. The RadioGroup picks week, month, season or a custom date range. The
 * IndicatorSelector picks the indicator, which is sent as flag = selected index + 1. Every change
 * calls getData, which builds a GET URL and sends it with the one shared RecordCallBack. That
 * callback parses ChartEntry items, picks an axis scale by indicator and has initChartData draw
 * the lines. The custom range bounds are kept as long millisecond tags on the two date TextViews.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.StatusView;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AdvisoryManager;
import com.briroza.nuskin.manager.WristbandManager;
import com.briroza.nuskin.model.AdvisoryCate;
import com.briroza.nuskin.model.ChartEntry;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.IndicatorSelector;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.mpchart.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class SportRecordActivity extends NuskinActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "SportRecordActivity";
    /**
     * Read from the "activity_type" extra, with TYPE_MINE as the default; TYPE_FRIEND adds
     * friendId to each request URL.
     */
    public static final int TYPE_MINE = 10;
    public static final int TYPE_FRIEND = 11;

    private LineChart mChart;
    private StatusView mChartStatus;
    private RadioGroup mTabTop;
    private IndicatorSelector mIndicatorSelector;
    private TextView mTitle;
    private View mDateContent;
    /**
     * One instance serves every request, and it reads the selected indicator when a response
     * arrives, not when the request was sent.
     */
    private RecordCallBack mRecordCallBack;

    /**
     * The start and end views hold their bounds as long tags; initCustomTime sets both before any
     * custom request, and the pickers unbox them.
     */
    private TextView mStartDate;
    private TextView mEndDate;
    private int mType;
    private String mFriendId;
    private View mTipContent;
    private IndicatorSelector.CallBack mCallBack = new IndicatorSelector.CallBack() {
        @Override
        public void select(int index) {
            // The selector index is 0-based and the server flag is 1-based, so index 3 sends
            // flag=4.
            getData(mTabTop.getCheckedRadioButtonId(), index + 1);

            //选中第四个指标时显示提示
            if (index + 1 == 4) {
                mTipContent.setVisibility(View.VISIBLE);
            } else {
                mTipContent.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_sport_record);

        AdvisoryManager.getInstance(this).getSportAdvisoryKey(true);

		WristbandManager.getInstance(this).uploadSportData();

		WristbandManager.getInstance(this).uploadMultiData();

        // Sets the date tags before the first getData, so a custom tab checked in the layout can
        // read them.
        initCustomTime();
        ChartUtils.initNuskinChart(this, mChart);
        String[] indicators = getResources().getStringArray(R.array.sport_cate_have_unit);
        mIndicatorSelector.setData(indicators);
        // The first load uses whichever tab and indicator are already selected.
        getData(mTabTop.getCheckedRadioButtonId(), mIndicatorSelector.getSelectedIndex() + 1);
    }

    @Override
    protected void initNecessaryData() {
        super.initNecessaryData();
        Intent intent = getIntent();
        mType = intent.getIntExtra("activity_type", TYPE_MINE);
        mFriendId = intent.getStringExtra("friendUserId");
    }

    @Override
    protected void initViews() {
        super.initViews();
        mRecordCallBack = new RecordCallBack(this);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mIndicatorSelector = (IndicatorSelector) findViewById(R.id.indicator_selector);
        mIndicatorSelector.setCallBack(mCallBack);
        mTabTop = (RadioGroup) findViewById(R.id.top_tab);
        mTabTop.setOnCheckedChangeListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mChart = (LineChart) findViewById(R.id.chart);
        mDateContent = findViewById(R.id.date_content);
        mStartDate = (TextView) findViewById(R.id.start_date);
        mStartDate.setOnClickListener(this);
        mEndDate = (TextView) findViewById(R.id.end_date);
        mEndDate.setOnClickListener(this);
        mChartStatus = (StatusView) findViewById(R.id.chart_status);
        mTipContent = findViewById(R.id.tip_content);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the checked id from mTabTop again rather than using checkedId; both give the same
        // id here.
        getData(mTabTop.getCheckedRadioButtonId(), mIndicatorSelector.getSelectedIndex() + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_date:
                DateTimePickerDialog timePicker = new DateTimePickerDialog(this);
                timePicker.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
                    @Override
                    public void onSelected(String timeStr, long time) {
                        // Both the end tag and the chosen time go through TimeUtil.removeDms
                        // before comparing, and the converted value is what gets stored as the
                        // start tag.
                        long end = (long) mEndDate.getTag();
                        end = TimeUtil.removeDms(end);
                        long removeDms = TimeUtil.removeDms(time);
                        if (removeDms > end) {
                            dialog(R.string.select_start_time_error);
                        } else if (end - removeDms > 31536000000L) {    // 365天
                            dialog(R.string.select_start_error_one_year);
                        } else {
                            mStartDate.setText(timeStr);
                            mStartDate.setTag(removeDms);
                            getCustomData();
                        }
                    }
                });
                timePicker.show();
                break;
            case R.id.end_date:
                timePicker = new DateTimePickerDialog(this);
                timePicker.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
                    @Override
                    public void onSelected(String timeStr, long time) {
                        long current = System.currentTimeMillis();
                        long start = (long) mStartDate.getTag();
                        // The end may not be in the future or more than 365 days after the stored
                        // start; the value is stored as picked.
                        if (time > current) {
                            dialog(R.string.select_end_time_error);
                        } else if ((time - start) > 31536000000L) {    // 365天
                            dialog(R.string.select_start_error_one_year);
                        } else {
                            mEndDate.setText(timeStr);
                            mEndDate.setTag(time);
                            // Each accepted date refetches the custom range right away.
                            getCustomData();
                        }
                    }
                });
                timePicker.show();
                break;
        }
    }

    private void initCustomTime() {
        long end = System.currentTimeMillis();
        // By default the custom range is the seven days ending now.
        long start = end - DateUtils.WEEK_IN_MILLIS;
        mEndDate.setTag(end);
        mEndDate.setText(TimeUtil.format(end, getString(R.string.date_format)));
        mStartDate.setTag(start);
        mStartDate.setText(TimeUtil.format(start, getString(R.string.date_format)));
    }

    private void initChartData(List<ChartEntry> entries, final int scale) {
        int index = mIndicatorSelector.getSelectedIndex() + 1;
        Log.i(TAG, "initChartData: index = " + index);
        // A null list clears the chart and leaves the axis unchanged.
        if (entries == null) {
            mChart.clear();
            return;
        }
        int count = entries.size();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();
        ArrayList<Entry> deepYVals = new ArrayList<>();

        // temp stays 0 until the first nonzero value, which then seeds max and min; later values
        // widen them.
        float max = 0;
        float min = 0;
        float temp = 0;
        for (int i = 0; i < count; i++) {
            ChartEntry entry = entries.get(i);
            xVals.add(entry.itemName);
            float valueY;
            float valueDeepY = 0;
            // Flag 4 charts two hour values per entry, and the second one becomes the green line.
            if (index == 4) {
                valueY = entry.getFormatToHour();
                valueDeepY = entry.getBFormatToHour();
            } else {
                // An empty itemValue counts as 0; a non-numeric value would make Float.valueOf
                // throw NumberFormatException.
                valueY = TextUtils.isEmpty(entry.itemValue) ? 0 : Float.valueOf(entry.itemValue);
            }
            Log.i(TAG, "initChartData: valueY = " + valueY);
            // Zero values get no point, but their x label was already added, so each point keeps
            // its position i on the axis.
            if (valueY != 0) {
                if (temp == 0) {
                    max = min = temp = valueY;
                }
                Entry lineEntry = new Entry(valueY, i);
                yVals.add(lineEntry);
                max = Math.max(valueY, max);
                max = Math.max(valueDeepY, max);
                min = Math.min(valueY, min);
                min = Math.min(valueDeepY, min);
            }
            // For flags other than 4, valueDeepY stays 0, so deepYVals stays empty.
            if (valueDeepY != 0) {
                Entry lineEntry = new Entry(valueDeepY, i);
                deepYVals.add(lineEntry);
            }
        }
        // The axis is set even when every value was zero and the chart is then cleared.
        ChartUtils.initAxis(mChart, max, min, "", scale);
        // If no primary value is nonzero, nothing is drawn, even if some second-line values exist.
        if (yVals.size() == 0) {
            mChart.clear();
        } else {
            LineDataSet line = new LineDataSet(yVals, "");
            line.setLineWidth(1.5f);
            line.setCircleRadius(3f);
            line.setColor(0xffef8936);
            line.setCircleColor(0xffef8936);    // 设置小圆点外框颜色
            line.setCircleColorHole(Color.WHITE);   // 设置小圆点内心颜色
            line.setDrawValues(false);    //隐藏点的数字显示
            if (index == 4) {
                line.setDrawFilled(false);  // 不填充范围区域
            } else {
                line.setDrawFilled(true);  // 设置包括的范围区域填充颜色
                line.setFillColor(0xffef8936);
                line.setFillAlpha(60);      // 设置填充透明度
            }

            // The second set is always added, and for flags other than 4 it is empty.
            LineDataSet deepLine = new LineDataSet(deepYVals, "");
            deepLine.setLineWidth(1.5f);
            deepLine.setCircleRadius(3f);
            deepLine.setColor(0xff94a545);
            deepLine.setCircleColor(0xff94a545);    // 设置小圆点外框颜色
            deepLine.setCircleColorHole(Color.WHITE);   // 设置小圆点内心颜色
            deepLine.setDrawValues(false);    //隐藏点的数字显示
            deepLine.setDrawFilled(true);  // 设置包括的范围区域填充颜色
            if (index == 4) {
                deepLine.setDrawFilled(false);  // 不填充范围区域
            } else {
                deepLine.setDrawFilled(true);  // 设置包括的范围区域填充颜色
                deepLine.setFillColor(0xffef8936);
                deepLine.setFillAlpha(60);      // 设置填充透明度
            }

            /**----------------------------------最终的展示---------------------------------**/
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(line);
            dataSets.add(deepLine);
            // Both sets share the xVals labels, matching the index i given to each Entry.
            LineData data = new LineData(xVals, dataSets);
            mChart.setData(data);
        }
    }

    /**
     * topId is a checked RadioButton id. The three fixed periods share one pattern, and an id not
     * matched by any case sends no request.
     */
    private void getData(int topId, int index) {
        Log.i(TAG, "getData: index = " + index);
        mChartStatus.showLoading();
        switch (topId) {
            case R.id.week:
                String param = "";
                if (mType == TYPE_FRIEND) {     // 好友数据
                    // Example: a friend view with flag 2 gives "<week url>?flag=2&friendId=<id>".
                    param = Utils.plusString(Url.getFriendSportWeekRecord(), "?flag=", index, "&friendId=", mFriendId);
                } else {
                    param = Utils.plusString(Url.getSportWeekRecord(), "?flag=", index);
                }
                NuskinHttp.get(this, param, mRecordCallBack);
                mDateContent.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                // The title combines the period name with the current indicator name through
                // getValue.
                mTitle.setText(getValue(R.string.weekly));
                break;
            case R.id.month:
                String param2 = "";
                if (mType == TYPE_FRIEND) {     // 好友数据
                    param2 = Utils.plusString(Url.getFriendSportMonthRecord(), "?flag=", index, "&friendId=", mFriendId);
                } else {
                    param2 = Utils.plusString(Url.getSportMonthRecord(), "?flag=", index);
                }
                NuskinHttp.get(this, param2, mRecordCallBack);
                mDateContent.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(getValue(R.string.monthly));
                break;
            case R.id.season:
                String param3 = "";
                if (mType == TYPE_FRIEND) {     // 好友数据
                    param3 = Utils.plusString(Url.getFriendSportSeasonRecord(), "?flag=", index, "&friendId=", mFriendId);
                } else {
                    param3 = Utils.plusString(Url.getSportSeasonRecord(), "?flag=", index);
                }
                NuskinHttp.get(this, param3, mRecordCallBack);
                mDateContent.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(getValue(R.string.quarterly));
                break;
            case R.id.custom:
                // The custom case reads the indicator itself in getCustomData, so the index
                // argument is not used here.
                getCustomData();
                mDateContent.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                break;
        }
    }

    private String getValue(int resId) {
        String date = getString(resId);
        String tab = getCateSelectorString();
        // Formats rate_chat with the period name first and the indicator name second.
        return getString(R.string.rate_chat, date, tab);
    }

    private void getCustomData() {
        int index = mIndicatorSelector.getSelectedIndex() + 1;
        String param;
        if (mType == TYPE_FRIEND) {     // 好友数据
            // startTime and endTime are the millisecond tags held on the date views.
            param = Utils.plusString(Url.getFriendSportCustomRecord(), "?flag=", index, "&startTime=", mStartDate.getTag(), "&endTime=" + mEndDate.getTag(), "&friendId=", mFriendId);
        } else {
            param = Utils.plusString(Url.getSportCustomRecord(), "?flag=", index, "&startTime=", mStartDate.getTag(), "&endTime=" + mEndDate.getTag());
        }
        NuskinHttp.get(this, param, mRecordCallBack);
    }



    private String getCateSelectorString() {
        String[] type = getResources().getStringArray(R.array.sport_cate);
        // Uses sport_cate, while the selector was filled from sport_cate_have_unit, so both arrays
        // must list the indicators in the same order.
        return type[mIndicatorSelector.getSelectedIndex()];
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Reads the advisory category cached as JSON and shows an error dialog when none is
        // stored.
        String cateJson = mSharedPreferences.getString("key_cache_sport_advisory_cate_info", "");
        if (TextUtils.isEmpty(cateJson)) {
            dialog(R.string.get_advisory_error);
        } else {
            AdvisoryCate cate = JSON.parseObject(cateJson, AdvisoryCate.class);
            Intent intent = new Intent(this, AdvisoryListActivity.class);
            // The category's itemValue is passed as the list id, and itemNameB as the image.
            intent.putExtra("id", cate.itemValue);
            intent.putExtra("cate_image", cate.itemNameB);
            startActivity(intent);
        }
    }

    private class RecordCallBack extends HttpCallBack {

        public RecordCallBack(Context context) {
            super(context);
        }

        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // On failure the chart is cleared and the loading status dismissed before the base
            // class handles the error.
            mChart.clear();
            mChartStatus.dismiss();
            return super.onError(errorMessage, type, e);
        }

        @Override
        public void onSuccess(String response) {
            List<ChartEntry> chartEntries = JSON.parseArray(response, ChartEntry.class);
            int index = mIndicatorSelector.getSelectedIndex() + 1;
            // The scale passed to the axis depends on the flag: 2 uses 3, 4 uses 1, and all others
            // use 0.
            switch (index) {
                case 2:
                    initChartData(chartEntries, 3);
                    break;
                case 4:
                    initChartData(chartEntries, 1);
                    break;
                default:
                    initChartData(chartEntries, 0);
                    break;
            }
            mChartStatus.dismiss();
        }
    }
}
