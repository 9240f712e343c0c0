/*
 * Builds a horizontal form row in code: an optional left icon, a tip label, an input that takes
 * the remaining width, and a trailing arrow image. The constructor reads styled attributes by
 * index and then adds these children in that order. Each add method creates its child only while
 * the field is still null. The inner Tip and Icon classes both read the shared showTips flag in
 * onDraw and paint a red dot near their top-right corner. When the row is not editable, the input
 * is disabled and TipEdit ignores touches; the public setters forward to the child views.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.briroza.nuskin.R;

public class TipEditText extends LinearLayout {
    /**
     * A value in dp, converted with dip2px for the default padding and for the arrow margins.
     */
    private static final int DEFAULT_PADDING = 8;
    private ImageView mArrow;
    private EditText mInput;
    private TextView mTip;
    /**
     * A View visibility constant applied to the arrow; GONE by default.
     */
    private int mRightVisibility;
    private int mPadding;
    private int mInputGravity;
    /**
     * Controls both the enabled state of the input and whether TipEdit handles touches.
     */
    private boolean isEditable;
    private String mHintStr;
    private String mTipStr;
    private int mInputType;
    private int mInputColor;
    private int mInputTextSize;
    private ImageView mIcon;
    private int mIconResId;
    private int mMinHeight;
    private int mArrowResId;
    /**
     * Zero means no length filter is installed.
     */
    private int mInputMaxLength;

    public TipEditText(Context context) {
        this(context, null);
    }

    public TipEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TipEditText);

        mTipStr = ta.getString(17);
        mHintStr = ta.getString(3);
        // Attributes are read by styleable index, each with the fallback shown.
        mRightVisibility = ta.getInt(16, View.GONE);
        isEditable = ta.getBoolean(5, true);
        mIconResId = ta.getResourceId(1, 0);
        mInputType = ta.getInt(6, InputType.TYPE_CLASS_TEXT);
        mMinHeight = ta.getDimensionPixelSize(2, getDefaultMinH());
        mInputGravity = ta.getInt(8, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mArrowResId = ta.getResourceId(14, R.drawable.arrow_right);
        mPadding = ta.getDimensionPixelSize(13, getDefaultPadding());
        mInputMaxLength = ta.getInt(4, 0);

        // Read with getInt, so the fallback is the resolved text_color value.
        mInputColor = ta.getInt(10, getColor(R.color.text_color));
        mInputTextSize = ta.getDimensionPixelSize(11,
                getDimension(R.dimen.D_title));


        ta.recycle();
        // The order of these calls sets the left-to-right order of the children.
        setMinimumHeight(mMinHeight);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addIcon();
        addTip();
        addInput();
        addArrow();
    }

    private int getDefaultMinH() {
        return getResources().getDimensionPixelSize(R.dimen.girdle_min_h);
    }

    /**
     * Read by the onDraw of Tip and of Icon to decide whether the red dot is drawn.
     */
    private boolean showTips;

    private class Tip extends AppCompatTextView {

        private Paint mPromt;
        private int mRadius;

        public Tip(Context context) {
            this(context, null);
        }

        public Tip(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * The right padding grows by the dot's diameter so the text does not run under the dot.
         */
        public Tip(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            mRadius = UnitUtils.dip2px(context, 3);
            mPromt = new Paint();

            mPromt.setColor(Color.RED);
            mPromt.setAntiAlias(false);
            mPromt.setDither(false);
            setPadding(getPaddingLeft(), getPaddingTop(),
                    getPaddingRight() + mRadius * 2,
                    getPaddingBottom());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (showTips) {
                int width = getWidth();
                int height = getHeight();
                // The dot's center is one radius in from the right edge at a quarter of the
                // height: a 40 px view with radius 6 gives cy 10.
                int cx = width - mRadius;
                int cy = (int) (height * 0.25);
                canvas.drawCircle(cx, cy, mRadius, mPromt);
            }

        }
    }

    public class Icon extends AppCompatImageView {

        private Paint mPromt;
        private int mRadius;

        public Icon(Context context) {
            super(context);
            mRadius = UnitUtils.dip2px(context, 3);
            mPromt = new Paint();

            mPromt.setColor(Color.RED);
            mPromt.setAntiAlias(false);
            mPromt.setDither(false);
            // Icon reserves 1.8 radii, slightly less than the dot's diameter.
            setPadding(getPaddingLeft(), getPaddingTop(),
                    (int) (getPaddingRight() + mRadius * 1.8),
                    getPaddingBottom());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (showTips) {
                int width = getWidth();
                int height = getHeight();
                int cx = width - mRadius;
                int cy = (int) (height * 0.27);
                canvas.drawCircle(cx, cy, mRadius, mPromt);
            }

        }
    }

    private void addIcon() {
        // The icon is only created when an icon resource was given; otherwise mIcon stays null.
        if (this.mIcon == null && mIconResId != 0) {
            mIcon = new Icon(getContext());
            // -2 and -1 are WRAP_CONTENT and MATCH_PARENT.
            LinearLayout.LayoutParams lp = new LayoutParams(-2, -1);
            mIcon.setLayoutParams(lp);
            mIcon.setImageResource(mIconResId);
            mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mIcon);
        }
    }

    private void addTip() {
        if (mTip == null) {
            // The tip text is sized in px from D_title and disabled, so it takes no interaction.
            mTip = new AppCompatTextView(getContext());
            mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.D_title));
            mTip.setTextColor(getResources().getColor(R.color.text_color_light));
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            lp.leftMargin = mPadding;
            mTip.setEnabled(false);
            mTip.setGravity(Gravity.CENTER);
            mTip.setLayoutParams(lp);
            mTip.setText(mTipStr);
        }
        addView(mTip);
    }

    private class TipEdit extends AppCompatEditText {
        public TipEdit(Context context) {
            super(context);
        }

        public TipEdit(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TipEdit(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false when not editable means the input neither takes focus nor consumes
            // the touch, so the event can reach the parent.
            if (isEditable) {
                return super.onTouchEvent(event);
            }
            return false;
        }
    }

    private void addInput() {
        if (mInput == null) {
            mInput = new TipEdit(getContext());
            mInput.setBackgroundResource(android.R.color.transparent);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            // Weight 1 lets the input fill whatever width the tip and arrow leave.
            lp.weight = 1;
            lp.leftMargin = UnitUtils.dip2px(getContext(), 10);
            // Zero padding and a transparent background let the input blend into the row.
            mInput.setPadding(0, 0, 0, 0);
            mInput.setEnabled(isEditable);
            mInput.setLayoutParams(lp);
            mInput.setGravity(mInputGravity);
            mInput.setHint(mHintStr);
            mInput.setInputType(mInputType);
            mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInputTextSize);
            mInput.setTextColor(mInputColor);
            // Only a non-zero max length installs a LengthFilter, which replaces any existing
            // filters.
            if (mInputMaxLength != 0) {
                mInput.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(mInputMaxLength)});
            }


        }
        addView(mInput);
    }

    private void addArrow() {
        if (mArrow == null) {
            mArrow = new ImageView(getContext());
            mArrow.setImageResource(mArrowResId);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            lp.rightMargin = UnitUtils.dip2px(getContext(), DEFAULT_PADDING);
            lp.leftMargin = UnitUtils.dip2px(getContext(), DEFAULT_PADDING);
            mArrow.setLayoutParams(lp);
            mArrow.setScaleType(ImageView.ScaleType.CENTER);
            // GONE by default, which removes the arrow from layout entirely.
            mArrow.setVisibility(mRightVisibility);
        }
        addView(mArrow);

    }

    public ImageView getIconView() {
        return mIcon;
    }

    public void setTipText(@StringRes int tip) {
        if (mTip == null) {
            return;
        }
        this.mTip.setText(tip);
    }

    public void setTipText(String tip) {
        if (mTip == null) {
            return;
        }
        this.mTip.setText(tip);
    }

    /**
     * Sets all four compound drawables at once, so a left icon clears a right one and vice versa.
     */
    public void setInputIcon(@DrawableRes int resid) {
        Drawable drawableLeft = getContext().getResources().getDrawable(resid);
        this.mInput.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
    }

    public void setInputIconRight(@DrawableRes int resid) {
        Drawable drawableRight = getContext().getResources().getDrawable(resid);
        this.mInput.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
    }

    public void removeInputIcon() {
        this.mInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setInputText(@StringRes int text) {
        this.mInput.setText(text);
    }

    /**
     * Takes a color state list resource, so the text can change color by state.
     */
    public void setInputTextColor(@ColorRes int res) {
        ColorStateList colorStateList = getResources().getColorStateList(res);
        this.mInput.setTextColor(colorStateList);
    }

    public void setInputTextSize(@DimenRes int res) {
        float size = getResources().getDimensionPixelSize(res);
        this.mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void addInputWatcher(TextWatcher textWatcher) {
        this.mInput.addTextChangedListener(textWatcher);
    }

    public void setArrowImage(@DrawableRes int resid) {
        this.mArrow.setImageResource(resid);
    }


    public void setInputText(String string) {
        if (mInput == null) {
            return;
        }
        this.mInput.setText(string);
    }

    public void setInputHint(String string) {
        if (mInput == null) {
            return;
        }
        this.mInput.setHint(string);
    }

    public void setInputHint(@StringRes int string) {
        if (mInput == null) {
            return;
        }
        this.mInput.setHint(string);
    }

    public String getInputText() {
        // Returns null only when the input was never created.
        return mInput != null ? mInput.getText().toString() : null;
    }

    public void showTips(boolean b) {
        showTips = b;
        // the icon only exists when a left icon was configured
        if (mIcon != null) {
            // Redraws the icon so its dot appears or disappears at once.
            mIcon.invalidate();
        }
    }

    private int getDefaultPadding() {
        return UnitUtils.dip2px(getContext(), DEFAULT_PADDING);
    }

    private int getColor(int resid) {
        return getResources().getColor(resid);
    }

    private int getDimension(int resid) {
        return getResources().getDimensionPixelSize(resid);
    }
}
