/*
 * Builds a vertical, centered stack of an icon, a count and a title, with content taken from XML
 * attributes. The count is a ProgressButton that can show a loading state until setCount supplies
 * text. showTips sets a flag shared with the inner Icon view and redraws it. While that flag is
 * true, the icon paints a small red dot near its upper right.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.briroza.nuskin.R;

public class MineButton extends LinearLayout {
    private Icon mIcon;
    private ProgressButton mCount;
    private TextView mTitle;

    private int mIconId;
    private String mCountString;
    private String mTitleString;
    private boolean isShowTips;

    public MineButton(Context context) {
        this(context, null);
    }

    public MineButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are read by position within R.styleable.MineButton: index 1 is the icon resource
        // (0 when absent), 0 the count text and 2 the title.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineButton);
        mIconId = typedArray.getResourceId(1, 0);
        mCountString = typedArray.getString(0);
        mTitleString = typedArray.getString(2);
        typedArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // The order of these calls sets the top-to-bottom order of the children in the column.
        addIcon();
        addCount();
        addTitle();
    }

    private void addIcon() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mIcon = new Icon(getContext());
        mIcon.setLayoutParams(lp);
        mIcon.setImageResource(mIconId);
        addView(mIcon);
    }

    private void addCount() {
        mCount = new ProgressButton(getContext());
        int gap = getContext().getResources().getDimensionPixelSize(R.dimen.gap_grade_1);
        int minWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dp_50);
        int minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_25);
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.E_title);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A margin of one gap on every side separates the count from the icon above and the title
        // below.
        lp.setMargins(gap, gap, gap, gap);
        mCount.setLayoutParams(lp);
        mCount.setBackgroundResource(R.drawable.round_semipermeable_no_line);
        mCount.setMinimumWidth(minWidth);
        mCount.setMinimumHeight(minHeight);
        mCount.setTextColor(0xffef8936);
        // ProgressButton.setTextSize takes pixels, like the title's size.
        mCount.setTextSize(textSize);
        mCount.setText(mCountString);
        addView(mCount);
    }

    private void addTitle() {
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.E_title);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitle = new TextView(getContext());
        mTitle.setLayoutParams(lp);
        mTitle.setTextColor(0xffffffff);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitle.setText(mTitleString);
        addView(mTitle);
    }

    public void showLoading() {
        mCount.showLoading();
    }

    public void setCount(String count) {
        mCount.setText(count);
    }

    public boolean isShowTips() {
        return isShowTips;
    }

    /**
     * Only the icon is invalidated, since the dot is the only thing the flag changes.
     */
    public void showTips(boolean b) {
        isShowTips = b;
        mIcon.invalidate();
    }

    /**
     * Reads the outer isShowTips field at draw time, so it has to stay a non-static inner class.
     */
    private class Icon extends ImageView {
        private Paint mPromt;
        private int mRadius;
        public Icon(Context context) {
            super(context);
            mRadius = UnitUtils.dip2px(context, 2);
            mPromt = new Paint();
            mPromt.setColor(0xffff0000);
            mPromt.setAntiAlias(false);
            mPromt.setDither(false);

            // Left and right padding each grow by the dot's diameter so the image stays clear of
            // the dot, which is drawn inside the right padding. For example, a 4 px radius adds 8
            // px on each side.
            setPadding(getPaddingLeft() + mRadius * 2, getPaddingTop(),
                    getPaddingRight() + mRadius * 2, getPaddingBottom());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (isShowTips) {
                int width = getWidth();
                int height = getHeight();
                // The dot's center sits one radius in from the right edge and a quarter of the way
                // down. For example, a view 80 px tall with a 4 px radius gives y = 20 and x =
                // width - 4.
                int x = width - mRadius;
                int y = (int) (height * 0.25);
                canvas.drawCircle(x, y, mRadius, mPromt);
            }
        }
    }
}
