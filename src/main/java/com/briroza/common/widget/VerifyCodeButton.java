package com.briroza.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

/**
 * 获取验证码按钮: shows its label, a spinner while the code is requested (showLoading) and a
 * countdown after the code was sent (startTiming), during which it takes no clicks. reset()
 * brings back the label at once. Attributes: padding, button_text_color, button_text_size (the
 * VerifyCodeButton styleable, which ProgressButton shares) and android:text for the label.
 */
public class VerifyCodeButton extends FrameLayout {
    /** Seconds before a new code can be asked for. */
    private static final int TIMING_SECONDS = 60;

    private TextView mDisplayView;
    private ProgressBar mProgressBar;
    private CharSequence mLabel;
    private int mSecondsLeft;
    private boolean mTiming;
    private boolean mLoading;
    private OnTimingListener mOnTimingListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The count is lowered before it is checked, so after startTiming shows 60 the next
            // tick shows 59. At 0 it resets instead of showing the number, so onTiming never
            // receives 0.
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                reset();
            } else {
                showSeconds();
                if (mOnTimingListener != null) {
                    mOnTimingListener.onTiming(mSecondsLeft);
                }
                // Only one tick is ever pending, because startTiming and onAttachedToWindow remove
                // any pending tick before posting.
                postDelayed(this, 1000);
            }
        }
    };

    public VerifyCodeButton(Context context) {
        this(context, null);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Padding defaults to 4 dp and text size to 14 sp when the attributes are absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeButton);
        int padding = a.getDimensionPixelSize(R.styleable.VerifyCodeButton_padding, UnitUtils.dip2px(context, 4));
        int textColor = a.getColor(R.styleable.VerifyCodeButton_button_text_color,
                getResources().getColor(R.color.common_text_grey));
        int textSize = a.getDimensionPixelSize(R.styleable.VerifyCodeButton_button_text_size, UnitUtils.sp2px(context, 14));
        a.recycle();
        // android:text is not part of the VerifyCodeButton styleable, so it is read on its own. A
        // missing text falls back to the common_get_verify_code string.
        TypedArray text = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mLabel = text.getText(0);
        text.recycle();
        if (mLabel == null) {
            mLabel = getResources().getText(R.string.common_get_verify_code);
        }

        setPadding(padding, padding, padding, padding);
        setClickable(true);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.INVISIBLE);
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mDisplayView = new TextView(context);
        mDisplayView.setId(R.id.common_verify_code_text);
        mDisplayView.setGravity(Gravity.CENTER);
        mDisplayView.setTextColor(textColor);
        mDisplayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mDisplayView.setText(mLabel);
        addView(mDisplayView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnTimingListener(OnTimingListener listener) {
        mOnTimingListener = listener;
    }

    /**
     * Shows the spinner in place of the label until startTiming or reset.
     */
    public void showLoading() {
        mLoading = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mDisplayView.setVisibility(View.INVISIBLE);
        setEnabled(false);
    }

    /**
     * Starts the countdown of TIMING_SECONDS, showing the seconds left.
     */
    public void startTiming() {
        // Without this, calling startTiming while a countdown runs would leave two ticks posted,
        // and the count would drop two seconds per second.
        removeCallbacks(mTick);
        mLoading = false;
        mTiming = true;
        mSecondsLeft = TIMING_SECONDS;
        mProgressBar.setVisibility(View.INVISIBLE);
        mDisplayView.setVisibility(View.VISIBLE);
        setEnabled(false);
        showSeconds();
        if (mOnTimingListener != null) {
            mOnTimingListener.onTiming(mSecondsLeft);
        }
        postDelayed(mTick, 1000);
    }

    /**
     * Stops any countdown or loading and shows the label again, and tells the listener that the
     * timing ended.
     */
    public void reset() {
        removeCallbacks(mTick);
        mTiming = false;
        mLoading = false;
        mProgressBar.setVisibility(View.INVISIBLE);
        mDisplayView.setVisibility(View.VISIBLE);
        mDisplayView.setText(mLabel);
        setEnabled(true);
        // onTimingEnd is called on every reset, including after showLoading or when no countdown
        // ran.
        if (mOnTimingListener != null) {
            mOnTimingListener.onTimingEnd();
        }
    }

    private void showSeconds() {
        mDisplayView.setText(getResources().getString(R.string.common_verify_code_timing, mSecondsLeft));
    }

    /**
     * No clicks while loading or counting down.
     */
    @Override
    public boolean performClick() {
        // mTiming and mLoading are checked as well as isEnabled, so a setEnabled(true) from
        // outside during loading or counting still lets no click through.
        if (mTiming || mLoading || !isEnabled()) {
            return false;
        }
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticks are dropped on detach, so a view attached again resumes from the seconds it had
        // left. Time spent detached is not counted.
        if (mTiming) {
            removeCallbacks(mTick);
            postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps the posted tick from running on a view that has left the window.
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    public interface OnTimingListener {
        /**
         * @param time seconds left
         */
        void onTiming(int time);

        void onTimingEnd();
    }
}
