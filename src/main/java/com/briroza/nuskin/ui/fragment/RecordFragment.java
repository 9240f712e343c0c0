/*
 * Shows one body indicator as a line chart over a week, month, quarter or custom date range, next
 * to a list of advice with a status badge. onResume loads the advice and the chart. Changing the
 * period tab or the indicator reloads the chart through getData, and picking a date reloads it
 * through getCustomData. Every chart response goes to one shared RecordCallBack, which parses the
 * entries and hands them to initChartData. The custom range is kept as millisecond Long tags on
 * the start and end date views; initCustomTime sets them before any request reads them.
 */
package com.briroza.nuskin.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.briroza.common.widget.DashLine;
import com.briroza.common.widget.ImageTextView;
import com.briroza.common.widget.StatusView;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Advice;
import com.briroza.nuskin.model.BodyIndicators;
import com.briroza.nuskin.model.ChartEntry;
import com.briroza.nuskin.ui.adapter.SuggestsAdapter;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;
import com.briroza.nuskin.ui.widget.IndicatorSelector;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.mpchart.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends NuskinFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Created fresh in each onCreateView and reused for every chart request, whatever the selected
     * period.
     */
    private RecordCallBack mRecordCallBack;
    private IndicatorSelector mIndicatorSelector;
    private RadioGroup mTabTop;
    private TextView mTitle;
    private LineChart mChart;
    private SuggestsAdapter mAdapter;
    private View mDateContent;
    /**
     * Its tag holds the range start in milliseconds; getCustomData and the end-date check both
     * read it.
     */
    private TextView mStartDate;
    /**
     * Its tag holds the range end in milliseconds, set first by initCustomTime and later by the
     * end picker.
     */
    private TextView mEndDate;
    private ImageTextView mStatus;
    private DashLine mDashLine;
    private StatusView mChartStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecordCallBack = new RecordCallBack(getActivity());
        View root = inflater.inflate(R.layout.fragment_record, null);
        mIndicatorSelector = (IndicatorSelector) root.findViewById(R.id.indicator_selector);
        mTabTop = (RadioGroup) root.findViewById(R.id.top_tab);
        mTabTop.setOnCheckedChangeListener(this);
        mTitle = (TextView) root.findViewById(R.id.title);
        mChart = (LineChart) root.findViewById(R.id.chart);
        mAdapter = new SuggestsAdapter(getActivity());
        ListView suggests = (ListView) root.findViewById(R.id.suggests);
        suggests.setAdapter(mAdapter);
        mDateContent = root.findViewById(R.id.date_content);
        mStartDate = (TextView) root.findViewById(R.id.start_date);
        mStartDate.setOnClickListener(this);
        mEndDate = (TextView) root.findViewById(R.id.end_date);
        mEndDate.setOnClickListener(this);
        mStatus = (ImageTextView) root.findViewById(R.id.status);
        mDashLine = (DashLine) root.findViewById(R.id.dash_line);
        mChartStatus = (StatusView) root.findViewById(R.id.chart_status);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] indicators = getResources().getStringArray(R.array.body_indicators);
        mIndicatorSelector.setData(indicators);
        // mCallBack is a field initializer, so it is already set here even though it is declared
        // further down.
        mIndicatorSelector.setCallBack(mCallBack);
        // Must run before onResume, because getData for the custom tab and both pickers cast the
        // date tags to long.
        initCustomTime();
        ChartUtils.initNuskinChart(getActivity(), mChart);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Advice and chart load on every resume, so returning to the screen refreshes both.
        getSuggest();
        getData(mTabTop.getCheckedRadioButtonId(), mIndicatorSelector.getSelectedIndex());
    }

    /**
     * 获取今天到一周前的时间
     */
    private void initCustomTime() {
        long end = System.currentTimeMillis();
        // 7 * 24 * 60 * 60 * 1000 = 604800000, which still fits in an int, so the product does not
        // overflow before it is widened to long.
        long start = end - 7 * 24 * 60 * 60 * 1000;
        mEndDate.setTag(end);
        mEndDate.setText(TimeUtil.format(end, getString(R.string.date_format)));
        mStartDate.setTag(start);
        mStartDate.setText(TimeUtil.format(start, getString(R.string.date_format)));
    }

    /**
     * Builds one filled line from the server entries, or clears the chart when the list is null or
     * holds no non-zero value.
     */
    private void initChartData(List<ChartEntry> chartEntries) {
        if (chartEntries == null) {//没数据
            mChart.clear();
            return;
        }
        int count = chartEntries.size();
        // Adds one so the indicator number matches the 1-based indicator value sent in the request
        // URLs.
        int index = mIndicatorSelector.getSelectedIndex() + 1;
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yVals = new ArrayList<>();//图标值
        float rMax = 0;
        float lMin = 0;
        float temp = 0;
        for (int i = 0; i < count; i++) {
            ChartEntry entry = chartEntries.get(i);
            // Every entry adds an x label, even one skipped below, so the x index i of each point
            // stays aligned with its label.
            xVals.add(entry.itemName);
            float valueY = 0;
            if (!TextUtils.isEmpty(entry.itemValue)) {
                valueY = BodyIndicators.formatData(index, entry.itemValue);
            }
            if (valueY == 0) {//等于0不需要展示
                continue;
            }
            // temp stays 0 until the first non-zero value, which then seeds both rMax and lMin;
            // seeding with 0 would pin the minimum at 0. For values "", "60", "58": index 0 is
            // skipped, index 1 sets all three to 60, index 2 lowers lMin to 58, giving points (60,
            // 0) and (58, 2).
            if (temp == 0) {
                temp = rMax = lMin = valueY;
            }
            Entry lineEntry = new Entry(valueY, i);
            yVals.add(lineEntry);
            //找除最大值和最小值
            rMax = Math.max(valueY, rMax);
            lMin = Math.min(valueY, lMin);
        }
        String unit = BodyIndicators.getUnit(getActivity(), index);
        // The axes are set even when every value was zero; in that case the bounds stay 0 and the
        // chart is then cleared.
        ChartUtils.initAxis(mChart, rMax, lMin, unit);
        if (yVals.size() == 0) {
            mChart.clear();
            return;
        }
        LineDataSet line = new LineDataSet(yVals, "");
        line.setLineWidth(1.5f);// 线宽
        line.setCircleSize(3f);// 显示的圆形大小
        line.setColor(0xffef8936);// 显示颜色
        line.setCircleColor(0xffef8936);// 圆形的颜色
        line.setCircleColorHole(0xffffffff);
        line.setDrawValues(false);
        line.setDrawFilled(true);
        line.setFillColor(0xffef8936);
        line.setFillAlpha(60);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(line); // add the datasets
        LineData lineData = new LineData(xVals, dataSets);
        // set data
        mChart.setData(lineData);
    }

    /**
     * Reloads the chart for the newly picked indicator, keeping the current period tab.
     */
    private IndicatorSelector.CallBack mCallBack = new IndicatorSelector.CallBack() {
        @Override
        public void select(int index) {
            getData(mTabTop.getCheckedRadioButtonId(), index);
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Reloads for the new tab, keeping the current indicator.
        getData(checkedId, mIndicatorSelector.getSelectedIndex());
    }

    /**
     * Shows the loading state, then requests data for the period tab topId. The week, month and
     * quarter tabs each use their own URL with indicator = index + 1 and show a title built by
     * getValue. The custom tab instead shows the date row and requests the stored date range.
     */
    private void getData(int topId, int index) {
        mChartStatus.showLoading();
        String params;
        switch (topId) {
            case R.id.week:
                params = Utils.plusString(Url.getWeekRecord(), "?indicator=", index + 1);
                NuskinHttp.get(this, params, mRecordCallBack);
                mDateContent.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(getValue(R.string.weekly));
                break;
            case R.id.month:
                params = Utils.plusString(Url.getMonthRecord(), "?indicator=", index + 1);
                NuskinHttp.get(this, params, mRecordCallBack);
                mDateContent.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(getValue(R.string.monthly));
                break;
            case R.id.season:
                params = Utils.plusString(Url.getQuarterRecord(), "?indicator=", index + 1);
                NuskinHttp.get(this, params, mRecordCallBack);
                mDateContent.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
                mTitle.setText(getValue(R.string.quarterly));
                break;
            case R.id.custom:
                getCustomData();
                mDateContent.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_date:
                DateTimePickerDialog startPicker = new DateTimePickerDialog(getActivity());
                startPicker.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
                    @Override
                    public void onSelected(String timeStr, long time) {
                        // Unboxes the Long tag set by initCustomTime or by the end picker.
                        long end = (long) mEndDate.getTag();
                        // Both times go through TimeUtil.removeDms before they are compared, and
                        // the stripped start is what gets stored in the tag.
                        end = TimeUtil.removeDms(end);
                        long start = TimeUtil.removeDms(time);
                        // Rejects a start later than the end; the tag and text are left unchanged.
                        if (start > end) {
                            dialog(R.string.select_start_time_error);
                            return;
                        }
                        // at most one year (365 days) apart
                        if (end - start > 31536000000L) {
                            dialog(R.string.select_start_error_one_year);
                            return;
                        }
                        mStartDate.setText(timeStr);
                        mStartDate.setTag(start);
                        getCustomData();
                    }
                });
                startPicker.show();
                break;
            case R.id.end_date:
                DateTimePickerDialog endPicker = new DateTimePickerDialog(getActivity());
                endPicker.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
                    @Override
                    public void onSelected(String timeStr, long time) {
                        // Unlike the start picker, the picked end time is compared and stored as
                        // given, without removeDms.
                        long now = System.currentTimeMillis();
                        long start = (long) mStartDate.getTag();
                        // An end in the future is refused.
                        if (time > now) {
                            dialog(R.string.select_end_time_error);
                            return;
                        }
                        // Same 365-day limit as the start picker, measured from the stored start
                        // tag.
                        if (time - start > 31536000000L) {
                            dialog(R.string.select_start_error_one_year);
                            return;
                        }
                        mEndDate.setText(timeStr);
                        mEndDate.setTag(time);
                        getCustomData();
                    }
                });
                endPicker.show();
                break;
        }
    }

    /**
     * Sends the selected indicator and both date tags, in milliseconds, as startTime and endTime.
     * The result arrives through the shared mRecordCallBack.
     */
    private void getCustomData() {
        int index = mIndicatorSelector.getSelectedIndex();
        String params = Utils.plusString(Url.getCustomRecord(), "?indicator=", index + 1, "&startTime=", mStartDate.getTag(), "&endTime=" + mEndDate.getTag());
        NuskinHttp.get(this, params, mRecordCallBack);
    }

    private class RecordCallBack extends HttpCallBack {
        public RecordCallBack(Context context) {
            super(context);
        }

        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // On failure the chart is cleared, so data from an earlier period or indicator does
            // not stay on screen.
            mChart.clear();
            mChartStatus.dismiss();
            return true;
        }

        @Override
        public void onSuccess(String response) {
            // Parses a JSON array of ChartEntry; initChartData clears the chart if the result is
            // null.
            List<ChartEntry> chartEntries = JSON.parseArray(response, ChartEntry.class);
            initChartData(chartEntries);
            mChartStatus.dismiss();
        }
    }

    /**
     * Fills R.string.rate_chat with the period label and the selected indicator's text.
     */
    private String getValue(int resId) {
        String date = getString(resId);
        String tab = mIndicatorSelector.getSelectedText();
        return getString(R.string.rate_chat, date, tab);
    }

    /**
     * 获取专业建议
     */
    private void getSuggest() {
        NuskinHttp.get(this, Url.getAdvice(), new HttpCallBack(getActivity()) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                // The error message is shown as the single advice item, and the status badge and
                // divider are hidden.
                mAdapter.setOneData(errorMessage);
                mStatus.setVisibility(View.GONE);
                mDashLine.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onSuccess(String response) {
                // Only the advice field and the good flag are used from the response.
                Advice advice = JSON.parseObject(response, Advice.class);
                mAdapter.setOneData(advice.advice);
                // A good value of 0 hides the badge. A value of 2 shows the icon_bad drawable with
                // the "normal" text. Any other value shows icon_good with the "good" text.
                if (advice.good == 0) {
                    mStatus.setVisibility(View.GONE);
                    mDashLine.setVisibility(View.GONE);
                } else if (advice.good == 2) {
                    mStatus.setVisibility(View.VISIBLE);
                    mDashLine.setVisibility(View.VISIBLE);
                    mStatus.setIcon(R.drawable.icon_bad);
                    mStatus.setText(R.string.normal);
                } else {
                    mStatus.setVisibility(View.VISIBLE);
                    mDashLine.setVisibility(View.VISIBLE);
                    mStatus.setIcon(R.drawable.icon_good);
                    mStatus.setText(R.string.good);
                }
            }
        });
    }
}
