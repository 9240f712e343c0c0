/*
 * Keeps the type, start date and title in fields until onCreate builds the view. onCreate then
 * adds exactly one picker to the content frame: a TimePicker for TYPE_TIME, a DatePicker for any
 * other type. setDate and setTitle work both before and after creation: they store the value and
 * push it to the views only once those exist. Confirming reads epoch milliseconds from the picker
 * that was built and formats them with the string for that type. Either button then dismisses the
 * dialog.
 */
package com.briroza.nuskin.ui.widget.pickview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;

/**
 * Bottom dialog for picking a date (year/month/day wheels) or, with {@link #TYPE_TIME}, a time of
 * day (hour/minute wheels). Confirming calls the listener with the pick formatted by
 * R.string.date_format or R.string.time_format and as epoch milliseconds.
 */
public class DateTimePickerDialog extends Dialog implements View.OnClickListener {
    /** Year, month and day wheels. */
    public static final int TYPE_DATE = 0;
    /** Hour and minute wheels; the time is returned on today's date. */
    public static final int TYPE_TIME = 513;

    /**
     * The type is fixed at construction, and every value other than TYPE_TIME gives the date
     * wheels.
     */
    private final int mType;
    private long mDate;
    private CharSequence mTitle;
    private OnSelectDateListener mListener;

    private TextView mTitleView;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public DateTimePickerDialog(Context context) {
        this(context, TYPE_DATE);
    }

    public DateTimePickerDialog(Context context, int type) {
        super(context, R.style.Dialog_Bottom);
        mType = type;
        // The start defaults to the moment of construction, so a dialog shown without setDate
        // opens on the current date or time.
        mDate = System.currentTimeMillis();
        // This is only the default title for the type; setTitle replaces it, and onCreate shows
        // whichever value is held.
        mTitle = context.getString(type == TYPE_TIME ? R.string.select_time : R.string.picker_select_date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_time_picker);
        mTitleView = (TextView) findViewById(R.id.picker_title);
        mTitleView.setText(mTitle);
        FrameLayout content = (FrameLayout) findViewById(R.id.picker_content);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mType == TYPE_TIME) {
            mTimePicker = new TimePicker(getContext());
            // The picker gets mDate as soon as it is built, so a setDate call made before the
            // dialog was first shown still takes effect.
            mTimePicker.setDate(mDate);
            content.addView(mTimePicker, lp);
        } else {
            mDatePicker = new DatePicker(getContext());
            mDatePicker.setDate(mDate);
            content.addView(mDatePicker, lp);
        }
        findViewById(R.id.picker_cancel).setOnClickListener(this);
        findViewById(R.id.picker_ok).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // Each call to show stretches the window to the full screen width and pins it to the
            // bottom.
            lp.width = dm.widthPixels;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        // Before onCreate the title view does not exist, so only mTitle is kept, and onCreate
        // shows it.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    /**
     * The date (or time) the wheels start at, in epoch milliseconds.
     */
    public void setDate(long date) {
        mDate = date;
        // Only the picker built for mType is non-null, so only that one is updated. Before
        // onCreate both pickers are null and mDate alone carries the value.
        if (mDatePicker != null) {
            mDatePicker.setDate(date);
        }
        if (mTimePicker != null) {
            mTimePicker.setDate(date);
        }
    }

    public void setSelectDateListener(OnSelectDateListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or confirm with no listener, skips this block and only dismisses.
        if (v.getId() == R.id.picker_ok && mListener != null) {
            long time;
            String timeStr;
            // The same type test as in onCreate chooses the picker, so the picker read here is
            // always the one that was built.
            if (mType == TYPE_TIME) {
                time = mTimePicker.getDateLong();
                timeStr = TimeUtil.format(time, getContext().getString(R.string.time_format));
            } else {
                time = mDatePicker.getDateLong();
                timeStr = TimeUtil.format(time, getContext().getString(R.string.date_format));
            }
            // The listener runs before dismiss, while the dialog is still showing.
            mListener.onSelected(timeStr, time);
        }
        dismiss();
    }

    public interface OnSelectDateListener {
        /**
         * @param timeStr the pick as shown text (date_format or time_format)
         * @param time    the pick in epoch milliseconds
         */
        void onSelected(String timeStr, long time);
    }
}
