/*
 * Builds a vertical, centered column of icon, bold title and a ranking tip with arrow drawables,
 * entirely in code. The icon, the title text and a color shared by title and tip come from the
 * RankingButton attributes. The constructor reads the attributes before adding children because
 * each add method uses the stored fields.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.nuskin.R;

public class RankingButton extends LinearLayout {

    private ImageView mIcon;
    private int mIconId;

    private TextView mTitle;
    private int mTitleColor;
    private String mTitleString;

    private TextView mTip;

    public RankingButton(Context context) {
        this(context, null);
    }

    public RankingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RankingButton);
        // Attributes by position: 0 icon resource (0 when absent), 1 title text, 2 color (default
        // 0xffef8936), used for both title and tip.
        mIconId = array.getResourceId(0, 0);
        mTitleString = array.getString(1);
        mTitleColor = array.getColor(2, 0xffef8936);
        array.recycle();

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Call order fixes the top-to-bottom order of the children in the vertical layout.
        addIcon();
        addTitle();
        addTip();
    }

    private void addIcon() {
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mIcon = new ImageView(getContext());
        mIcon.setLayoutParams(lp);
        mIcon.setImageResource(mIconId);

        addView(mIcon);
    }

    private void addTitle() {
        mTitle = new TextView(getContext());
        int gap = getContext().getResources().getDimensionPixelSize(R.dimen.gap_grade_1);
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.C_title);
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin is 3.5 gaps truncated to int; for example, a 5 px gap gives 17 px above
        // the title and 5 px on the other sides.
        lp.setMargins(gap, (int) (gap * 3.5), gap, gap);

        mTitle.setLayoutParams(lp);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(mTitleColor);
        // Pixels, since textSize comes from getDimensionPixelSize.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // Fake bold thickens the strokes through the paint rather than switching to a bold
        // typeface.
        mTitle.getPaint().setFakeBoldText(true);
        mTitle.setText(mTitleString);
        addView(mTitle);
    }

    private void addTip() {
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.D_title);
        int gap = getContext().getResources().getDimensionPixelSize(R.dimen.gap_grade_1);
        Drawable tipRight = getResources().getDrawable(R.drawable.icon_ranking_arrow);

        Drawable tipLeft = getResources().getDrawable(R.drawable.icon_ranking_arrow_empty);

        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTip = new TextView(getContext());
        mTip.setGravity(Gravity.CENTER);
        mTip.setLayoutParams(lp);
        mTip.setTextColor(mTitleColor);
        mTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTip.setText(getResources().getString(R.string.ranking));
        // Intrinsic bounds size each drawable from its own dimensions; the empty arrow goes left
        // of the text and the filled arrow right, with nothing above or below.
        mTip.setCompoundDrawablesWithIntrinsicBounds(tipLeft, null, tipRight, null);
        // The gap_grade_1 dimension separates the text from each arrow.
        mTip.setCompoundDrawablePadding(gap);
        addView(mTip);
    }
}
