package com.briroza.common.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a list dialog: its height follows its rows up to two thirds of the screen, then it
 * scrolls.
 */
public class RecycleListView extends ListView {

    public RecycleListView(Context context) {
        super(context);
    }

    public RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = getResources().getDisplayMetrics().heightPixels * 2 / 3;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // The height is capped at two thirds of the screen, for example 1280 px on a 1920 px
        // screen. An UNSPECIFIED height, as inside a ScrollView, gets the same AT_MOST cap, so the
        // list grows with its rows up to that height and then scrolls.
        if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
