package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages still change through setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {
    /**
     * When true, both methods below return false, so the pager neither takes a drag nor consumes
     * it.
     */
    private boolean mNoScroll = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true: swiping does nothing; false: the pager swipes as usual.
     */
    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mNoScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches to the child views while swiping is off, and
        // setCurrentItem still changes pages.
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }
}
