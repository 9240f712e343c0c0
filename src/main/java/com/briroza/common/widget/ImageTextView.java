/*
 * Puts an icon into the top compound drawable of a TextView, leaving the other three drawables
 * alone, and centres the text unless the layout sets android:gravity. When showPromt(true) has
 * been called, onDraw paints a filled circle after the text and icon. It is placed from
 * getIconRect, so it sits on the icon's top right corner, or in the view's top right corner inside
 * the padding when there is no icon.
 */
package com.briroza.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

/**
 * A text with an icon above it (attribute itv_icon, or android:drawableTop). showPromt draws a
 * small red dot at the icon's top right corner, e.g. for unread messages.
 */
public class ImageTextView extends TextView {
    private boolean mShowPromt;
    private Paint mPromtPaint;
    private int mPromtRadius;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only itv_icon is read here; an android:drawableTop is already applied by TextView and
        // stays when itv_icon is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        Drawable icon = a.getDrawable(R.styleable.ImageTextView_itv_icon);
        a.recycle();
        if (icon != null) {
            setIcon(icon);
        }
        // The raw attribute set is checked so that an explicit android:gravity in XML wins over
        // the centred default.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
        mPromtRadius = UnitUtils.dip2px(context, 4);
        mPromtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPromtPaint.setColor(getResources().getColor(R.color.common_promt));
    }

    public void setIcon(@DrawableRes int resId) {
        // A resId of 0 clears the top icon.
        setIcon(resId == 0 ? null : getResources().getDrawable(resId));
    }

    private void setIcon(Drawable icon) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], icon, drawables[2], drawables[3]);
    }

    /**
     * Where the icon is drawn, in this view's coordinates; an empty rect at the top centre when
     * there is no icon.
     */
    public Rect getIconRect() {
        Drawable icon = getCompoundDrawables()[1];
        int width = icon == null ? 0 : icon.getBounds().width();
        int height = icon == null ? 0 : icon.getBounds().height();
        int contentLeft = getCompoundPaddingLeft();
        int contentRight = getWidth() - getCompoundPaddingRight();
        // Example: width 100, compound paddings 10 and 10, icon 24 wide: left = 10 + (80 - 24) / 2
        // = 38, so the rect spans 38..62.
        int left = contentLeft + (contentRight - contentLeft - width) / 2;
        int top = getPaddingTop();
        return new Rect(left, top, left + width, top + height);
    }

    public void showPromt(boolean show) {
        // Redraws only when the flag really changes.
        if (mShowPromt != show) {
            mShowPromt = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowPromt) {
            Rect icon = getIconRect();
            float cx;
            float cy;
            if (icon.isEmpty()) {
                cx = getWidth() - getPaddingRight() - mPromtRadius;
                cy = getPaddingTop() + mPromtRadius;
            } else {
                // The circle's centre is on the icon's right edge and one radius below its top, so
                // its top touches the icon's top and half of it overhangs to the right.
                cx = icon.right;
                cy = icon.top + mPromtRadius;
            }
            canvas.drawCircle(cx, cy, mPromtRadius, mPromtPaint);
        }
    }
}
