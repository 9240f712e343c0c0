/*
 * Animates a progress bar capped at 90 together with a runner image and a label that follow the
 * bar's fill, placing those two children by hand after normal layout. to() sets the target
 * mProgress, and a Handler moves the shown value mTempProgress one step every UPDATE_TIME ms until
 * they match, calling moving() each time. moving() sets the bar and lays out runner and label from
 * positions cached in onLayout.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroza.nuskin.R;

public class RuningProgress extends LinearLayout {

    private static final String TAG = "RuningProgress";

    private static final int HANDLE_UPDATE = 1000;

    /**
     * Delay in ms between one-unit steps; going from 0 to 30 takes 30 steps, about 750 ms.
     */
    public static final int UPDATE_TIME = 25;

    private TextView mNotHaveUsedTr90;
    private TextView mAlreadyTextView;

    private TextView mDate0;
    private TextView mDate90;

    private ProgressBar mProgressBar;
    private ImageView mRunningGril;

    private int mAlreadyLeft;
    private int mAlreadyRight;
    private int mAlreadyWidth;
    private int mAlreadyTop;
    private int mAlreadyBottom;
    private int mProgressWidth;

    private int mRunningWidth;
    private int mRunningTop;
    private int mRunningBottom;

    private int mProgress = 0;

    private int mPadding;

    private int mTempProgress;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            moving(mTempProgress);

            if(mTempProgress < mProgress){
                mTempProgress ++;
                mHandler.sendEmptyMessageDelayed(HANDLE_UPDATE, UPDATE_TIME);
            }else if(mTempProgress > mProgress){
                mTempProgress --;
                mHandler.sendEmptyMessageDelayed(HANDLE_UPDATE, UPDATE_TIME);
            }else{
                // Reached when the shown value equals the target: the running animation is
                // replaced by a still frame, and no further step is posted.
                mRunningGril.setImageResource(R.drawable.run_6);
            }
        }
    };

    public RuningProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mPadding = (int) (context.getResources().getDimensionPixelOffset(R.dimen.gap_grade_2) + 5);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.widget_running_progress, this, true);

        mAlreadyTextView = (TextView) root.findViewById(R.id.alread_time);
        String date = getResources().getString(R.string.link_already_time, 0);
        mAlreadyTextView.setText(date);
        mNotHaveUsedTr90 = (TextView) root.findViewById(R.id.not_used_tr90);
        mDate0 = (TextView) root.findViewById(R.id.date_0);
        mDate90 = (TextView) root.findViewById(R.id.date_90);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progress);
        mRunningGril = (ImageView) root.findViewById(R.id.running_girl);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        mAlreadyLeft = mDate0.getRight();
        mAlreadyRight = mDate90.getLeft();
        mAlreadyWidth = mAlreadyTextView.getMeasuredWidth();
        mAlreadyTop = mAlreadyTextView.getTop();
        mAlreadyBottom = mAlreadyTextView.getBottom();
        // Sizes and edges are cached here because moving() runs outside layout and needs them;
        // before the first layout pass they are all 0.
        mProgressWidth = mProgressBar.getMeasuredWidth();

        mRunningWidth = mRunningGril.getMeasuredWidth();
        mRunningTop = mRunningGril.getTop();
        mRunningBottom = mRunningGril.getBottom();
        // Re-applies the label and runner at the shown progress, since super.onLayout resets the
        // manually moved children.
        moving(mTempProgress);
        Log.i(TAG, "mProgress = " + mProgress);
        Log.i(TAG, "mTempProgress = " + mTempProgress);
    }

    public void to(int progress, boolean animation) {

        if (progress <= 0) {
            mRunningGril.setVisibility(View.GONE);
            mNotHaveUsedTr90.setVisibility(View.VISIBLE);
        } else {
            mRunningGril.setVisibility(View.VISIBLE);
            mNotHaveUsedTr90.setVisibility(View.GONE);
        }

        // With the same target there is no label change or animation; only the bar is synced if it
        // differs.
        if (progress == mProgress) {
            if (mProgressBar.getProgress() != progress) {
                mProgressBar.setProgress(progress);
            }
            return;
        } else {
            // Stepping starts from the previous target; values above 90 are capped, but the label
            // below shows the uncapped value.
            mTempProgress = mProgress;
            mProgress = Math.min(progress, 90);
        }

        String date = getResources().getString(R.string.link_already_time, progress);
        mAlreadyTextView.setText(date);

        if (animation) {
            // The first step runs at once; the runner switches to the running drawable, which is
            // started if it is an AnimationDrawable.
            mHandler.sendEmptyMessage(HANDLE_UPDATE);
            mRunningGril.setImageResource(R.drawable.running);
            Drawable drawable = mRunningGril.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.start();
            }
        } else {
            // Without animation the shown value jumps to the target, and one step after 100 ms
            // draws it and sets the still frame.
            mTempProgress = mProgress;
            mHandler.sendEmptyMessageDelayed(HANDLE_UPDATE, 100);
        }

    }

    private void moving(int targetProgress) {

        int progress = targetProgress;
        // Multiplying before dividing keeps integer rounding to one place; for example, a 900 px
        // bar with max 90 at progress 30 gives 300 + mPadding.
        int mRight = mProgressWidth * progress / mProgressBar.getMax() + mPadding;
        mProgressBar.setProgress(progress);

        moveRunningGirl(mRight);
        moveDate(mRight);
    }

    private void moveRunningGirl(int suggestRight) {
        int left = Math.max(0, suggestRight - mRunningWidth);
        mRunningGril.layout(left, mRunningTop, left + mRunningWidth, mRunningBottom);
    }

    private void moveDate(int suggestRight) {
        // Puts the label's right edge at the point but between date_0's right and date_90's left:
        // with limits 100 and 800 and a width of 150, point 900 gives 650 to 800 and point 200
        // gives 100 to 250; the right limit is applied last, so it wins in a narrow gap.
        int left = Math.max(mAlreadyLeft, suggestRight - mAlreadyWidth);
        int right = Math.min(mAlreadyRight, left + mAlreadyWidth);
        left = right - mAlreadyWidth;
        mAlreadyTextView.layout(left, mAlreadyTop, right, mAlreadyBottom);
    }

    public void onResume() {
        // Posts a step that redraws the shown value and continues toward the target.
        mHandler.sendEmptyMessageDelayed(HANDLE_UPDATE, UPDATE_TIME);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(TAG, "1=====onDetachedFromWindow: mProgress = " + mProgress);
        Log.i(TAG, "1=====onDetachedFromWindow: mTempProgress = " + mTempProgress);

        // Removing pending steps stops the loop, since each step is posted only by the previous
        // one.
        mHandler.removeMessages(HANDLE_UPDATE);
    }
}
