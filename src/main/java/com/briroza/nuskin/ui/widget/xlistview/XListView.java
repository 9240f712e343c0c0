package com.briroza.nuskin.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with pull-to-refresh and load-more. A header view (always added, so
 * getHeaderViewsCount() counts it) appears while the list top is pulled down; letting go past its
 * height starts a refresh. A footer, shown while load-more is enabled, starts loading when tapped
 * or pulled up. The screen ends either with {@link #stopRefresh()} / {@link #stopLoadMore()};
 * {@link #setEnd()} shows the end-of-list note instead of the "more" footer.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int SCROLLBACK_HEADER = 0;
    private static final int SCROLLBACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** Pull-up distance (dp) past which letting go loads more. */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    /** Height (dp) of the header's content, as in xlistview_header. */
    private static final int HEADER_HEIGHT_DP = 60;
    /** Pulls move the header/footer by the finger distance divided by this. */
    private static final float OFFSET_RADIO = 1.8f;

    private float mLastY = -1;
    private Scroller mScroller;
    private int mScrollBack;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private XListViewFooter mFooterView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    private boolean mEnd;

    private int mTotalItemCount;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list listens to itself to track mTotalItemCount. The setOnScrollListener override
        // only stores the outside listener, which is then called from here.
        super.setOnScrollListener(this);

        mHeaderView = new XListViewHeader(context);
        // Pixels, rounded: 60 dp at density 1.5 gives 90 px. A pull is ready to refresh once the
        // header shows more than that.
        mHeaderViewHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        // Not selectable. It counts in getHeaderViewsCount() and in the total item count.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new XListViewFooter(context);
        mFooterView.hide();
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap loads only when load-more is on, nothing is loading and the end is not
                // reached.
                if (mEnablePullLoad && !mPullLoading && !mEnd) {
                    startLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, as the last view, before the adapter is wrapped.
        if (!mIsFooterReady) {
            // Later setAdapter calls reuse the footer already added.
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * Turns pull-to-refresh on or off; off hides the header.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // During a refresh the header stays showing until stopRefresh.
        if (!enable && !mPullRefreshing) {
            mHeaderView.setVisibleHeight(0);
        }
    }

    /**
     * Turns load-more on (shows the "more" footer and clears the end note) or off (hides it).
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mEnd = false;
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        } else {
            // A footer left stretched by a pull is flattened before it hides.
            mFooterView.setBottomMargin(0);
            mFooterView.hide();
        }
    }

    /**
     * Marks the list as complete: the footer shows the end-of-list note and loads nothing more.
     */
    public void setEnd() {
        mEnd = true;
        mPullLoading = false;
        mFooterView.setBottomMargin(0);
        mFooterView.show();
        mFooterView.setState(XListViewFooter.STATE_END);
    }

    /**
     * Ends a refresh: the header slides away and remembers the time.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setRefreshTime(System.currentTimeMillis());
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        } else if (mHeaderView.getVisibleHeight() > 0) {
            resetHeaderHeight();
        }
    }

    /**
     * Ends a load-more; the footer goes back to "more" unless the end was reached.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // setEnd already clears mPullLoading, so calling this after it does nothing.
            if (!mEnd) {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Not passed on to super: the list stays its own listener and forwards to this one.
        mScrollListener = listener;
    }

    private void invokeOnScrolling() {
        if (mScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) mScrollListener).onXScrolling(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                mHeaderView.setState(XListViewHeader.STATE_READY);
            } else {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
        }
        // Keeps the list at its first row so the growing header stays on screen.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing and pulled no further than the header, it stays as it is.
        if (mPullRefreshing && height <= mHeaderViewHeight) {
            return;
        }
        int finalHeight = 0;
        // Pulled past the header while refreshing, it settles at the header's full height;
        // otherwise it closes to 0.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            finalHeight = mHeaderViewHeight;
        }
        mScrollBack = SCROLLBACK_HEADER;
        // Animates from the current height by the difference. For example, 150 px while refreshing
        // with a 90 px header moves by -60. computeScroll applies each step.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // The margin grows by the pulled distance, and negative deltas shrink it.
        int height = mFooterView.getBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading && !mEnd) {
            // The threshold is in pixels: 50 dp at density 2 is 100 px.
            if (height > getPullLoadMoreDelta()) {
                mFooterView.setState(XListViewFooter.STATE_READY);
            } else {
                mFooterView.setState(XListViewFooter.STATE_NORMAL);
            }
        }
        mFooterView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0) {
            mScrollBack = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private int getPullLoadMoreDelta() {
        return (int) (PULL_LOAD_MORE_DELTA_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 means no position is recorded, as after an up or cancel. Seeding it here makes the
        // first move measure from the finger, not from -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen distance, positive when the finger moves down.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Once the header shows, moves either way resize it; while it is hidden only a
                // downward move opens it. Moves are scaled by 1.8, so a 90 px finger move shifts
                // it by 50 px.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    // At the top, pulled down: the header follows.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    invokeOnScrolling();
                } else if (mEnablePullLoad && !mEnd && getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
                    // At the bottom, pulled up: the footer follows.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        // Starting before the reset makes resetHeaderHeight keep the header at its
                        // full height instead of closing it.
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // mTotalItemCount includes the header and footer rows, so this holds when the
                // footer's row is the last one visible.
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && !mPullLoading && !mEnd
                            && mFooterView.getBottomMargin() > getPullLoadMoreDelta()) {
                        startLoadMore();
                    }
                    // The footer always slides back to no margin, whether loading or not.
                    resetFooterHeight();
                }
                break;
        }
        // The event still reaches ListView, so the list scrolls normally too.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // One scroller serves both views, and mScrollBack names the one the last reset
            // started.
            if (mScrollBack == SCROLLBACK_HEADER) {
                mHeaderView.setVisibleHeight(mScroller.getCurrY());
            } else {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            // Asks for another frame until the scroller finishes.
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for the bottom-of-list checks in onTouchEvent.
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * A scroll listener that also hears while the header or footer moves.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }

    /**
     * Hears the pulls: onRefresh when the top is pulled past the header, onLoadMore when the
     * footer is tapped or pulled up.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
