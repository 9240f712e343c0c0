/*
 * A LinearLayout that inflates the footer layout and keeps its content view, progress bar and hint
 * text. setState maps a state value to the hint string and shows the progress bar only while
 * loading. Callers move the content view's bottom margin with setBottomMargin and read it back
 * with getBottomMargin. hide collapses the content to height 0 and GONE, and show restores
 * WRAP_CONTENT and VISIBLE.
 */
package com.briroza.nuskin.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroza.nuskin.R;

/**
 * Load-more footer of {@link XListView}: "more" (tap or pull up), "release to load", loading, or
 * the end-of-list note. Its bottom margin grows while the list is pulled up.
 */
public class XListViewFooter extends LinearLayout {
    /**
     * Values for setState; any other value falls to the default branch and shows the normal hint.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_END = 3;

    /**
     * The view whose layout params the margin, hide and show methods edit; their casts need its
     * parent to give it LinearLayout params.
     */
    private View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private int mState = STATE_NORMAL;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null root drops the layout's own root params, so addView supplies
        // MATCH_PARENT width and WRAP_CONTENT height instead.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = moreView.findViewById(R.id.xlistview_footer_content);
        mProgressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
        // Applies the initial state so the hint text and progress bar match mState from the start.
        setState(STATE_NORMAL);
    }

    /**
     * Has no same-state check, so each call re-applies the views; e.g. setState(STATE_END) hides
     * the progress bar and shows the end hint.
     */
    public void setState(int state) {
        mState = state;
        mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mHintView.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                mHintView.setText(R.string.xlistview_footer_loading);
                break;
            case STATE_END:
                mHintView.setText(R.string.xlistview_footer_end);
                break;
            default:
                mHintView.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    public int getState() {
        return mState;
    }

    public void setBottomMargin(int height) {
        // Negative values are ignored and the previous margin stays; 0 resets it.
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /** Hides the footer's content (height 0). */
    public void hide() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = 0;
        mContentView.setLayoutParams(lp);
        // show undoes both the zero height and GONE, so the two are used as a pair.
        mContentView.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
        // A bottom margin set earlier is kept across hide and show.
        mContentView.setVisibility(View.VISIBLE);
    }
}
