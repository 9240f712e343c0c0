/*
 * Stacks a small spinner and a centered label in one frame and shows one at a time: the label
 * after construction and after setText, the spinner after showLoading. Padding, label color and
 * size come from the VerifyCodeButton attributes, falling back to the dp_2 and E_title dimensions
 * and a gray color.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrera.common.R;

public class ProgressButton extends FrameLayout {

    private static final String TAG = ProgressButton.class.getSimpleName();

    private int mTextColor;
    private int mTextSize;

    private TextView mDiaplayView;

    private ProgressBar mProgressBar;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the styleable: 0 padding, 1 text color, 2 text size.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeButton);
        int padding = array.getDimensionPixelSize(0, getDefaultPadding());
        mTextColor = array.getColor(1, 0xffc8c8c8);
        mTextSize = array.getDimensionPixelSize(2, getDefaultTextSize());
        // Recycled once all three values are copied out; the array must not be read after this.
        array.recycle();

        setPadding(padding, padding, padding, padding);

        mProgressBar = getProgressBar();
        // INVISIBLE rather than GONE keeps both children measured by the FrameLayout, so swapping
        // them does not change the button's size.
        mProgressBar.setVisibility(View.INVISIBLE);
        addView(mProgressBar);

        mDiaplayView = getDisplayView();
        mDiaplayView.setVisibility(View.VISIBLE);
        addView(mDiaplayView);

    }

    private TextView getDisplayView() {
        TextView text = new TextView(getContext());
        text.setLayoutParams(getDefaultParam());
        text.setGravity(Gravity.CENTER);
        text.setText(com.briroza.nuskin.R.string.get_verify_code);
        text.setTextColor(mTextColor);
        // Size is given in pixels because mTextSize came from getDimensionPixelSize; the default
        // unit would scale it again as sp.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        return text;
    }

    private ProgressBar getProgressBar() {
        int padding = getDefaultPadding();
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progressBar.setLayoutParams(getDefaultParam());
        // The spinner gets the dp_2 padding on top of the frame's own padding, so it sits further
        // inset than the label.
        progressBar.setPadding(padding, padding, padding, padding);
        return progressBar;
    }

    private FrameLayout.LayoutParams getDefaultParam() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return lp;
    }

    private int getDefaultPadding() {
        return getContext().getResources().getDimensionPixelSize(com.briroza.nuskin.R.dimen.dp_2);
    }

    private int getDefaultTextSize() {
        return getContext().getResources().getDimensionPixelSize(com.briroza.nuskin.R.dimen.E_title);
    }

    /**
     * Changes only the live label; mTextColor keeps the value read at construction.
     */
    public void setTextColor(int textColor) {
        mDiaplayView.setTextColor(textColor);
    }

    public void setTextSize(int textSize) {
        mDiaplayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setText(String text) {
        // Hides the spinner and shows the label, so calling setText ends a showLoading state.
        mProgressBar.setVisibility(View.INVISIBLE);
        mDiaplayView.setVisibility(View.VISIBLE);
        mDiaplayView.setText(text);
    }

    public void showLoading() {
        // The label stays INVISIBLE, not GONE, so the button keeps its size while loading.
        mProgressBar.setVisibility(View.VISIBLE);
        mDiaplayView.setVisibility(View.INVISIBLE);
    }
}
