/*
 * A LinearLayout that holds an inflated container whose layout height is the header's visible
 * height, starting at 0. Callers drive that height through setVisibleHeight while the list is
 * pulled and read it back with getVisibleHeight. setState swaps the hint text and shows the
 * progress bar only while refreshing. setRefreshTime fills and reveals the last-refresh label
 * using TimeUtil.
 */
package com.briroza.nuskin.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroza.common.utils.TimeUtil;
import com.briroza.nuskin.R;

/**
 * Pull-to-refresh header of {@link XListView}: its visible height follows the pull, and its text
 * tells whether letting go refreshes.
 */
public class XListViewHeader extends LinearLayout {
    /**
     * Values for setState; any other value shows the normal hint.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;
    /**
     * Starts as NORMAL to match the hint set in the constructor, so an early
     * setState(STATE_NORMAL) is skipped as no change.
     */
    private int mState = STATE_NORMAL;

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container starts at height 0, so the header is hidden until pulled.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, lp);
        // Lays the container at the bottom edge of this layout.
        setGravity(Gravity.BOTTOM);
        // findViewById on this view searches the container added above, so these lookups must
        // follow addView.
        mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
        mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
        mHintTextView.setText(R.string.xlistview_header_hint_normal);
    }

    public void setState(int state) {
        // Repeated calls with the same state return early, leaving text and progress bar
        // untouched; mState is updated only after the views change.
        if (state == mState) {
            return;
        }
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mHintTextView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                mHintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
        }
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Shows when the list was last refreshed.
     */
    public void setRefreshTime(long time) {
        // Formats the time with TimeUtil.FORMAT_TIME into the string resource's placeholder.
        mTimeTextView.setText(getContext().getString(R.string.xlistview_header_last_time,
                TimeUtil.format(time, TimeUtil.FORMAT_TIME)));
        mTimeTextView.setVisibility(View.VISIBLE);
    }

    public void setVisibleHeight(int height) {
        // Clamps below zero, so e.g. -30 becomes 0 and fully hides the container; positive values
        // set the exact pixel height.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns whatever setVisibleHeight last set, or 0 from the constructor.
        return mContainer.getLayoutParams().height;
    }
}
