/*
 * Lays out one horizontal form row: a label, an input field, a read-only copy of that field and an
 * optional right-hand label, all configured from XML attributes. The label is an inner Tip view
 * that can draw an asterisk after its text and be fixed to a given width. Both features read outer
 * fields that the constructor sets before the views are built. setInputEnable swaps the input for
 * the read-only view, copying the current text across. The input is an inner TipEdit that, once
 * attached, finds the ancestor three levels up and stops it from intercepting touches while the
 * field is focused.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.briroza.common.widget.MarqueeTextView;
import com.briroza.nuskin.R;

public class PersonInfoItem extends LinearLayout {

    /**
     * Default left margin of the label in dp, converted by getDefaultPadding when attribute 13 is
     * absent.
     */
    private static final int DEFAULT_PADDING = 8;
    private int mPaddingLeft;
    private int mPadding;
    private TipEdit mInput;
    private int mInputType;
    private int mInputMaxLength;
    private boolean isEditable;
    private String mTipStr;
    private String mRightTipStr;
    private int mMinHeight;
    private TextView mTip;
    private int mInputGravity;
    private Drawable mInputRightDrawable;
    private String mHintStr;
    private TextView mRightTip;
    private int mRightVisibility;
    private int mInputBackground;
    private Drawable mTipDrawable;
    private int mInputTextSize;
    private int mInputHintTextColor;
    private boolean isTipStrengthen;
    private int mTipWidth;
    private MarqueeTextView mShowView;
    private int mInputLines;

    public PersonInfoItem(Context context) {
        this(context, null);
    }

    public PersonInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position within R.styleable.TipEditText, so each index has to
        // match that styleable's attribute order.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.TipEditText);
        mTipStr = a.getString(17);
        mRightTipStr = a.getString(15);
        mHintStr = a.getString(3);
        // By default the right label is hidden, editing is on and the asterisk is off.
        mRightVisibility = a.getInt(16,GONE);
        isEditable = a.getBoolean(5,true);
        isTipStrengthen = a.getBoolean(18,false);
        mInputType = a.getInt(6,InputType.TYPE_CLASS_TEXT);
        mMinHeight = a.getDimensionPixelSize(2, getDefaultMinH());
        mTipWidth = a.getDimensionPixelSize(19, 0);
        mInputGravity = a.getInt(8, Gravity.LEFT|Gravity.CENTER_VERTICAL);
        mPadding = a.getDimensionPixelSize(13, getDefaultPadding());
        mInputRightDrawable = a.getDrawable(9);
        // A max length of 0 means no limit, and an mInputLines of 0 means a single field filling
        // the row's height; see addInput.
        mInputMaxLength = a.getInt(4, 0);
        mInputBackground = a.getResourceId(7, R.drawable.tip_edit_input_bg);
        mTipDrawable = a.getDrawable(1);
        mInputLines = a.getInteger(12, 0);

        mInputTextSize = context.getResources().getDimensionPixelSize(R.dimen.D_title);
        mInputHintTextColor = context.getResources().getColor(R.color.text_color_hint);

        a.recycle();
        setMinimumHeight(mMinHeight);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Every field that Tip, TipEdit and the add methods read must be set above this point. The
        // call order fixes the left-to-right order: label, input, read-only view, right label.
        addTip();
        addInput();
        addShowView();
        addRightTip();
    }
    private int getDefaultMinH() {
        return getResources().getDimensionPixelSize(R.dimen.girdle_min_h);
    }
    private void addTip() {
        if (mTip == null) {
            mTip = new Tip(getContext());
            mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(R.dimen.E_title));
            mTip.setTextColor(getResources().getColor(R.color.text_color_light));
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The label's left margin is the row padding, so rows with equal padding align their
            // labels.
            lp.leftMargin = mPadding;
            mTip.setEnabled(false);
            mTip.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mTip.setLayoutParams(lp);
            mTip.setText(mTipStr);
        }
        addView(mTip);
    }
    private void addInput() {
        if (mInput == null) {
            mInput = new TipEdit(getContext());
            mInput.setId(R.id.person_item_input);
            LayoutParams lp = null;
            // A field with a fixed line count wraps its height; otherwise it fills the row's
            // height. Weight 1 lets it take all the width the labels leave.
            if (mInputLines > 0) {
                lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            }
            lp.weight = 1;
            int dp_5 = UnitUtils.dip2px(getContext(), 5);
            lp.leftMargin = dp_5;
            lp.rightMargin = dp_5;
            lp.topMargin = dp_5;
            lp.bottomMargin = dp_5;
            mInput.setPadding(dp_5, dp_5, dp_5, dp_5);
            mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInputTextSize);
            mInput.setBackgroundResource(mInputBackground);
            mInput.setLayoutParams(lp);
            mInput.setGravity(mInputGravity);
            mInput.setHint(mHintStr);
            mInput.setHintTextColor(mInputHintTextColor);
            mInput.setInputType(mInputType);
            // setSingleLine(false) resets the transformation method, so password masking set by
            // the input type is noted first and restored afterwards. Without this a password field
            // would show plain text.
            boolean isPassword = mInput.getTransformationMethod() instanceof PasswordTransformationMethod;
            mInput.setSingleLine(false);
            if (isPassword) {
                mInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if (mInputLines > 0) {
                mInput.setLines(mInputLines);
            }

            // The length filter replaces any filters already on the field.
            if (mInputMaxLength != 0) {
                mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mInputMaxLength)});
            }
            if (mInputRightDrawable != null) {
                mInput.setCompoundDrawablesWithIntrinsicBounds(null, null, mInputRightDrawable, null);
            }
            // With no key listener, typing has no effect on the field's text.
            if (!isEditable) {
                mInput.setKeyListener(null);
            }
        }
        addView(mInput);
    }
    private void addShowView() {
        // Uses the input's text size, margins, padding, gravity and right drawable, so when the
        // two are swapped it fills the same slot in the row. It starts hidden.
        if (mShowView == null) {
            mShowView = new MarqueeTextView(getContext());
            mShowView.setId(R.id.person_item_show);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            int dp_5 = UnitUtils.dip2px(getContext(), 5);
            lp.leftMargin = dp_5;
            lp.rightMargin = dp_5;
            lp.topMargin = dp_5;
            lp.bottomMargin = dp_5;
            mShowView.setPadding(dp_5, dp_5, dp_5, dp_5);
            mShowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mInputTextSize);
            mShowView.setLayoutParams(lp);
            mShowView.setGravity(mInputGravity);
            mShowView.setVisibility(GONE);
            if (mInputRightDrawable != null) {
                mShowView.setCompoundDrawablesWithIntrinsicBounds(null, null, mInputRightDrawable, null);
            }
        }
        addView(mShowView);
    }
    private void addRightTip() {
        if (mRightTip == null) {
            mRightTip = new AppCompatTextView(getContext());
            mRightTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimensionPixelSize(R.dimen.E_title));
            mRightTip.setTextColor(getResources().getColor(R.color.text_color_light));
            mRightTip.setEnabled(false);
            mRightTip.setGravity(Gravity.CENTER);
            mRightTip.setText(mRightTipStr);
            int minW = UnitUtils.dip2px(getContext(), 30);
            mRightTip.setMinWidth(minW);
            mRightTip.setVisibility(mRightVisibility);
        }
        addView(mRightTip);
    }

    public void setInputListener(OnClickListener listener) {
        // A view focusable in touch mode takes focus on the first tap and only clicks on the next.
        // Turning this off lets every tap reach the listener, so the field acts like a button.
        mInput.setFocusableInTouchMode(false);
        mInput.setOnClickListener(listener);
    }

    public void setFocusChangeListener(OnFocusChangeListener listener) {
        mInput.setOnFocusChangeListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resolved here rather than in the constructor, where this row has no parent yet and the
        // lookup would come back null.
        mInput.init();
    }

    public void setInputEnable(boolean enable) {
        // Enabling shows the input again but copies nothing back; the input still holds its own
        // text.
        if (enable) {
            mInput.setVisibility(VISIBLE);
            mShowView.setVisibility(GONE);
        } else {
            mInput.setVisibility(GONE);
            // Copies the text at the moment of switching; later input changes show up only on the
            // next call.
            mShowView.setText(mInput.getText());
            mShowView.setVisibility(VISIBLE);
        }
    }

    public void setTipText(String tip) {
        if (mTip != null) {
            mTip.setText(tip);
        }
    }

    public String getTipText() {
        // Returns an empty string rather than null when no label exists.
        return mTip != null ? mTip.getText().toString() : "";
    }

    public void setInputIcon(@DrawableRes int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        // Puts the drawable on the left and clears the other three sides, including any right
        // drawable from XML; setInputIconRight likewise clears the left side.
        mInput.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
    public void setInputIconRight(@DrawableRes int resId) {
        Drawable drawable = getContext().getResources().getDrawable(resId);
        mInput.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
    public void removeInputIcon() {
        mInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setInputText(@StringRes int resId) {
        mInput.setText(resId);
    }
    public void setInputTextColor(@ColorRes int resId) {
        ColorStateList color = getResources().getColorStateList(resId);
        mInput.setTextColor(color);
    }
    public void setInputTextSize(@DimenRes int resId) {
        // The dimension is resolved to whole pixels and applied as pixels, so it is not scaled a
        // second time.
        float size = getResources().getDimensionPixelSize(resId);
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTipGravity(int gravity) {
        mTip.setGravity(gravity);
    }
    public void addInputWatcher(TextWatcher watcher) {
        mInput.addTextChangedListener(watcher);
    }

    public void getFocus() {
        mInput.requestFocus();
    }

    public void setInputText(String text) {
        if (mInput != null) {
            mInput.setText(text);
        }
    }
    public void setInputHint(String text) {
        if (mInput != null) {
            mInput.setHint(text);
        }
    }
    public void setInputHint(@StringRes int hint) {
        if (mInput != null) {
            mInput.setHint(hint);
        }
    }

    public String getInputText() {
        // The text is trimmed, so callers never see surrounding spaces; null only when no input
        // exists.
        return mInput != null ? mInput.getText().toString().trim() : null;
    }

    private int getDefaultPadding() {
        return UnitUtils.dip2px(getContext(), DEFAULT_PADDING);
    }

    public void showTips(boolean b) {
        // Toggles the asterisk; only the label needs redrawing, since its onDraw reads this flag.
        isTipStrengthen = b;
        mTip.invalidate();
    }

    private class Tip extends AppCompatTextView {
        private Paint mTextPaint;
        private int mTextSize;
        private Paint mPromt;
        private Rect mTargetRect;

        public Tip(Context context) {
            this(context, null);
        }
        public Tip(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }
        public Tip(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            // The asterisk is drawn at a fixed 13 sp, regardless of the label's own text size.
            mTextSize = UnitUtils.sp2px(context, 13);
            mPromt = new Paint();
            mPromt.setColor(0xffef8936);
            mPromt.setAntiAlias(false);
            mPromt.setDither(false);
            mPromt.setTextSize(mTextSize);
            mPromt.setTextAlign(Paint.Align.CENTER);

            // Extra right padding of one and a half asterisk sizes reserves room for the asterisk;
            // e.g. a 26 px size adds 26 * 3 / 2 = 39 px.
            setPadding(getPaddingLeft(), getPaddingTop(),
                    getPaddingRight() + mTextSize * 3 / 2, getPaddingBottom());

            int drawablePadding =
                    getResources().getDimensionPixelOffset(R.dimen.gap_grade_3);
            mTargetRect = new Rect();
            // mTipDrawable comes from the outer constructor, which reads it before addTip creates
            // this view.
            if (mTipDrawable != null) {
                setCompoundDrawablesWithIntrinsicBounds(mTipDrawable, null, null, null);
                setCompoundDrawablePadding(drawablePadding);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A nonzero tip width forces an exact width, so labels in stacked rows line up; 0
            // keeps the parent's measure spec.
            super.onMeasure(mTipWidth != 0 ?
                    MeasureSpec.makeMeasureSpec(mTipWidth, MeasureSpec.EXACTLY) :
                    widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            if (isTipStrengthen) {
                getLineBounds(0, mTargetRect);
                Paint.FontMetricsInt fontMetrics = mPromt.getFontMetricsInt();
                // Centers the asterisk's font box within the first line's bounds. For example,
                // bounds 10 to 50 with font top -24 and bottom 6 give (40 - 6 - 24) / 2 + 10 + 24
                // = 39.
                int baseline = (mTargetRect.bottom - mTargetRect.top - fontMetrics.bottom
                        + fontMetrics.top ) / 2
                        + mTargetRect.top - fontMetrics.top;
                mPromt.setTextAlign(Paint.Align.CENTER);
                Layout layout = getLayout();
                // Line positions are measured from the text start, so the left compound padding
                // (drawable plus its padding) is added, and the asterisk is centered half its size
                // past the text. If that point falls beyond the view's width, it is pulled back to
                // one full size from the right edge.
                float x = layout.getLineRight(0) + mTextSize / 2 + getCompoundPaddingLeft();
                if (x > width) {
                    x = width - mTextSize;
                }
                canvas.drawText("*", x, baseline, mPromt);
            }
        }
    }

    private class TipEdit extends AppCompatEditText {

        private static final String TAG = "TipEdit";
        /**
         * The ancestor three levels above this field, or null when the chain is shorter or not yet
         * built.
         */
        private ViewParent mScrollParent;

        public TipEdit(Context context) {
            super(context);
        }
        public void init() {
            mScrollParent = getScrollParent();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isFocused() && mScrollParent != null) {
                // While the field is focused, this ancestor and those above it are asked not to
                // intercept the gesture, so the field keeps the touch stream. The request is
                // lifted on ACTION_UP.
                mScrollParent.requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        mScrollParent.requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }

            else {
                Log.i(TAG, "onTouchEvent: not focused or  mScrollParent = "
                        + mScrollParent);
            }
            return super.onTouchEvent(event);
        }
        private ViewParent getScrollParent() {
            ViewParent parent = null;
            try {
                // A null parent anywhere along the chain throws here and is caught, leaving the
                // result null.
                parent = getParent().getParent().getParent();
            } catch (Exception e) {
            }
            return parent;
        }
    }
}
