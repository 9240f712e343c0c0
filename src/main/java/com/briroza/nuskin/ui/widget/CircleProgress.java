/*
 * Draws a round gauge: an outer thin ring with a gap at the bottom where the icon sits, an inner
 * full ring, a colored progress arc over it starting at 12 o'clock, and centered title, value and
 * unit text. The constructor reads attributes, and init builds the paints. onMeasure derives the
 * center, both radii, both bounding rectangles and the text sizes from the smaller side of the
 * view, and onDraw uses those fields. set() replaces the value and the progress and redraws; the
 * title, unit, icon and color come only from attributes.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.briroza.common.utils.ImageUtils;
import com.briroza.nuskin.R;

/**
 * 自定义圆形进度控件
 */

public class CircleProgress extends View{
    // 进度背景圆
    private Paint mProgressBackPaint;
    // 最外层背景圆
    private Paint mOutermostPaint;
    // 当前进度圆
    private Paint mProgressPaint;
    // icon
    private Paint mIconPaint;
    // 标题
    private Paint mTitlePaint;
    // 数值
    private Paint mValuePaint;
    // 数值单位
    private Paint mValueUnitPaint;

    /**
     * Bitmap made from drawable attribute 0. onDraw reads its width and height to center it on the
     * outer ring.
     */
    private Bitmap mIcon;

    private int mProgressColor;
    /**
     * Used directly as a sweep angle in degrees. For example, 90 draws a quarter circle clockwise
     * from the top, and 360 draws the full ring.
     */
    private int mProgress;
    // 最外层半径
    protected float mOutermostRadius;
    // 当前进度 半径
    protected float mProgressRadius;
    // 外层矩形尺寸
    private RectF mOutermostRectF;
    // 内层进度矩形尺寸
    private RectF mProgressRectF;
    // 中间圆形区域的中心点位置
    private int mCenterX;
    private int mCenterY;
    private String mTitle;
    private String mValue;
    private String mValueUnit;

    /**
     * The gap_grade_3 offset, used to lift the title above the center and push the unit below the
     * value baseline.
     */
    private int mGap;

    private float mTextSize;

    public CircleProgress(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by index: 0 icon, 1 color, 2 title, 3 value, 4 unit.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);

        // The progress color is copied into the arc, value and unit paints in init, so it is fixed
        // after construction.
        mProgressColor = a.getColor(1, 0xFFEF8936);
        mTitle = a.getString(2);
        mValue = a.getString(3);
        mValueUnit = a.getString(4);
        Drawable drawable = a.getDrawable(0);
        mIcon = ImageUtils.drawableToBitmap(drawable);
        a.recycle();

        init();
    }

    /**
     * 设置数值和进度
     * @param value
     */
    public void set(String value,int progress){
        mValue = value;
        // Progress is not clamped; any int becomes the sweep angle in onDraw.
        mProgress = progress;
        invalidate();
    }

    private void init(){
        int strokeWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_8);
        mGap = getContext().getResources().getDimensionPixelOffset(R.dimen.gap_grade_3);

        mOutermostRectF = new RectF();
        mProgressRectF = new RectF();

        mOutermostPaint = new Paint();
        mOutermostPaint.setDither(true);
        mOutermostPaint.setAntiAlias(true);
        mOutermostPaint.setStyle(Paint.Style.STROKE);
        mOutermostPaint.setColor(0xFFC8C8C8);

        mProgressBackPaint = new Paint();
        mProgressBackPaint.setDither(true);
        mProgressBackPaint.setAntiAlias(true);
        mProgressBackPaint.setStrokeWidth(strokeWidth);
        mProgressBackPaint.setStyle(Paint.Style.STROKE);
        mProgressBackPaint.setColor(0xFFC8C8C8);

        mIconPaint = new Paint();

        mProgressPaint = new Paint();
        mProgressPaint.setDither(true);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(mProgressColor);

        mTitlePaint = new Paint();
        mTitlePaint.setDither(true);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(0xFF87989A);

        mValuePaint = new Paint();
        mValuePaint.setDither(true);
        mValuePaint.setAntiAlias(true);
        mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mValuePaint.setColor(mProgressColor);

        mValueUnitPaint = new Paint();
        mValueUnitPaint.setDither(true);
        mValueUnitPaint.setAntiAlias(true);
        mValueUnitPaint.setColor(mProgressColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: on a 200×300 view, min 200 × 0.85 / 2 gives an outer radius of 85. The progress
        // radius is then 85 × 0.82 = 69.7.
        mOutermostRadius = (float) (Math.min(width,height) * 0.85 / 2);
        mProgressRadius = (float)(mOutermostRadius*0.82);

        mCenterX = width / 2;
        mCenterY = height / 2;

        mOutermostRectF.left   = mCenterX - mOutermostRadius;
        mOutermostRectF.right  = mCenterX + mOutermostRadius;
        mOutermostRectF.top    = mCenterY - mOutermostRadius;
        mOutermostRectF.bottom = mCenterY + mOutermostRadius;

        mProgressRectF.left   = mCenterX - mProgressRadius;
        mProgressRectF.right  = mCenterX + mProgressRadius;
        mProgressRectF.top    = mCenterY - mProgressRadius;
        mProgressRectF.bottom = mCenterY + mProgressRadius;

        // Text size is a third of 82% of the progress diameter. With radius 69.7 that is about
        // 38.1, giving a title of about 22.9, a value of 38.1 and a unit of about 22.1.
        mTextSize = (float)(mProgressRadius * 2 * 0.82 / 3);
        mTitlePaint.setTextSize(mTextSize * 0.6f);
        mValuePaint.setTextSize(mTextSize);
        mValueUnitPaint.setTextSize(mTextSize * 0.58f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Android angles run clockwise from 3 o'clock. Starting at -255 (which is 105) and
        // sweeping 330 ends at 75, which leaves a 30° gap centered on the bottom.
        canvas.drawArc(mOutermostRectF, -255, 330, false, mOutermostPaint);

        int iconX = mCenterX - mIcon.getWidth() / 2;
        // The icon's center is put on the bottom point of the outer ring, inside that gap.
        int iconY = (int) (mCenterY + mOutermostRadius - mIcon.getHeight() / 2);
        canvas.drawBitmap(mIcon, iconX, iconY, mIconPaint);

        canvas.drawCircle(mCenterX, mCenterY, mProgressRadius, mProgressBackPaint);
        // -90 is 12 o'clock, so progress grows clockwise from the top over the full grey inner
        // circle.
        canvas.drawArc(mProgressRectF, -90, mProgress, false, mProgressPaint);

        int titleWidth = (int) mTitlePaint.measureText(mTitle);
        int titleHeight = (int) getFontHeight(mTitlePaint);
        // The title is centered horizontally, with its baseline half a line height plus half a gap
        // above the center.
        canvas.drawText(mTitle, mCenterX - titleWidth / 2, mCenterY - titleHeight / 2 - mGap / 2, mTitlePaint);

        int valueWidth = (int) mValuePaint.measureText(mValue);
        int valueUnitWidth = (int) mValueUnitPaint.measureText(mValueUnit);
        int totalWidth = valueWidth + valueUnitWidth;
        // The value and unit are centered as one run; the unit starts a fifth of mGap after the
        // value and sits lower by half a gap.
        int left = mCenterX - totalWidth / 2;

        int valueHeight = (int) getFontHeight(mValuePaint);
        canvas.drawText(mValue, left, mCenterY + valueHeight / 2, mValuePaint);

        int valueUnitHeight = (int) getFontHeight(mValueUnitPaint);
        canvas.drawText(mValueUnit, left + valueWidth + mGap / 5, mCenterY + valueUnitHeight / 2 + mGap / 2, mValueUnitPaint);
    }

    /**
     * Descent minus ascent is the font's line height without leading. Ascent is negative, so the
     * result is positive.
     */
    public static float getFontHeight(Paint paint){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }
}
