/*
 * Draws one dashed stroke through the centre of the view along its longer side, with a square view
 * counting as wide. The paint is set up once in the constructor, the path is rebuilt on each draw,
 * and padding trims the ends.
 */
package com.briroza.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

/**
 * 虚线: a dashed line across the middle of the view, horizontal when the view is wider than
 * high, vertical otherwise.
 */
public class DashLine extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public DashLine(Context context) {
        this(context, null);
    }

    public DashLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dashes and gaps are both this length, and the pattern starts with a dash (phase 0).
        float dash = UnitUtils.dip2px(context, 4);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getResources().getColor(R.color.common_dash_line));
        mPaint.setStrokeWidth(Math.max(1, UnitUtils.dip2px(context, 1)));
        mPaint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
        // Dash effects are not drawn by the hardware renderer on older systems.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset first, or every redraw would add another segment to the same path.
        mPath.reset();
        if (getWidth() >= getHeight()) {
            float y = getHeight() / 2f;
            // Example: a 200×6 view with padding 10 on the left and right draws from (10, 3) to
            // (190, 3).
            mPath.moveTo(getPaddingLeft(), y);
            mPath.lineTo(getWidth() - getPaddingRight(), y);
        } else {
            float x = getWidth() / 2f;
            mPath.moveTo(x, getPaddingTop());
            mPath.lineTo(x, getHeight() - getPaddingBottom());
        }
        canvas.drawPath(mPath, mPaint);
    }
}
