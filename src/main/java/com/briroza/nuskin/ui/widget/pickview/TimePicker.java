/*
 * Two-wheel hour and minute picker laid out as a row of wheels that share the width equally. Hour
 * and minute strings are held in lists that back CalendarTextAdapter instances, and each wheel's
 * selected position is an index into its list rather than the value itself. getIndexHour and
 * getIndexMin turn values into positions, and getSelectData reads the text back to get values out.
 * During construction the lists are filled and the current clock time is chosen before the wheels
 * exist, and the wheels are then built from that state. Scroll and change listeners enlarge the
 * text of the selected item.
 */
package com.briroza.nuskin.ui.widget.pickview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.nuskin.ui.widget.pickview.adapters.CalendarTextAdapter;
import com.briroza.nuskin.ui.widget.pickview.adapters.TipAdapter;
import com.briroza.nuskin.ui.widget.pickview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class TimePicker extends LinearLayout {
    private static final String TAG = "DateTimePicker";
    /**
     * Text sizes used by setTextSize: the item matching the selected text gets MAX_TEXT_SIZE and
     * every other created item gets MIN_TEXT_SIZE.
     */
    private static final int MAX_TEXT_SIZE = 22;
    private static final int MIN_TEXT_SIZE = 14;
    private static final int TAG_HOUR = 4;
    private static final int TAG_MINUTE = 5;

    private ArrayList<String> mHourData = new ArrayList<String>();
    private ArrayList<String> mMinuteData = new ArrayList<String>();

    private CalendarTextAdapter mHourAdapter;
    private CalendarTextAdapter mMinuteAdapter;

    /**
     * Starting values are replaced by the current clock time in initData during construction.
     */
    private int mCurrentHour = 1;
    private int mCurrentMinute = 1;

    private WheelView mHourWheel;
    private WheelView mMinuteWheel;

    /**
     * Inclusive bounds of the hour list, so position 0 of the hour wheel shows mMinHour.
     */
    private int mMinHour = DEFAULT_MIN_HOUR;
    private int mMaxHour = DEFAULT_MAX_HOUR;

    public static final int DEFAULT_MIN_HOUR = 0;

    public static final int DEFAULT_MAX_HOUR = 23;

    /**
     * Inclusive minute bounds; because they start at 0, a minute's position equals its value.
     */
    private int mMinMin = 0;
    private int mMaxMin = 59;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setGravity(Gravity.CENTER);

        // initData must run before initViewsDateTime, because the adapters are created from the
        // lists it fills. Its setDate call finds null adapters and only logs, and the chosen time
        // is applied when the wheels are built.
        initData();
        initViewsDateTime();
    }


    private void initViewsDateTime() {
        Context context = getContext();
        mHourAdapter = new CalendarTextAdapter(context, mHourData, mCurrentHour);
        mHourWheel = new WheelView(context);
        mHourWheel.setTag(TAG_HOUR);
        mHourWheel.setViewAdapter(mHourAdapter);
        // Uses the hour value directly as a position, which matches the list only while mMinHour
        // is 0, as it is at construction.
        mHourWheel.setCurrentItem(mCurrentHour);
        mHourWheel.setCyclic(false);
        updateWheelView(mHourWheel);
        addView(mHourWheel);

        mMinuteAdapter = new CalendarTextAdapter(context, mMinuteData, mCurrentMinute);
        mMinuteWheel = new WheelView(context);
        mMinuteWheel.setTag(TAG_MINUTE);
        mMinuteWheel.setViewAdapter(mMinuteAdapter);
        mMinuteWheel.setCurrentItem(mCurrentMinute);
        updateWheelView(mMinuteWheel);
        addView(mMinuteWheel);
    }

    // 获取需要的layoutparams


    private LinearLayout.LayoutParams getWantLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with wrap_content splits the leftover width equally between the wheels.
        lp.weight = 1;
        return lp;
    }

    // 更新参数

    private void updateWheelView(WheelView mHourWheel) {
        mHourWheel.addScrollingListener(mWheelScrollListener);
        mHourWheel.addChangingListener(mWheelChangedListener);
        mHourWheel.setLayoutParams(getWantLayoutParams());
    }

    private void addTip(int type) {
        WheelView m1 = new WheelView(getContext());
        m1.setViewAdapter(new TipAdapter(getContext(), type));
        m1.setCyclic(false);
        m1.setEnabled(false);
        addView(m1);
    }


    /**
     * Rebuilds the hour list for the inclusive range and reselects the stored hour. For example,
     * (8, 20) with hour 14 gives items "8" to "20" and position 6, while hour 22 is out of range,
     * falls back to position 0 and shows "8".
     */
    public void setMinMaxHour(int minHour, int maxHour) {
        mMinHour = minHour;
        mMaxHour = maxHour;
        this.initHour();
        updateHour();
    }

    private void initData() {
        mCurrentHour = getCurrentHour();
        mCurrentMinute = getCurrentMin();

        this.initHour();
        this.initMinute();

        setDate(mCurrentHour, mCurrentMinute);
    }


    /**
     * Refills the same list object in place and, once the adapter exists, hands it over so the
     * adapter notifies its observers.
     */
    private void initHour() {
        mHourData.clear();
        for (int i = mMinHour; i <= mMaxHour; i++) {
            mHourData.add(String.valueOf(i));
        }

        if (mHourAdapter != null) {
            mHourAdapter.setData(mHourData);
        }
    }

    private void initMinute() {
        mMinuteData.clear();
        for (int i = mMinMin; i <= mMaxMin; i++) {
            mMinuteData.add(String.valueOf(i));
        }
        if (mMinuteAdapter != null) {
            mMinuteAdapter.setData(mMinuteData);
        }
    }

    /**
     * Sets item textSize when item likes scrolling
     *
     * @param curriteItemText
     * @param adapter
     */
    private void setTextSize(String curriteItemText, WheelViewAdapter adapter) {
        // Matches by text, so every created view whose text equals the selected item is enlarged
        // and all others are shrunk.
        ArrayList<View> textViews = adapter.getTextViews();
        int size = textViews.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView tv = (TextView) textViews.get(i);
            currentText = tv.getText().toString();
            if (curriteItemText.equals(currentText)) {
                tv.setTextSize(MAX_TEXT_SIZE);
            } else {
                tv.setTextSize(MIN_TEXT_SIZE);
            }
        }
    }

    // 日期轮设置改变监听
    private OnWheelScrollListener mWheelScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            WheelViewAdapter adapter = wheel.getViewAdapter();
            // Text of the item now at the selected position, used to find the created view to
            // enlarge.
            String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
            setTextSize(currentText, adapter);
        }
    };

    // 日期轮设置改变监听
    private OnWheelChangedListener mWheelChangedListener = new OnWheelChangedListener() {

        // Repeats the same resizing on each position change, not only when scrolling ends.
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            WheelViewAdapter adapter = wheel.getViewAdapter();
            String currentText = (String) adapter.getItemText(wheel.getCurrentItem());
            setTextSize(currentText, adapter);
        }
    };

    private int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    private int getCurrentMin() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Stores the values and then moves both wheels; values outside the lists select position 0.
     * Before the wheels exist, only the fields change.
     */
    public void setDate(int hour, int minute) {
        mCurrentHour = hour;
        mCurrentMinute = minute;
        updateHour();
        updateMinute();
    }

    /**
     * Takes hour of day and minute in the default time zone; the date part of the time is
     * discarded.
     */
    public void setDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        mCurrentHour = c.get(Calendar.HOUR_OF_DAY);
        mCurrentMinute = c.get(Calendar.MINUTE);
        updateHour();
        updateMinute();
    }

    // 更新时

    private void updateHour() {
        if (mHourAdapter == null) {
            Log.i(TAG, "updateHour:  to do nothing");
        } else {
            // Converts the value to a position and keeps the adapter's current index in step with
            // the wheel.
            int index = getIndexHour(mCurrentHour);
            mHourAdapter.setCurrentIndex(index);
            mHourWheel.setCurrentItem(index);
            updateWheelView(mHourWheel);
        }
    }

    // 更新分

    private void updateMinute() {
        if (mMinuteAdapter == null) {
            Log.i(TAG, "updateMinute: to do nothing");
        } else {
            int index = getIndexMin(mCurrentMinute);
            mMinuteAdapter.setCurrentIndex(index);
            mMinuteWheel.setCurrentItem(index);
            updateWheelView(mMinuteWheel);
        }
    }

    /**
     * Counts positions from mMinHour and returns 0 when the hour is outside [mMinHour, mMaxHour].
     * For example, with a minimum of 8, hour 10 gives 2.
     */
    public int getIndexHour(int hour) {
        int index = 0;

        for (int i = mMinHour; i <= mMaxHour; i++) {
            if (i == hour) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public int getIndexMin(int min) {
        int index = 0;

        for (int i = mMinMin; i <= mMaxMin; i++) {
            if (i == min) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public int getSelectedHour() {
        return getSelectDataInt(mHourWheel, mHourAdapter);
    }

    public int getSelectedMin() {
        return getSelectDataInt(mMinuteWheel, mMinuteAdapter);
    }

    /**
     * Builds today's date with the selected hour and minute. Seconds and milliseconds keep their
     * values from the moment of the call.
     */
    public long getDateLong() {
        int hour = getSelectDataInt(mHourWheel, mHourAdapter);
        int min = getSelectDataInt(mMinuteWheel, mMinuteAdapter);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        return c.getTimeInMillis();
    }


    /**
     * Returns null if either argument is null; otherwise returns the text at the wheel's current
     * position.
     */
    public String getSelectData(WheelView wheel, CalendarTextAdapter adapter) {
        if (wheel == null || adapter == null) {
            return null;
        }
        return adapter.getItemText(wheel.getCurrentItem());
    }

    private int getSelectDataInt(WheelView wheel, CalendarTextAdapter adapter) {
        String data = getSelectData(wheel, adapter);
        // Null or empty text gives 0; otherwise the text is parsed as a decimal integer.
        return TextUtils.isEmpty(data) ? 0 : Integer.valueOf(data);
    }


}
