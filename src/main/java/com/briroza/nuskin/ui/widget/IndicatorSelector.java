/*
 * Shows a horizontally scrolling row of text tabs, built as radio buttons inside one RadioGroup,
 * and reports the zero-based position of the checked tab to a CallBack. setData rebuilds the
 * buttons with ids counting up from R.id.child. A position is therefore always the checked id
 * minus R.id.child, both in onCheckedChanged and in the getters. After a rebuild the first tab is
 * checked, which also notifies the callback with position 0 when one is set.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.briroza.nuskin.R;

public class IndicatorSelector extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRootView;
    private int mChildTextSize;
    private int mChildTextColor;
    /**
     * Optional; with none set, check changes are not reported.
     */
    private CallBack mCallBack;
    private int mChildPadding;

    public IndicatorSelector(Context context) {
        this(context, null);
    }

    public IndicatorSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The RadioGroup is the scroll view's only child. Its wrap-content width lets the row grow
     * wider than the screen so it can scroll.
     */
    private void init() {
        mRootView = new RadioGroup(getContext());
        mRootView.setOrientation(RadioGroup.HORIZONTAL);
        int minH = getResources().getDimensionPixelOffset(R.dimen.dp_40);
        mRootView.setMinimumHeight(minH);
        mRootView.setGravity(Gravity.CENTER);
        mRootView.setOnCheckedChangeListener(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(mRootView, lp);

        mChildTextSize = getResources().getDimensionPixelSize(R.dimen.E_title);
        mChildTextColor = getResources().getColor(R.color.text_color_light_more);
        mChildPadding = getResources().getDimensionPixelOffset(R.dimen.gap_grade_1);
    }

    public void setData(String[] datas) {
        if (datas != null) {
            mRootView.removeAllViews();

            // The first button gets R.id.child and each later one an id one higher, which the
            // index arithmetic relies on.
            int id = R.id.child;
            for (String data : datas) {
                RadioButton child = makerChild();
                child.setText(data);
                child.setId(id);

                mRootView.addView(child);
                id = id + 1;
            }

            // RadioGroup keeps its checked id across removeAllViews, so without clearCheck the
            // later check would be skipped as unchanged and no callback would fire. The listener
            // is detached meanwhile so clearing does not report an index computed from id -1.
            mRootView.setOnCheckedChangeListener(null);
            mRootView.clearCheck();
            mRootView.setOnCheckedChangeListener(this);
            mRootView.check(R.id.child);
        }
    }

    private RadioButton makerChild() {
        RadioButton child = new RadioButton(getContext());
        // A transparent button drawable hides the radio circle, leaving only text on the indicator
        // background.
        child.setButtonDrawable(android.R.color.transparent);
        child.setBackgroundResource(R.drawable.item_indicator_bg);
        child.setTextColor(mChildTextColor);
        child.setTextSize(TypedValue.COMPLEX_UNIT_PX, mChildTextSize);
        // Horizontal padding is three times the vertical, e.g. a 4 px gap gives 12 px left and
        // right and 4 px top and bottom.
        child.setPadding(mChildPadding * 3, mChildPadding, mChildPadding * 3, mChildPadding);
        return child;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (mCallBack != null) {
            // converts the checked id to an index
            int index = checkedId - R.id.child;
            mCallBack.select(index);
        }
    }

    public int getSelectedIndex() {
        // With no button checked the id is -1, giving a negative result.
        int index = mRootView.getCheckedRadioButtonId() - R.id.child;
        return index;
    }

    public String getSelectedText() {
        // Needs a checked button: with none, the id is -1 and no child is found.
        int id = mRootView.getCheckedRadioButtonId();
        RadioButton child = (RadioButton) mRootView.findViewById(id);
        return child.getText().toString();
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Receives the zero-based position of the tab that was just checked.
     */
    public interface CallBack {
        void select(int position);
    }
}
