package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Horizontal ruler for picking a whole number from 0 to {@link #MAX_VALUE} (minutes of a sport):
 * one tick per unit, a long labelled tick every 10. The value under the centre line is the value;
 * dragging or flinging the ruler changes it, and it always settles on a tick.
 */
public class RulerView extends View {
    /**
     * With 10dp ticks the ruler is 6000dp long, for example 12000 px at density 2.
     */
    public static final int MAX_VALUE = 600;
    private static final int MIN_VALUE = 0;
    private static final float TICK_SPACING_DP = 10f;
    private static final int COLOR_TICK = 0xFF999999;
    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_INDICATOR = 0xFFFF8A00;

    private int mValue = MIN_VALUE;
    /** Ruler position in pixels: value * spacing plus the part of a tick being dragged. */
    private float mOffset;
    private float mSpacing;
    private float mDensity;
    private Paint mTickPaint;
    private Paint mTextPaint;
    private Paint mIndicatorPaint;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mLastX;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    private OnValueChangeListener mListener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mSpacing = TICK_SPACING_DP * mDensity;
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickPaint.setColor(COLOR_TICK);
        mTickPaint.setStrokeWidth(mDensity);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(COLOR_INDICATOR);
        mIndicatorPaint.setStrokeWidth(3 * mDensity);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * Moves the ruler to the value (an index is a value: tick i is i); values out of range are
     * clamped. The listener is not told.
     */
    public void setCurrentIndex(int index) {
        // Stops a running fling, so computeScroll cannot move the ruler off the value set here.
        mScroller.forceFinished(true);
        mValue = clamp(index);
        // Lands exactly on the tick, so no settle is needed afterwards.
        mOffset = mValue * mSpacing;
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    private int clamp(int value) {
        return Math.max(MIN_VALUE, Math.min(MAX_VALUE, value));
    }

    /**
     * Moves the ruler to a pixel position and reports the value under the centre when it changes.
     */
    private void moveTo(float offset) {
        float max = MAX_VALUE * mSpacing;
        // Kept between the first and the last tick, for example 0 to 12000 px with 20 px spacing.
        mOffset = Math.max(MIN_VALUE * mSpacing, Math.min(max, offset));
        // Nearest tick: with 20 px spacing, offset 130 gives 6.5, which rounds to 7.
        int value = clamp(Math.round(mOffset / mSpacing));
        // moveTo runs on every move and animation frame; the listener hears only when the value
        // actually changes.
        if (value != mValue) {
            mValue = value;
            if (mListener != null) {
                mListener.onValueChange(value);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a parent, such as a pager or a scrolling container, from taking the
                    // horizontal drag away from the ruler.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mScroller.forceFinished(true);
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                mLastX = event.getX();
                // Dragging the ruler left brings larger values under the centre.
                moveTo(mOffset - dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped at the system maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    // Velocity is negated for the same reason dx is subtracted in ACTION_MOVE: a
                    // finger moving right lowers the offset.
                    mScroller.fling((int) mOffset, 0, -velocity, 0,
                            (int) (MIN_VALUE * mSpacing), (int) (MAX_VALUE * mSpacing), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    /** Slides to the nearest tick. */
    private void settle() {
        // Both sides are truncated to whole pixels, so a gap under one pixel counts as already
        // there.
        int target = (int) (mValue * mSpacing);
        int current = (int) mOffset;
        if (target != current) {
            mScroller.startScroll(current, 0, target - current, 0, 200);
            postInvalidateOnAnimation();
        } else {
            // Snaps without animation and drops any fraction of a pixel.
            mOffset = target;
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Every frame goes through moveTo, so the listener hears each value passed during a
            // fling.
            moveTo(mScroller.getCurrX());
            if (mScroller.isFinished()) {
                // After a fling this slides to the nearest tick. After that slide the target
                // equals the offset, so the next settle only snaps and the animation ends.
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float shortTick = height / 5f;
        float longTick = height / 3f;
        // Only the ticks that fit on screen are drawn.
        int first = clamp((int) Math.floor((mOffset - centerX) / mSpacing));
        int last = clamp((int) Math.ceil((mOffset + centerX) / mSpacing));
        canvas.drawLine(0, 0, width, 0, mTickPaint);
        for (int i = first; i <= last; i++) {
            // Tick i sits i spacings from the start; the tick equal to mOffset lands on the centre
            // line.
            float x = centerX + i * mSpacing - mOffset;
            boolean major = i % 10 == 0;
            canvas.drawLine(x, 0, x, major ? longTick : shortTick, mTickPaint);
            if (major) {
                canvas.drawText(String.valueOf(i), x, longTick + mTextPaint.getTextSize() + 2 * mDensity, mTextPaint);
            }
        }
        // Drawn last so the indicator lies over the ticks.
        canvas.drawLine(centerX, 0, centerX, longTick * 1.2f, mIndicatorPaint);
    }

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }
}
