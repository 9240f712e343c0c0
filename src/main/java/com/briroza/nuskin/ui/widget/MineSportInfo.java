/*
 * Builds a vertical, centered column of an icon, a title and a value line from XML attributes.
 * Until setValue is called, the value line shows only the unit string. setValue then puts the
 * number in front of the unit and colors it.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroza.common.utils.TextViewUtils;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;

public class MineSportInfo extends LinearLayout {
    private static final String TAG = MineSportInfo.class.getSimpleName();
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mValue;
    private String mUnitString;
    private int mIconId;
    private String mTitleString;

    public MineSportInfo(Context context) {
        this(context, null);
    }

    public MineSportInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineSportInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineSportInfo);
        // Index 0 is the icon, falling back to a transparent color resource when absent; 1 is the
        // title and 2 the unit, by position within R.styleable.MineSportInfo.
        mIconId = typedArray.getResourceId(0, android.R.color.transparent);
        mTitleString = typedArray.getString(1);
        mUnitString = typedArray.getString(2);
        typedArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        addIcon();
        addTitle();
        addValue();
    }

    private void addIcon() {
        // The null checks let each add method create and attach its view at most once.
        if (mIcon == null) {
            mIcon = new ImageView(getContext());
            mIcon.setImageResource(mIconId);
            // CENTER_INSIDE shrinks an icon larger than the view but never enlarges a smaller one.
            mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(mIcon);
        }
    }

    private void addTitle() {
        if (mTitle == null) {
            Resources res = getContext().getResources();
            int padding = res.getDimensionPixelSize(R.dimen.gap_grade_2);
            mTitle = new TextView(getContext());
            mTitle.setGravity(Gravity.CENTER);
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(R.dimen.E_title));
            mTitle.setText(mTitleString);
            mTitle.setTextColor(res.getColor(R.color.text_color_normal));
            mTitle.setPadding(padding, padding, padding, padding);
            addView(mTitle);
        }
    }

    private void addValue() {
        if (mValue == null) {
            Resources res = getContext().getResources();
            mValue = new TextView(getContext());
            mValue.setGravity(Gravity.CENTER);
            mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    res.getDimensionPixelSize(R.dimen.F_plus_title));
            mValue.setText(mUnitString);
            mValue.setTextColor(res.getColor(R.color.text_color_light_normal));
            addView(mValue);
        }
    }

    public void setValue(String value) {
        // Joins value, a space and the unit, e.g. "1200" and "kcal" give "1200 kcal". It then
        // passes 0 and value.length() (here 4) as the range for color 0xffef8936, which covers
        // just the number. value must not be null, since its length is read.
        String show = Utils.plusString(new String[]{value, " ", mUnitString});
        SpannableString content = TextViewUtils.getForegroundColorSpan
                (show, 0, value.length(), 0xffef8936);
        mValue.setText(content);
    }
}
