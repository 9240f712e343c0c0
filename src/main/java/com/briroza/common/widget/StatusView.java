/*
 * Builds a centred spinner and a centred failure message in code and shows one of them at a time.
 * The view itself switches between VISIBLE and GONE, covering whatever is drawn beneath it only
 * while visible.
 */
package com.briroza.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrera.common.R;

/**
 * Covers the content while it loads (a spinner) or after it failed (a message); dismiss() hides
 * it. It starts hidden.
 */
public class StatusView extends FrameLayout {
    private ProgressBar mProgressBar;
    private TextView mMessage;

    public StatusView(Context context) {
        this(context, null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A background set in XML is kept; only a view without one gets the default colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_status_bg);
        }
        mProgressBar = new ProgressBar(context);
        // Fixed ids let callers find the spinner and the message with findViewById, for example to
        // change the text.
        mProgressBar.setId(R.id.common_status_progress);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mMessage = new TextView(context);
        mMessage.setId(R.id.common_status_message);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(getResources().getColor(R.color.common_text_grey));
        mMessage.setText(R.string.common_load_failed);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until showLoading or showError is called.
        setVisibility(GONE);
    }

    public void showLoading() {
        // The children are switched before the view itself is made visible.
        mProgressBar.setVisibility(VISIBLE);
        mMessage.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showError() {
        mProgressBar.setVisibility(GONE);
        mMessage.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    /**
     * While shown it keeps touches from the content under it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the whole touch stream, so views behind it get none of it while
        // it is shown.
        return getVisibility() == VISIBLE || super.onTouchEvent(event);
    }
}
