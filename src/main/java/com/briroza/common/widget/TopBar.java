/*
 * Builds a fixed-height bar entirely in code. It has a left text view preset to a back label, a
 * right FrameLayout holding a text and an image of which at most one is visible, and a single-line
 * centred title. The XML attributes are applied only after all three children exist, since they
 * write into them. Clicks from all three go to one OnTopBarListener, and title taps are also
 * counted into quick series for OnSecretListener.
 */
package com.briroza.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

/**
 * 标题栏: a back button on the left, the title in the middle and an optional text or image
 * button on the right. Attributes: android:text (title), tb_leftText, tb_leftImage,
 * tb_leftVisible, tb_rightText, tb_rightImage.
 */
public class TopBar extends RelativeLayout implements View.OnClickListener {
    /** Title taps closer together than this count as one series for the secret listener. */
    private static final long SECRET_INTERVAL = 1000;

    private TextView mLeftView;
    private TextView mTitleView;
    private FrameLayout mRightLayout;
    private TextView mRightText;
    private ImageView mRightImage;

    private OnTopBarListener mOnTopBarListener;
    private OnSecretListener mOnSecretListener;
    /**
     * Length of the current series of quick title taps; 0 before the first tap.
     */
    private int mSecretCount;
    /**
     * Time of the previous title tap in ms since the epoch; it is 0 until the first tap, so that
     * tap always starts a new series.
     */
    private long mLastSecretTime;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Each child gets this height, and the title margins are derived from it.
        int height = getResources().getDimensionPixelSize(R.dimen.common_top_bar_height);
        int padding = UnitUtils.dip2px(context, 12);
        setMinimumHeight(height);
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_top_bar_bg);
        }
        int textColor = getResources().getColor(R.color.common_top_bar_text);

        mLeftView = new TextView(context);
        mLeftView.setId(R.id.common_top_bar_left);
        mLeftView.setGravity(Gravity.CENTER_VERTICAL);
        mLeftView.setPadding(padding, 0, padding, 0);
        mLeftView.setTextColor(textColor);
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftView.setText(R.string.common_back);
        mLeftView.setOnClickListener(this);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftView, leftParams);

        mRightLayout = new FrameLayout(context);
        mRightLayout.setId(R.id.common_top_bar_right);
        mRightLayout.setPadding(padding, 0, padding, 0);
        // Clicks are taken on the frame rather than on its text or image, so the whole padded area
        // acts as the button and onClick compares against mRightLayout.
        mRightLayout.setOnClickListener(this);
        mRightText = new TextView(context);
        mRightText.setGravity(Gravity.CENTER);
        mRightText.setTextColor(textColor);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightText.setVisibility(GONE);
        mRightLayout.addView(mRightText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mRightImage = new ImageView(context);
        mRightImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mRightImage.setVisibility(GONE);
        mRightLayout.addView(mRightImage, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mRightLayout, rightParams);

        // The title is added last, so it is drawn above the side buttons where they overlap.
        mTitleView = new TextView(context);
        mTitleView.setId(R.id.common_top_bar_title);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setTextColor(textColor);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setOnClickListener(this);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        // Margins of twice the bar height on each side keep the title clear of the side buttons;
        // for example, a 48 px bar leaves 96 px at each end, and longer titles end in an ellipsis.
        titleParams.leftMargin = height * 2;
        titleParams.rightMargin = height * 2;
        addView(mTitleView, titleParams);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        CharSequence title = a.getText(R.styleable.TopBar_android_text);
        if (title != null) {
            mTitleView.setText(title);
        }
        CharSequence leftText = a.getText(R.styleable.TopBar_tb_leftText);
        if (leftText != null) {
            mLeftView.setText(leftText);
        }
        Drawable leftImage = a.getDrawable(R.styleable.TopBar_tb_leftImage);
        if (leftImage != null) {
            // An image replaces the back text, including any tb_leftText, since both are read
            // before this.
            mLeftView.setText(null);
            mLeftView.setCompoundDrawablesWithIntrinsicBounds(leftImage, null, null, null);
        }
        // INVISIBLE rather than GONE, so the left view keeps its space.
        mLeftView.setVisibility(a.getBoolean(R.styleable.TopBar_tb_leftVisible, true) ? VISIBLE : INVISIBLE);
        CharSequence rightText = a.getText(R.styleable.TopBar_tb_rightText);
        if (rightText != null) {
            // Goes through setRightText so the frame becomes visible with only the text shown.
            setRightText(rightText.toString());
        }
        Drawable rightImage = a.getDrawable(R.styleable.TopBar_tb_rightImage);
        if (rightImage != null) {
            mRightImage.setImageDrawable(rightImage);
            // Read after tb_rightText, so when both are set the image wins and the text is hidden.
            showRight(true);
        }
        a.recycle();
        if (rightText == null && rightImage == null) {
            // With neither attribute set, the right button is INVISIBLE, so it takes space but
            // cannot be seen or tapped.
            mRightLayout.setVisibility(INVISIBLE);
        }
    }

    public void setText(@StringRes int resId) {
        mTitleView.setText(resId);
    }

    public void setText(CharSequence title) {
        mTitleView.setText(title);
    }

    /**
     * Shows the right button with this text in place of any image.
     */
    public void setRightText(String text) {
        mRightText.setText(text);
        showRight(false);
    }

    /**
     * Shows the right button with this image in place of any text.
     */
    public void setRightImageResource(@DrawableRes int resId) {
        mRightImage.setImageResource(resId);
        showRight(true);
    }

    /**
     * Makes exactly one of the text and the image visible, then shows the frame, which may have
     * been INVISIBLE from the constructor or from setRightVisibility.
     */
    private void showRight(boolean image) {
        mRightImage.setVisibility(image ? VISIBLE : GONE);
        mRightText.setVisibility(image ? GONE : VISIBLE);
        mRightLayout.setVisibility(VISIBLE);
    }

    /**
     * View.VISIBLE, INVISIBLE or GONE for the right button.
     */
    public void setRightVisibility(int visibility) {
        // Does not change which of the text and image is shown; showRight, reached through
        // setRightText or setRightImageResource, makes the frame visible again.
        mRightLayout.setVisibility(visibility);
    }

    /**
     * null stops the clicks being reported.
     */
    public void setOnTopBarListener(OnTopBarListener listener) {
        mOnTopBarListener = listener;
    }

    public void setOnSecretListener(OnSecretListener listener) {
        mOnSecretListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleView) {
            // Counting happens before onTitleClick, and it runs even when no listener is set.
            countSecret(v);
            if (mOnTopBarListener != null) {
                mOnTopBarListener.onTitleClick(v);
            }
        } else if (mOnTopBarListener != null) {
            if (v == mLeftView) {
                mOnTopBarListener.onLeftClick(v);
            } else if (v == mRightLayout) {
                mOnTopBarListener.onRightClick(v);
            }
        }
    }

    /**
     * Counts quick title taps: a tap more than SECRET_INTERVAL after the one before starts again
     * at 1.
     */
    private void countSecret(View v) {
        long now = System.currentTimeMillis();
        // Example: three taps 400 ms and then 500 ms apart give counts 1, 2, 3; a fourth tap 1200
        // ms after the third restarts the count at 1.
        if (now - mLastSecretTime > SECRET_INTERVAL) {
            mSecretCount = 0;
        }
        mLastSecretTime = now;
        // The reset comes before the increment, so the tap that starts a series is reported as 1.
        mSecretCount++;
        if (mOnSecretListener != null) {
            mOnSecretListener.onSecretClick(v, mSecretCount);
        }
    }

    public interface OnTopBarListener {
        void onLeftClick(View v);

        void onRightClick(View v);

        void onTitleClick(View v);
    }

    public interface OnSecretListener {
        /**
         * @param count how many quick taps in a row, this one included
         */
        void onSecretClick(View v, int count);
    }
}
