package com.briroza.nuskin.ui.widget.pickview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.briroza.nuskin.ui.widget.pickview.adapters.CalendarTextAdapter;
import com.briroza.nuskin.ui.widget.pickview.adapters.TipAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Three-wheel year/month/day picker built like {@link TimePicker}: each wheel lists its range as
 * decimal strings followed by a unit label. The day wheel follows the length of the picked month.
 */
public class DatePicker extends LinearLayout {
    /** Years shown before and after the current year. */
    private static final int YEARS_BEFORE = 100;
    /**
     * For current year Y the year wheel lists Y-100 to Y+10, 111 entries; wheel index i is year
     * mMinYear + i.
     */
    private static final int YEARS_AFTER = 10;

    private static final int TIP_YEAR = 0;
    private static final int TIP_MONTH = 1;
    private static final int TIP_DAY = 2;

    private ArrayList<String> mYearData = new ArrayList<String>();
    private ArrayList<String> mMonthData = new ArrayList<String>();
    private ArrayList<String> mDayData = new ArrayList<String>();

    private CalendarTextAdapter mYearAdapter;
    private CalendarTextAdapter mMonthAdapter;
    private CalendarTextAdapter mDayAdapter;

    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;

    private int mMinYear;
    private int mMaxYear;

    /** Hour, minute, second and millisecond of the date last set; kept in the picked date. */
    private Calendar mTimeOfDay = Calendar.getInstance();

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        mMinYear = currentYear - YEARS_BEFORE;
        mMaxYear = currentYear + YEARS_AFTER;
        for (int i = mMinYear; i <= mMaxYear; i++) {
            mYearData.add(String.valueOf(i));
        }
        for (int i = 1; i <= 12; i++) {
            mMonthData.add(String.valueOf(i));
        }
        // Starts with 31 days so any day has a slot; updateDays trims the list to the picked
        // month.
        fillDays(31);

        mYearAdapter = new CalendarTextAdapter(context, mYearData, 0);
        mYearWheel = addWheel(mYearAdapter);
        addTip(TIP_YEAR);
        mMonthAdapter = new CalendarTextAdapter(context, mMonthData, 0);
        mMonthWheel = addWheel(mMonthAdapter);
        addTip(TIP_MONTH);
        mDayAdapter = new CalendarTextAdapter(context, mDayData, 0);
        mDayWheel = addWheel(mDayAdapter);
        addTip(TIP_DAY);

        setDate(System.currentTimeMillis());
    }

    private WheelView addWheel(CalendarTextAdapter adapter) {
        WheelView wheel = new WheelView(getContext());
        wheel.setViewAdapter(adapter);
        wheel.setCyclic(false);
        wheel.addChangingListener(mChangedListener);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Number wheels share the spare width; the unit label wheels only wrap their content.
        lp.weight = 1;
        addView(wheel, lp);
        return wheel;
    }

    /** A disabled one-item wheel showing the unit label (TipAdapter's type codes). */
    private void addTip(int type) {
        WheelView tip = new WheelView(getContext());
        tip.setViewAdapter(new TipAdapter(getContext(), type));
        tip.setCyclic(false);
        tip.setEnabled(false);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void fillDays(int days) {
        mDayData.clear();
        for (int i = 1; i <= days; i++) {
            mDayData.add(String.valueOf(i));
        }
    }

    private OnWheelChangedListener mChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            ((CalendarTextAdapter) wheel.getViewAdapter()).setCurrentIndex(newValue);
            if (wheel == mYearWheel || wheel == mMonthWheel) {
                updateDays();
            }
        }
    };

    /**
     * Refills the day wheel with the length of the picked month, e.g. 29 days for February 2016;
     * a picked day past the end moves to the last day.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Cleared so the day is 1. Otherwise today's day, for example 31, would carry a short
        // month into the next one, and its length would be read instead.
        c.clear();
        c.set(Calendar.YEAR, getSelectedYear());
        c.set(Calendar.MONTH, getSelectedMonth() - 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Same length: the wheel's data and its picked day stay untouched.
        if (days == mDayData.size()) {
            return;
        }
        // A picked day past the new end moves to the last day: day 31 becomes index 28 in a 29-day
        // February.
        int dayIndex = Math.min(mDayWheel.getCurrentItem(), days - 1);
        fillDays(days);
        mDayAdapter.setData(mDayData);
        // Refilled before this call, so the index is always in range and setCurrentItem does not
        // ignore it.
        mDayWheel.setCurrentItem(dayIndex);
        mDayAdapter.setCurrentIndex(mDayWheel.getCurrentItem());
    }

    /**
     * Shows the date of the epoch milliseconds (default time zone); a year outside the listed
     * range is moved to its nearest end.
     */
    public void setDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // The whole Calendar is kept, so the hour, minute, second and millisecond come back in
        // getDateLong.
        mTimeOfDay = c;
        int year = Math.max(mMinYear, Math.min(mMaxYear, c.get(Calendar.YEAR)));
        select(mYearWheel, mYearAdapter, year - mMinYear);
        // Calendar.MONTH counts from 0, so it is the wheel index as it is.
        select(mMonthWheel, mMonthAdapter, c.get(Calendar.MONTH));
        // Days are refilled for the picked year and month first, so a day such as 31 has a slot
        // when selected.
        updateDays();
        select(mDayWheel, mDayAdapter, c.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private void select(WheelView wheel, CalendarTextAdapter adapter, int index) {
        wheel.setCurrentItem(index);
        // Reads the wheel back, because setCurrentItem ignores an index out of range; the adapter
        // then highlights the item actually shown.
        adapter.setCurrentIndex(wheel.getCurrentItem());
    }

    public int getSelectedYear() {
        return mMinYear + mYearWheel.getCurrentItem();
    }

    /** 1 to 12. */
    public int getSelectedMonth() {
        return mMonthWheel.getCurrentItem() + 1;
    }

    public int getSelectedDay() {
        return mDayWheel.getCurrentItem() + 1;
    }

    /**
     * The picked date with the time of day of the date last set.
     */
    public long getDateLong() {
        Calendar c = (Calendar) mTimeOfDay.clone();
        // Day 1 first, so setting year and month cannot roll past a short month before
        // getActualMaximum reads its length: 31 with February would become March.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, getSelectedYear());
        c.set(Calendar.MONTH, getSelectedMonth() - 1);
        // The day is capped again at the month's length.
        c.set(Calendar.DAY_OF_MONTH, Math.min(getSelectedDay(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTimeInMillis();
    }
}
