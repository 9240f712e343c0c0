/*
 * Draws a circular badge: four concentric rings in the progress color, with the value and its unit
 * centered, a time line below them, a title above and an icon above the title. onMeasure sizes the
 * view from the screen width and fixes the center and the outer square. onDraw calls drawCircle,
 * which shrinks a copy of that square ring by ring and returns the innermost bounds. drawInfo then
 * hands those bounds to computeTextSize, which rescales every text paint before any text is
 * placed. set and setInfo store new strings and request a redraw.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.briroza.common.utils.ImageUtils;
import com.briroza.common.utils.MathUtils;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;

public class SportCircle extends View {

    private static final String TAG = "SportCircle";

    /**
     * Only the starting size of mValuePaint; computeTextSize scales from whatever size the paint
     * currently holds, so this value merely seeds the first measurement.
     */
    private final float DEFAULT_TEXT_SIZE = 10;
    /**
     * Fraction of the inner ring's width left empty, so the value row targets 72% of that width.
     */
    private final float PADDING_RATIO = 0.28f;
    /**
     * Sizes relative to the value text: a value size of 100 gives unit 50, title 40 and time 32.
     */
    private final float VALUE_UNIT_SCALE_RATIO = 0.5f;
    private final float TITLE_SCALE_RATIO = 0.4f;
    private final float TIME_SCALE_RATIO = 0.32f;

    //尺寸
    protected float mOutermostRadius;
    private int mCenterX;
    private int mCenterY;
    private RectF mOutermostRectF;
    /**
     * Pixel spacing from gap_grade_2, used between value and unit and between text rows.
     */
    private int mGap;

    //属性
    private String mTitle;
    private String mValue;
    private String mValueUnit;
    private String mTime;
    private int mProgressColor;
    private int mProgress;
    private Bitmap mIcon;
    private float mTextSize;

    //绘制
    private Paint mOutermostPaint;
    private Paint mIconPaint;
    private TextPaint mTitlePaint;
    private TextPaint mTimePaint;
    private TextPaint mValuePaint;
    private TextPaint mValueUnitPaint;

    public SportCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SportCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Load attributes
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SportCircle);
        // Attributes are read by styleable index; the color falls back to 0xFFEF8936 when unset.
        mProgressColor = typedArray.getColor(1, 0xFFEF8936);
        mTitle = typedArray.getString(3);
        mTime = typedArray.getString(2);
        mValue = typedArray.getString(4);
        mValueUnit = typedArray.getString(5);
        Drawable iconDrawable = typedArray.getDrawable(0);
        // The drawable is converted to a bitmap once here; drawInfo draws that bitmap on every
        // frame.
        mIcon = ImageUtils.drawableToBitmap(iconDrawable);
        // The TypedArray is recycled only after all attributes have been read from it.
        typedArray.recycle();

        // Runs after the attributes are loaded because the text paints take mProgressColor.
        init();
    }

    /**
     * Stores the new value and progress and redraws; it uses invalidate, so callers must be on the
     * UI thread.
     */
    public void set(String value, int progress) {
        mValue = value;
        mProgress = progress;
        invalidate();
    }

    private void init() {
        this.mGap = getContext().getResources().getDimensionPixelOffset(R.dimen.gap_grade_2);
        this.mOutermostRectF = new RectF();
        //画笔
        mOutermostPaint = new Paint();
        mOutermostPaint.setDither(true);
        mOutermostPaint.setAntiAlias(true);
        mOutermostPaint.setStyle(Paint.Style.STROKE);

        this.mIconPaint = new Paint();

        this.mTitlePaint = new TextPaint();
        mTitlePaint.setDither(true);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(mProgressColor);

        this.mValuePaint = new TextPaint();
        mValuePaint.setDither(true);
        mValuePaint.setAntiAlias(true);
        mValuePaint.setColor(mProgressColor);
        mValuePaint.setTextSize(DEFAULT_TEXT_SIZE);

        this.mValueUnitPaint = new TextPaint();
        mValueUnitPaint.setDither(true);
        mValueUnitPaint.setAntiAlias(true);
        mValueUnitPaint.setColor(mProgressColor);
        // Seeded at half the value size so the first computeTextSize pass measures the unit at the
        // same ratio that VALUE_UNIT_SCALE_RATIO keeps afterwards.
        mValueUnitPaint.setTextSize(5);

        this.mTimePaint = new TextPaint();
        mTimePaint.setDither(true);
        mTimePaint.setAntiAlias(true);
        // Time text uses a grey resource color instead of the progress color.
        mTimePaint.setColor(color(R.color.nuskin_grey_text_color));

    }

    /**
     * Formats the time through a string resource, rounds the kcal total to one decimal, and uses
     * postInvalidate, so it can be called off the UI thread.
     */
    public void setInfo(String sleepTime, float totalKcalSum) {
        mTime = getContext().getString(R.string.link_sleep_time, sleepTime);
        mValue = MathUtils.roundToString(totalKcalSum, 1);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size comes from the screen, not from the measure specs: a 1080 px screen gives 1080x864,
        // a radius of 432, a center of (540,432) and an outer square spanning 108..972 by 0..864.
        int screenWidth = Utils.getScreenSize(getContext())[0];
        int width = screenWidth;
        int height = screenWidth * 4 / 5;
        setMeasuredDimension(width, height);

        // Integer division happens before the value is widened to float, so an odd side loses half
        // a pixel.
        mOutermostRadius = Math.min(width, height) / 2;
        Log.i(TAG, "onMeasure: mOutermostRadius = " + mOutermostRadius);
        mCenterX = width / 2;
        mCenterY = height / 2;
        mOutermostRectF.left = mCenterX - mOutermostRadius;
        mOutermostRectF.right = mCenterX + mOutermostRadius;
        mOutermostRectF.top = mCenterY - mOutermostRadius;
        mOutermostRectF.bottom = mCenterY + mOutermostRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rectF = this.drawCircle(canvas);
        this.drawInfo(canvas, rectF);

    }

    /**
     * 绘制能量球
     *
     * @param canvas 画布
     */
    private RectF drawCircle(Canvas canvas) {
        // Works on a copy because computeCircleRectF mutates its argument, and mOutermostRectF
        // must stay intact for later draws.
        RectF rectF = new RectF(this.mOutermostRectF);

        // A stroke is centered on its path, so each ring is inset by half the previous width plus
        // half its own so the rings touch without overlapping. With radius 432 the widths are 72,
        // 54, 28.8 and 2, and the path radii are 396, 333, 291.6 and 276.2.
        float lastWidth = 0;
        float width = this.mOutermostRadius / 6;
        mOutermostPaint.setStrokeWidth(width);
        // Alphas of 5, 50, 155 and 255 make the rings grow more opaque toward the center.
        setColorAndAlpha(mOutermostPaint, mProgressColor, 5);
        rectF = computeCircleRectF(rectF, lastWidth, width);
        canvas.drawArc(rectF, 0, 360, false, mOutermostPaint);

        lastWidth = width;
        width = this.mOutermostRadius / 8;
        mOutermostPaint.setStrokeWidth(width);
        setColorAndAlpha(mOutermostPaint, mProgressColor, 50);
        rectF = computeCircleRectF(rectF, lastWidth, width);
        canvas.drawArc(rectF, 0, 360, false, mOutermostPaint);

        lastWidth = width;
        width = this.mOutermostRadius / 15;
        mOutermostPaint.setStrokeWidth(width);
        setColorAndAlpha(mOutermostPaint, mProgressColor, 155);
        rectF = computeCircleRectF(rectF, lastWidth, width);
        canvas.drawArc(rectF, 0, 360, false, mOutermostPaint);

        lastWidth = width;
        width = 2;
        mOutermostPaint.setStrokeWidth(width);
        setColorAndAlpha(mOutermostPaint, mProgressColor, 255);
        rectF = computeCircleRectF(rectF, lastWidth, width);
        canvas.drawArc(rectF, 0, 360, false, mOutermostPaint);

        // The returned rect is the path of the innermost 2 px ring, 552.4 px wide in the example
        // above.
        return rectF;
    }

    /**
     * 绘制种类 时间 值
     *
     * @param canvas 画布
     */
    private void drawInfo(Canvas canvas, RectF rectF) {
        // Must run first: it sets the paint sizes and replaces a null value or unit with "" before
        // anything is measured.
        computeTextSize(rectF);
        //绘制值
        float startX = Layout.getDesiredWidth(mValue, mValuePaint)
                + mGap + Layout.getDesiredWidth(mValueUnit, mValueUnitPaint);
        startX = mCenterX - startX / 2;
        // The baseline sits half a value-line height below the center, so the value row straddles
        // the center roughly evenly.
        float startY = mCenterY + getFontHeight(mValuePaint) / 2;
        canvas.drawText(mValue, startX, startY, mValuePaint);
        startX = startX + Layout.getDesiredWidth(mValue, mValuePaint) + mGap;
        canvas.drawText(mValueUnit, startX, startY, mValueUnitPaint);
        //绘制时间
        startX = mCenterX - Layout.getDesiredWidth(mTime, mTimePaint) / 2;
        // The time baseline is one time-line height plus two gaps below the value baseline.
        startY += getFontHeight(mTimePaint) + mGap * 2;
        canvas.drawText(mTime, startX, startY, mTimePaint);
        //绘制运动类型 游泳 跑步
        startX = mCenterX - Layout.getDesiredWidth(mTitle, mTitlePaint) / 2;
        // The title baseline is one title-line height above the center, independent of the value
        // row.
        startY = mCenterY - getFontHeight(mTitlePaint);
        canvas.drawText(mTitle, startX, startY, mTitlePaint);
        //绘制图标
        startY = startY - getFontHeight(mTitlePaint) * 2 - mGap * 2;
        startX = mCenterX - mIcon.getWidth() / 2;
        canvas.drawBitmap(mIcon, startX, startY, mIconPaint);

    }

    /**
     * Clamps alpha to 0..255 and keeps only the RGB of color, replacing that color's own alpha.
     */
    private void setColorAndAlpha(Paint paint, int color, int alpha) {
        int alphaMin = Math.min(255, alpha);
        alphaMin = Math.max(0, alphaMin);
        paint.setARGB(alphaMin, Color.red(color), Color.green(color), Color.blue(color));
    }

    private int color(int r) {
        return getResources().getColor(r);
    }

    /**
     * Mutates the given rect in place and returns that same object.
     */
    private RectF computeCircleRectF(RectF rectF, float formerLineWidth, float nowLineWidth) {

        //使绘制面积不回退
        rectF.top += formerLineWidth / 2;
        rectF.left += formerLineWidth / 2;
        rectF.right -= formerLineWidth / 2;
        rectF.bottom -= formerLineWidth / 2;

        rectF.top += nowLineWidth / 2;
        rectF.left += nowLineWidth / 2;
        rectF.right -= nowLineWidth / 2;
        rectF.bottom -= nowLineWidth / 2;
        return rectF;
    }

    /**
     * 获得字体高度
     *
     * @param paint 画笔
     * @return descent 与 ascent 之差
     */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full positive line height.
        return fm.descent - fm.ascent;
    }

    private void computeTextSize(RectF rectF) {

        Log.i(TAG, "computeTextSize: rectF = " + rectF);
        // Null or empty strings become "" so that the length check and the width measurements
        // below work.
        if (TextUtils.isEmpty(mValue)) {
            mValue = "";
        }
        if (TextUtils.isEmpty(mValueUnit)) {
            mValueUnit = "";
        }
        String computeValue = mValue;
        // Values shorter than five characters are measured as "0000", so "12.5" gets the same text
        // size as any four-character value; longer values are measured as they are and shrink the
        // text.
        if (mValue.length() < 5) {
            computeValue = "0000";
        }
        float targetWdith = rectF.width() * (1 - PADDING_RATIO);
        float maxWidth = Layout.getDesiredWidth(computeValue, mValuePaint)
                + Layout.getDesiredWidth(mValueUnit, mValueUnitPaint);
        // Text width grows linearly with size, so scaling the current size by target over measured
        // width makes the row fit. With a target of 552.4 × 0.72 ≈ 397.7 and 40 px measured at
        // size 10, the new size is about 99.4; the gap is not included in the measurement.
        float textSize = targetWdith / maxWidth * mValuePaint.getTextSize();

        mValuePaint.setTextSize(textSize);

        mValueUnitPaint.setTextSize(textSize * VALUE_UNIT_SCALE_RATIO);

        mTitlePaint.setTextSize(textSize * TITLE_SCALE_RATIO);

        mTimePaint.setTextSize(textSize * TIME_SCALE_RATIO);

    }
}
