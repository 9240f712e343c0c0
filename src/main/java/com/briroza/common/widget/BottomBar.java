package com.briroza.common.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs: each child is a tab, the selected one is marked with setSelected(true). The
 * first child starts selected; tapping a tab or setSelectedId selects it and, when the
 * selection changes, tells the listener.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener {
    /**
     * -1 means no tab is selected; it also makes select(0, false) in onFinishInflate differ from
     * the current index.
     */
    private int mSelectedIndex = -1;
    private OnSelectedChangedListener mListener;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Children added after inflation get the click listener in onViewAdded.
            getChildAt(i).setOnClickListener(this);
        }
        if (getChildCount() > 0) {
            // notify is false, so the first tab starts selected without calling the listener.
            select(0, false);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        mListener = listener;
    }

    /**
     * @return the id of the selected tab, View.NO_ID when none is
     */
    @IdRes
    public int getSelectedId() {
        // getChildAt returns null when the index is past the last child, e.g. after tabs were
        // removed; that also gives View.NO_ID.
        View child = mSelectedIndex < 0 ? null : getChildAt(mSelectedIndex);
        return child == null ? View.NO_ID : child.getId();
    }

    /**
     * Selects the tab with this id; an id of no tab changes nothing.
     */
    public void setSelectedId(@IdRes int id) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                // Notifies the listener just as a tap does.
                select(i, true);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        if (index >= 0) {
            select(index, true);
        }
    }

    private void select(int index, boolean notify) {
        // Selecting the tab already selected changes nothing and calls no listener.
        if (index == mSelectedIndex) {
            return;
        }
        // The index is stored before the listener runs, so getSelectedId() inside the listener
        // already gives the new tab.
        mSelectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (notify && mListener != null) {
            mListener.onSelectedChanged(this, getChildAt(index).getId(), index);
        }
    }

    public interface OnSelectedChangedListener {
        void onSelectedChanged(ViewGroup group, @IdRes int selectId, int index);
    }
}
