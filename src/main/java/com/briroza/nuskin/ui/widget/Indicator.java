/*
 * The view watches two sources. A page-change listener on the pager updates the highlighted index.
 * A DataSetObserver on the pager's current adapter re-measures when the page count changes.
 * setViewPager must be called with a non-null pager. It removes the listeners from any previous
 * pager, and watch() moves the observer when the pager's adapter is swapped, so only the current
 * pager and adapter drive the view. Size comes from the page count, the dot radius and spacing in
 * dp, and padding. Drawing centres the row of dots horizontally and vertically.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, the current page's dot highlighted. It follows
 * the pager's page changes and its adapter's data changes; with one page or none it draws nothing.
 */
public class Indicator extends View {
    /**
     * ARGB white with alpha 0x80, about half opacity, used for pages other than the current one.
     */
    private static final int COLOR_NORMAL = 0x80FFFFFF;
    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    /**
     * Radius and spacing are in dp and are turned into pixels once in the constructor. At density
     * 2 that gives a 7 px radius and 16 px gaps.
     */
    private static final float RADIUS_DP = 3.5f;
    private static final float SPACING_DP = 8f;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Index of the highlighted dot. If it falls outside 0..count-1, no dot is highlighted.
     */
    private int mCurrent;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mSpacing;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mViewPager != null) {
                // The current item is read again because a data change can move the pager's
                // position.
                mCurrent = mViewPager.getCurrentItem();
            }
            // requestLayout is needed because the measured width depends on the page count.
            requestLayout();
            invalidate();
        }
    };

    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrent = position;
            invalidate();
        }
    };

    private ViewPager.OnAdapterChangeListener mAdapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter,
                                     @Nullable PagerAdapter newAdapter) {
            watch(newAdapter);
        }
    };

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mSpacing = SPACING_DP * density;
    }

    /**
     * Follows this pager: its pages (count and current) are shown as dots.
     */
    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
            mViewPager.removeOnAdapterChangeListener(mAdapterListener);
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageListener);
        viewPager.addOnAdapterChangeListener(mAdapterListener);
        mCurrent = viewPager.getCurrentItem();
        // The current adapter is picked up now. Later adapter swaps reach watch() through
        // mAdapterListener.
        watch(viewPager.getAdapter());
    }

    private void watch(PagerAdapter adapter) {
        // The observer is unregistered from the old adapter first, so it is registered on at most
        // one adapter at a time.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: 3 pages at a 7 px radius with 16 px gaps give 3×14 + 2×16 = 74 px plus padding.
        // With 0 pages, max() keeps the gap term at 0, so only the padding is left.
        int width = (int) (count * 2 * mRadius + Math.max(0, count - 1) * mSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the desired size unless the parent's measure spec caps it or sets it
        // exactly.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // One page or none is measured but never drawn.
        if (count <= 1) {
            return;
        }
        float total = count * 2 * mRadius + (count - 1) * mSpacing;
        // x starts at the centre of the first dot. Example: width 100 and total 74 give (100−74)/2
        // + 7 = 20, and the loop then draws at 20, 50 and 80.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrent ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mSpacing;
        }
    }
}
