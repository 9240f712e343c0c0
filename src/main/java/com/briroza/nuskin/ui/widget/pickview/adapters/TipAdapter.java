/*
 * Single-item wheel adapter that shows one fixed label for a date or time column, chosen by a type
 * code. The label is read from string resources each time its text is requested.
 */
package com.briroza.nuskin.ui.widget.pickview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.briroza.nuskin.R;

public class TipAdapter extends AbstractWheelTextAdapter {

    int mType;

    private static final int TYPE_YEAR = 0;
    private static final int TYPE_MONTH = 1;
    private static final int TYPE_DAY = 2;
    private static final int TYPE_HOUR = 3;
    private static final int TYPE_MIN = 4;


    public TipAdapter(Context context, int type) {
        super(context, R.layout.item_birth_year, R.id.tempValue, 0, 12, 12);
        mType = type;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View currentView = super.getItem(index, cachedView, parent);
        return currentView;
    }

    @Override
    public int getItemsCount() {
        // Exactly one row, so the wheel shows only the label.
        return 1;
    }

    /**
     * The index is ignored because there is only one item. Codes 0 to 4 pick the year, month, day,
     * hour or minute string, and any other code returns null.
     */
    @Override
    public String getItemText(int index) {
        String type = null;
        switch (mType) {
            case TYPE_YEAR:
                type = context.getString(R.string.year);
                break;
            case TYPE_MONTH:
                type = context.getString(R.string.month);
                break;
            case TYPE_DAY:
                type = context.getString(R.string.day);
                break;
            case TYPE_HOUR:
                type = context.getString(R.string.hour);
                break;
            case TYPE_MIN:
                type = context.getString(R.string.min);
                break;
        }

        return type;
    }

}
