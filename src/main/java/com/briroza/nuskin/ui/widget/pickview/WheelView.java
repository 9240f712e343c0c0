/*
 * Keeps a small window of item views (the visible items plus one above and one below) in a
 * LinearLayout that is never attached, and draws it shifted by the scroll offset. Drags feed
 * doScroll, which turns each whole item of offset into a change of mCurrentItem, rebuilds the
 * window and notifies the changing listeners. On release the wheel flings, moves to a tapped
 * neighbour or justifies to the nearest item, and mScrollRunnable steps each of these on animation
 * frames. Scrolling listeners hear a start on the first movement and an end once the wheel
 * settles. Adapter changes arrive through a DataSetObserver and clamp the current item.
 */
package com.briroza.nuskin.ui.widget.pickview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.briroza.nuskin.ui.widget.pickview.adapters.WheelViewAdapter;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A vertical wheel: the adapter's items are stacked and the one in the middle is the current item.
 * Dragging scrolls the items, a fling keeps them going, and the wheel always settles on a whole
 * item. Not cyclic wheels stop at their first and last item.
 */
public class WheelView extends View {
    /**
     * Half is 2, so rebuildItems binds positions current-3 to current+3, seven views in all.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int MIN_ITEM_HEIGHT_DP = 40;
    private static final int MIN_WIDTH_DP = 48;
    /**
     * In milliseconds; a move to a tapped item takes twice this long.
     */
    private static final int JUSTIFY_DURATION = 200;
    /**
     * Mostly opaque white, fading to fully transparent, laid over the outer items.
     */
    private static final int SHADOW_COLOR = 0xEEFFFFFF;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelViewAdapter mAdapter;
    /**
     * Adapter index of the centred item: kept within 0 to count-1 while there are items, and 0
     * when there are none.
     */
    private int mCurrentItem = 0;
    private boolean mCyclic = false;

    /**
     * 0 means not measured yet; getItemHeight sets it once, and nothing else assigns it.
     */
    private int mItemHeight = 0;
    /** Pixels the items are moved from their settled place; less than one item in size. */
    private int mScrollingOffset;

    /** Holds the item views of the visible range; drawn by this view, never attached. */
    private LinearLayout mItemsLayout;
    /** Item views by their position in the range (position relative to nothing, may be negative). */
    private SparseArray<View> mShownItems = new SparseArray<View>();
    /**
     * Data views and filler views go to separate pools, so getItem is only handed a data view and
     * getEmptyItem only a filler.
     */
    private LinkedList<View> mRecycledItems = new LinkedList<View>();
    private LinkedList<View> mRecycledEmptyItems = new LinkedList<View>();
    /** Views made by getEmptyItem, so they are never handed back as data items. */
    private Set<View> mEmptyViews = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());

    private Scroller mScroller;
    /**
     * Last Y read from the Scroller; each frame applies only the difference from this value.
     */
    private int mLastScrollY;
    /**
     * True while the Scroller runs a justify or a tap move rather than a fling. When the move
     * ends, the runnable finishes the scroll instead of justifying again.
     */
    private boolean mJustifying;
    /**
     * Set by the first movement of a gesture and cleared in finishScrolling. Start and end notices
     * therefore fire once each, and a release with no movement counts as a tap.
     */
    private boolean mScrollingPerformed;
    private VelocityTracker mVelocityTracker;
    private float mLastTouchY;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;

    private Paint mLinePaint;
    private GradientDrawable mTopShadow;
    private GradientDrawable mBottomShadow;

    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Cached views are kept, so new data is bound into reused views.
            invalidateWheel(false);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The interpolator eases startScroll moves (justify and tap moves); a fling uses the
        // Scroller's own deceleration.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(dp(1));
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{SHADOW_COLOR, 0x00FFFFFF});
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{SHADOW_COLOR, 0x00FFFFFF});
        // This layout is never added as a child, so it is measured, laid out and drawn by hand
        // here.
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    // ---------------------------------------------------------------- adapter and state

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter's data changes must no longer rebind this wheel.
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Cached views were built by the old adapter, so they are dropped rather than pooled.
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves to the item at once; an index out of range is wrapped on a cyclic wheel and ignored on
     * others. Changing listeners hear of a real change.
     */
    public void setCurrentItem(int index) {
        // With no adapter, or one with no items, the call does nothing and the current item stays.
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        int count = mAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (mCyclic) {
                // A double modulo handles negative indexes: for -1 with 12 items, ((-1 % 12) + 12)
                // % 12 = 11.
                index = ((index % count) + count) % count;
            } else {
                return;
            }
        }
        if (index != mCurrentItem) {
            // The offset is cleared so the new item is drawn exactly centred.
            mScrollingOffset = 0;
            int old = mCurrentItem;
            mCurrentItem = index;
            rebuildItems();
            // Listeners run after the views are rebuilt, so they see the new current item.
            notifyChangingListeners(old, mCurrentItem);
            invalidate();
        }
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        // Cyclic mode changes which positions count as valid, so the views are bound again while
        // the caches are kept.
        invalidateWheel(false);
    }

    public int getVisibleItems() {
        return VISIBLE_ITEMS;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // The list does not check for duplicates: a listener added twice is called twice.
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * The items changed: the current item is kept in range and the item views are bound again;
     * with clearCaches the kept views are dropped too.
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            // The cached views are discarded, not pooled, so mEmptyViews is emptied along with
            // them.
            mShownItems.clear();
            mRecycledItems.clear();
            mRecycledEmptyItems.clear();
            mEmptyViews.clear();
            mItemsLayout.removeAllViews();
            mScrollingOffset = 0;
        } else {
            // Every shown view goes back to a pool, so rebuildItems binds each position again
            // through the adapter.
            recycleAll();
        }
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            mCurrentItem = 0;
        } else if (mCurrentItem >= count) {
            mCurrentItem = count - 1;
        } else if (mCurrentItem < 0) {
            mCurrentItem = 0;
        }
        rebuildItems();
        // New items may be wider, and onMeasure sizes a wrap_content width from them.
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- item views

    private void recycleAll() {
        for (int i = 0; i < mShownItems.size(); i++) {
            // recycle sorts each view into its pool by whether mEmptyViews holds it.
            recycle(mShownItems.valueAt(i));
        }
        mShownItems.clear();
        mItemsLayout.removeAllViews();
    }

    private void recycle(View view) {
        if (mEmptyViews.contains(view)) {
            mRecycledEmptyItems.add(view);
        } else {
            mRecycledItems.add(view);
        }
    }

    private boolean isValidPosition(int position) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        // On a cyclic wheel any position maps to some item as long as there is one; otherwise only
        // 0 to count-1 do.
        return count > 0 && (mCyclic || (position >= 0 && position < count));
    }

    /**
     * Binds the views of the visible range (plus one item above and below) into the items layout.
     * A position that keeps its item reuses the same view unchanged.
     */
    private void rebuildItems() {
        mItemsLayout.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        int half = VISIBLE_ITEMS / 2;
        // For a current item of 0 the range is -3 to 3; on a non-cyclic wheel -3 to -1 become
        // fillers.
        int first = mCurrentItem - half - 1;
        int last = mCurrentItem + half + 1;

        SparseArray<View> shown = new SparseArray<View>();
        for (int position = first; position <= last; position++) {
            View old = mShownItems.get(position);
            // An old view is kept only if its kind still fits: a data view at a valid position, or
            // a filler at an invalid one. Positions are absolute, so a kept data view already
            // shows the right item.
            if (old != null && isValidPosition(position) != mEmptyViews.contains(old)) {
                shown.put(position, old);
                mShownItems.remove(position);
            }
        }
        // Views that left the range go back to their pools.
        for (int i = 0; i < mShownItems.size(); i++) {
            recycle(mShownItems.valueAt(i));
        }
        mShownItems = shown;

        for (int position = first; position <= last; position++) {
            View view = mShownItems.get(position);
            if (view == null) {
                if (isValidPosition(position)) {
                    // Wraps the position to an adapter index; on a non-cyclic wheel a valid
                    // position is already in range and stays the same.
                    int index = ((position % count) + count) % count;
                    // poll returns null when the pool is empty, and the adapter then makes a new
                    // view.
                    view = mAdapter.getItem(index, mRecycledItems.poll(), mItemsLayout);
                }
                // Invalid positions, and any position for which the adapter returned null, get a
                // filler; if the adapter gives no empty item either, a bare View is used.
                if (view == null) {
                    view = mAdapter.getEmptyItem(mRecycledEmptyItems.poll(), mItemsLayout);
                    if (view == null) {
                        view = new View(getContext());
                    }
                    // The filler is recorded so recycle sends it to the filler pool and the reuse
                    // check treats it as a filler.
                    mEmptyViews.add(view);
                }
                mShownItems.put(position, view);
            }
            // A reused or newly made view may still have a parent, and addView throws
            // IllegalStateException for such a view, so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Each slot has a fixed item height; the draw and scroll arithmetic depend on every
            // view being exactly that tall.
            mItemsLayout.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getItemHeight()));
        }
    }

    /**
     * Height of one item: the natural height of the first bound item, at least 40dp; worked out
     * once so items keep their place when their text size changes.
     */
    private int getItemHeight() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        int natural = 0;
        if (mAdapter != null && mAdapter.getItemsCount() > 0) {
            // Item 0 is built without a reused view to serve as a probe, and is then put in the
            // data pool so it is used later.
            View probe = mAdapter.getItem(0, null, mItemsLayout);
            if (probe != null) {
                // UNSPECIFIED in both directions gives the item's natural size.
                probe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                natural = probe.getMeasuredHeight();
                mRecycledItems.add(probe);
            }
        }
        // For example, a natural height of 90px against a 40dp minimum of 120px at density 3 gives
        // 120.
        mItemHeight = Math.max(natural, dp(MIN_ITEM_HEIGHT_DP));
        return mItemHeight;
    }

    // ---------------------------------------------------------------- measure, layout, draw

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // This unconstrained measure is only used to learn the widest item, for wrap_content and
        // AT_MOST widths.
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = Math.max(mItemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                    Math.max(dp(MIN_WIDTH_DP), getSuggestedMinimumWidth()));
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // For example, items of 120px give 600px plus padding.
            height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The items layout is not a child, so it gets no layout pass of its own; it is laid out
        // here and again in onDraw when needed.
        layoutItems();
    }

    private void layoutItems() {
        int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        // An exact width makes MATCH_PARENT items fill the inner width, and an unconstrained
        // height lets all seven views stack.
        mItemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, width, mItemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        // addView requests a layout, and a size change alters the inner width; either one means
        // the items must be laid out again before drawing.
        if (mItemsLayout.isLayoutRequested() || mItemsLayout.getWidth() != getWidth() - getPaddingLeft() - getPaddingRight()) {
            layoutItems();
        }
        int itemHeight = getItemHeight();
        int half = VISIBLE_ITEMS / 2;
        // Top of the centre slot: with a height of 600 and items of 120 it is (600 - 120) / 2 =
        // 240.
        int centerTop = (getHeight() - itemHeight) / 2;

        canvas.save();
        // The current item is the (half + 1)th view of the layout; it is drawn centred, moved by
        // the scrolling offset.
        int top = centerTop - (half + 1) * itemHeight + mScrollingOffset;
        // With half 2 the first view starts at 240 - 3 * 120 = -120, above the view, and the
        // fourth view lands at 240 when the offset is 0.
        canvas.translate(getPaddingLeft(), top);
        mItemsLayout.draw(canvas);
        canvas.restore();

        // Fade the outer items and mark the centre slot.
        int shadowHeight = Math.max(0, centerTop);
        // The shades cover everything above and below the centre slot; the two lines frame the
        // slot itself.
        mTopShadow.setBounds(0, 0, getWidth(), shadowHeight);
        mTopShadow.draw(canvas);
        mBottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
        mBottomShadow.draw(canvas);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, mLinePaint);
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled or empty wheels still take the touch, so no parent acts on it, but they never
        // move.
        if (!isEnabled() || mAdapter == null || mAdapter.getItemsCount() == 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a vertical drag on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops any fling or justify at its current offset; mScrollingPerformed
                // stays set, so the end notice still comes later.
                mScroller.forceFinished(true);
                removeCallbacks(mScrollRunnable);
                mJustifying = false;
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is cut to whole pixels, and mLastTouchY only moves when the delta is
                // non-zero, so sub-pixel moves build up instead of being lost.
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    startScrolling();
                    mLastTouchY = event.getY();
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // mScrollingPerformed is still false only if no movement happened since the last
                // settle, which makes this release a tap.
                if (event.getAction() == MotionEvent.ACTION_UP && !mScrollingPerformed) {
                    // A tap on an item above or below the centre moves to it.
                    int itemHeight = getItemHeight();
                    int distance = (int) event.getY() - getHeight() / 2;
                    // Rounds to the nearest item, truncating toward zero: with items of 120, a tap
                    // 200px below the centre gives (200 + 60) / 120 = 2, and -200 gives -2. A tap
                    // at 50px gives 0, so taps in the centre slot fall through to the fling check.
                    int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
                    if (items != 0) {
                        startScrolling();
                        // For items = 2 the views move up 240px, and the item two below the centre
                        // becomes current.
                        scrollBy(-items * itemHeight);
                        return true;
                    }
                }
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    startScrolling();
                    mLastScrollY = 0;
                    mJustifying = false;
                    // The limits are half of Integer.MAX_VALUE, so the Scroller itself never stops
                    // the fling; the ends of non-cyclic wheels are handled by doScroll and the
                    // runnable.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF / 2, 0x7FFFFFFF / 2);
                    postOnAnimation(mScrollRunnable);
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!mScrollingPerformed) {
            mScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    private void scrollBy(int distance) {
        // Marked as justifying, so the runnable finishes the scroll when the move ends instead of
        // justifying again.
        mScroller.forceFinished(true);
        mLastScrollY = 0;
        mJustifying = true;
        // The move starts at Y 0, and the runnable turns each frame's Y into a delta for doScroll.
        mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION * 2);
        postOnAnimation(mScrollRunnable);
    }

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean running = mScroller.computeScrollOffset();
            int currY = mScroller.getCurrY();
            // For example, Y readings of 35 and then 80 give doScroll(45).
            int delta = currY - mLastScrollY;
            mLastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // A non-cyclic wheel that reached an end stops its fling there.
            if (running && !mJustifying && !mCyclic && mScrollingOffset == 0 && delta != 0
                    && (mCurrentItem == 0 || mCurrentItem == mAdapter.getItemsCount() - 1)) {
                // doScroll holds the offset at 0 at the first and last item, so a fling still
                // moving with a zero offset there is stopped now rather than running on.
                mScroller.forceFinished(true);
                running = false;
            }
            if (running) {
                postOnAnimation(this);
            } else if (mJustifying) {
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    /**
     * Moves the items to the nearest whole item.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int offset = mScrollingOffset;
        if (offset == 0) {
            finishScrolling();
            return;
        }
        int target;
        // When the offset is more than half an item and there is an item in that direction, the
        // move completes to it; otherwise the wheel slides back. With items of 120, an offset of
        // 70 gives a target of 50: the offset reaches 120, and doScroll turns that into the
        // previous item. An offset of 40 gives a target of -40.
        if (Math.abs(offset) > itemHeight / 2 && canMoveTowards(offset)) {
            target = offset > 0 ? itemHeight - offset : -itemHeight - offset;
        } else {
            target = -offset;
        }
        mScroller.forceFinished(true);
        mLastScrollY = 0;
        mJustifying = true;
        mScroller.startScroll(0, 0, 0, target, JUSTIFY_DURATION);
        postOnAnimation(mScrollRunnable);
    }

    private boolean canMoveTowards(int offset) {
        if (mCyclic) {
            return true;
        }
        int count = mAdapter.getItemsCount();
        // A positive offset moves items down and brings earlier items to the centre, so it needs a
        // current item above 0.
        return offset > 0 ? mCurrentItem > 0 : mCurrentItem < count - 1;
    }

    private void finishScrolling() {
        mJustifying = false;
        // Clears any leftover offset so the wheel rests exactly centred.
        if (mScrollingOffset != 0) {
            mScrollingOffset = 0;
            invalidate();
        }
        // An end notice is sent only if a start was sent, once per gesture.
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
    }

    /**
     * Moves the items by delta pixels (positive: down, towards the first item), changing the
     * current item for every whole item passed.
     */
    private void doScroll(int delta) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        mScrollingOffset += delta;
        // Division truncates toward zero. With items of 120, an offset of 250 gives passed = 2 and
        // a new offset of 10; an offset of -130 gives passed = -1, the next item, and -10.
        int passed = mScrollingOffset / itemHeight;
        int position = mCurrentItem - passed;
        if (mCyclic) {
            position = ((position % count) + count) % count;
        } else if (position < 0) {
            // At an end of a non-cyclic wheel, passed is limited to the items that exist, and the
            // offset left over is cleared below.
            passed = mCurrentItem;
            position = 0;
        } else if (position >= count) {
            passed = mCurrentItem - count + 1;
            position = count - 1;
        }
        mScrollingOffset -= passed * itemHeight;
        if (!mCyclic) {
            // No pulling past the first or the last item.
            if (position == 0 && mScrollingOffset > 0) {
                mScrollingOffset = 0;
            } else if (position == count - 1 && mScrollingOffset < 0) {
                mScrollingOffset = 0;
            }
        }
        if (position != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = position;
            rebuildItems();
            // The new views are laid out at once so the next frame draws them in place.
            layoutItems();
            // There is one call per doScroll, so old and new can differ by more than one item
            // after a large delta.
            notifyChangingListeners(old, mCurrentItem);
        }
        invalidate();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: dp(1) at density 2.75 gives (int) 3.25 = 3.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
