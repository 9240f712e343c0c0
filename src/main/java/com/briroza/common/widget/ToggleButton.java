/*
 * Draws a pill-shaped track in the on or off colour, with a round knob at the right or left end,
 * and flips the state on each click through its own listener. setToggle, toggleOn and toggleOff
 * only store the state and redraw; nothing is told of the change.
 */
package com.briroza.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

/**
 * 开关: a switch that flips on each tap. It starts off.
 */
public class ToggleButton extends View implements View.OnClickListener {
    private boolean mToggleOn;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mOnColor;
    private int mOffColor;
    private int mKnobColor;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOnColor = getResources().getColor(R.color.common_toggle_on);
        mOffColor = getResources().getColor(R.color.common_toggle_off);
        mKnobColor = getResources().getColor(R.color.common_toggle_knob);
        setClickable(true);
        // The view is its own click listener; a later setOnClickListener call replaces it, and
        // taps then no longer toggle.
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 50×30 dp plus padding; resolveSize gives the parent's size instead for an exact
        // spec and caps the request for an at-most spec.
        int width = resolveSize(UnitUtils.dip2px(getContext(), 50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(UnitUtils.dip2px(getContext(), 30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    private void toggle() {
        setToggle(!mToggleOn);
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    public void setToggle(boolean on) {
        mToggleOn = on;
        invalidate();
    }

    /**
     * @return 1 when on, 0 when off
     */
    public int getToggleStateForInt() {
        return mToggleOn ? 1 : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // A view with no room inside its padding draws nothing.
        if (right <= left || height <= 0) {
            return;
        }
        // Half the height as the corner radius makes both ends full semicircles.
        float radius = height / 2f;
        mRect.set(left, top, right, bottom);
        mPaint.setColor(mToggleOn ? mOnColor : mOffColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = height / 10f;
        float knobRadius = radius - inset;
        // Example: a height of 30 px gives radius 15, inset 3 and knob radius 12; when on, the
        // knob's centre is 15 px left of the right edge.
        float cx = mToggleOn ? right - radius : left + radius;
        mPaint.setColor(mKnobColor);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }
}
