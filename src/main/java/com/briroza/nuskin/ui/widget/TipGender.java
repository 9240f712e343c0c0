/*
 * Builds a one-row gender picker: a label on the left, a boy/girl radio group in the middle and an
 * optional right-hand label, added in that order by the constructor. Styling comes from the
 * TipEditText attribute set and is read into fields before any child is built. The inner Tip label
 * reads the outer fields mTipWidth, mTipDrawable and isTipStrengthen, so those must be set before
 * addTip runs. Gender is exchanged as an int: 1 means the boy button, every other value means the
 * girl button.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.briroza.nuskin.R;

/**
 * Fields are filled once from XML attributes in the constructor and then read while the children
 * are built and drawn.
 */
public class TipGender extends LinearLayout{
	private final static int DEFAULT_PADDING = 8;
	private String mTipStr;
	private String mRightTipStr;
	private String mHintStr;
	private int mRightVisibility;
	

	private boolean isEditable;
	/**
	 * When true, Tip.onDraw paints an orange asterisk after the label text; showTips changes it at
	 * runtime.
	 */
	private boolean isTipStrengthen;
	private TextView mTip;


	private ImageView mIcon;
	private RadioGroup mGenderContent;

	private TextView mRightTip;

	private ImageView mArrow;

	private int mIconResId;
	private int mInputType;
	private int mMinHeight;
	/**
	 * Zero leaves the label to size itself; any other value forces an exact label width in
	 * Tip.onMeasure.
	 */
	private int mTipWidth;

	private int mArrowResId;
	private int mPadding;
	private Drawable mInputRightDrawable;
	private int mInputMaxLength;
	/**
	 * Read from the same icon attribute as mIconResId, but as a Drawable; Tip puts it to the left
	 * of its text.
	 */
	private Drawable mTipDrawable;
	private int mInputGravity;

	public TipGender(Context context) {
		this(context, null);
	}

	public TipGender(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The attributes must be read and recycled before addTip, addInput and addRightTip, because
	 * Tip's constructor reads mTipDrawable and its measure and draw steps read mTipWidth and
	 * isTipStrengthen.
	 */
	public TipGender(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipEditText);
		mTipStr = typedArray.getString(R.styleable.TipEditText_tip);
		mRightTipStr = typedArray.getString(R.styleable.TipEditText_right_tips);
		mHintStr = typedArray.getString(R.styleable.TipEditText_hint);
		// The attribute int goes straight to setVisibility later, so it must be one of
		// View.VISIBLE, INVISIBLE or GONE; GONE is the default when the attribute is absent.
		mRightVisibility = typedArray.getInt(R.styleable.TipEditText_right_tips_visibility, View.GONE);
		
		isEditable = typedArray.getBoolean(R.styleable.TipEditText_editable, true);
		isTipStrengthen = typedArray.getBoolean(R.styleable.TipEditText_tip_strengthen, false);

		mIconResId = typedArray.getResourceId(R.styleable.TipEditText_icon, 0);
		mInputType = typedArray.getInt(R.styleable.TipEditText_inputType, 0x00000001);
		mMinHeight = typedArray.getDimensionPixelSize(R.styleable.TipEditText_minheight, getDefaultMinH());
		
		mTipWidth = typedArray.getDimensionPixelSize(R.styleable.TipEditText_tip_width, 0);
		mInputGravity = typedArray.getInt(R.styleable.TipEditText_input_gravity, Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mArrowResId = typedArray.getResourceId(R.styleable.TipEditText_arrow, android.R.color.transparent);
		// The padding attribute becomes only the label's left margin; without it the default is
		// 8dp converted to pixels.
		mPadding = typedArray.getDimensionPixelSize(R.styleable.TipEditText_padding, getDefaultPadding());
		mInputRightDrawable = typedArray.getDrawable(R.styleable.TipEditText_input_right_drawable);
		mInputMaxLength = typedArray.getInt(R.styleable.TipEditText_input_max_length, 0);
		mTipDrawable = typedArray.getDrawable(R.styleable.TipEditText_icon);
		typedArray.recycle();
		
		setMinimumHeight(mMinHeight);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		addTip();
		addInput();
		addRightTip();
	}


	private int getDefaultMinH() {
		return getResources().getDimensionPixelSize(R.dimen.girdle_min_h);
	}

	/**
	 * add the tip textview
	 */
	private void addTip() {
		// The null guard means the label is built once, but addView still runs on every call.
		if(mTip == null) {
			mTip = new Tip(getContext());
			mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.D_title));
			mTip.setTextColor(getResources().getColor(R.color.text_color_light));
			// Height MATCH_PARENT lets the label's CENTER_VERTICAL gravity line its text up with
			// the row's centre.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.leftMargin = mPadding;
			mTip.setEnabled(false);
			mTip.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			mTip.setLayoutParams(lp);
			mTip.setText(mTipStr);
		}
		addView(mTip);
	}

	/**
	 * add the gender radio group
	 */
	private void addInput() {
		// The layout is inflated with a null root, so its own root layout params are dropped and
		// replaced here; weight 1 gives the radio group all width the two labels leave over.
		if(mGenderContent == null) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			mGenderContent =  (RadioGroup) LayoutInflater.from(getContext()).inflate(R.layout.widget_tip_gener_radio, null);
			mGenderContent.setLayoutParams(lp);
		}
		
		addView(mGenderContent);
	}

	/**
	 * add right tip view
	 */
	private void addRightTip() {
		if(mRightTip == null) {
			mRightTip = new AppCompatTextView(getContext());
			mRightTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.D_title));
			mRightTip.setTextColor(getResources().getColor(R.color.text_color_light));
			mRightTip.setEnabled(false);
			mRightTip.setGravity(Gravity.CENTER);
			mRightTip.setText(mRightTipStr);

			// Keeps the right label at least 25dp wide even when its text is short or empty.
			int dp_30 = UnitUtils.dip2px(getContext(), 25);
			mRightTip.setMinWidth(dp_30);
			mRightTip.setVisibility(mRightVisibility);
		}
		addView(mRightTip);
	}

	public void setTipText(String tip) {
		if (mTip != null) {
			mTip.setText(tip);
		}
	}
	
	/**
	 * Only 1 selects the boy button; 0, 2 or any other value checks the girl button.
	 */
	public void setGender(int gender) {
		if(gender == 1) {
			mGenderContent.check(R.id.boy);
		} else {
			mGenderContent.check(R.id.girl);
		}
	}
	
	/**
	 * Returns 1 only when the boy button is checked; a girl selection and no selection both give
	 * 0.
	 */
	public int getSelectedGender() {
		return mGenderContent.getCheckedRadioButtonId() == R.id.boy ? 1 : 0;
	}

	private int getDefaultPadding() {
		return UnitUtils.dip2px(getContext(), DEFAULT_PADDING);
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
			return !isEditable ? false : super.onTouchEvent(event);
		}

	}

	/**
	 * Label view that can force its width and draw a trailing asterisk using the outer widget's
	 * settings.
	 */
	private class Tip extends AppCompatTextView {
		private Paint mPromt;
		private int mTextSize;
		public Tip(Context context) {
			this(context, null);
		}

		public Tip(Context context, AttributeSet attrs) {
			this(context, attrs,0);
		}

		public Tip(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			// 13sp converted to pixels sets the asterisk size and also drives the extra padding
			// and the asterisk's x offset.
			mTextSize = UnitUtils.sp2px(context, 13);
			mPromt = new Paint();
			mPromt.setColor(0xffef8936);
			mPromt.setAntiAlias(false);
			mPromt.setDither(false);
			mPromt.setTextSize(mTextSize);
			mPromt.setTextAlign(Paint.Align.CENTER);

			// Adds 1.5 times the asterisk size to the right padding so the asterisk has room after
			// the text; at 39px that is 58px extra.
			setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (mTextSize*3/2), getPaddingBottom());

			int drawablePadding = getResources().getDimensionPixelOffset(R.dimen.gap_grade_3);
			if (mTipDrawable != null){
				setCompoundDrawablesWithIntrinsicBounds(mTipDrawable, null, null,null);
				setCompoundDrawablePadding(drawablePadding);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if(mTipWidth != 0)
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(mTipWidth, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if(isTipStrengthen){
				int width = this.getWidth();
				int height = this.getHeight();
				Rect rect = new Rect(0, 0, width, height);
				Paint.FontMetricsInt fontMetrics = mPromt.getFontMetricsInt();
				// Centres the asterisk vertically: with height 120, top -36 and bottom 9, (120 - 9
				// - 36) / 2 + 36 gives a baseline of 73.
				int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
				mPromt.setTextAlign(Paint.Align.CENTER);
				float textWidth=getPaint().measureText(getText().toString());
				// Places the asterisk just past the text: text width plus a third of the asterisk
				// size plus the left drawable and its padding, for example 100 + 13 + 40 = 153.
				float x = textWidth + mTextSize/3 + getCompoundPaddingLeft();
				canvas.drawText("*", x, baseline, mPromt);
			}
		}
	}


	/**
	 * if tip is strengthen
	 * @param isStrengthen
     */
	public void showTips(boolean isStrengthen) {
		// Invalidating makes onDraw run again, so the asterisk appears or disappears at once.
		isTipStrengthen = isStrengthen;
		mTip.invalidate();
	}
}
