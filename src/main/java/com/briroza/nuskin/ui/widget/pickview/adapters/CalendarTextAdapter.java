/*
 * Wheel adapter that shows a list of strings held by reference, where each item's text is the list
 * entry at that index. TimePicker refills its lists in place and passes them through setData,
 * which swaps the reference and notifies observers.
 */
package com.briroza.nuskin.ui.widget.pickview.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.briroza.nuskin.R;

import java.util.ArrayList;

public class CalendarTextAdapter extends AbstractWheelTextAdapter {
    private ArrayList<String> mData;

    public CalendarTextAdapter(Context context, ArrayList<String> data, int currentItem) {
        super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, 24, 12);
        mData = data;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View currentView = super.getItem(index, cachedView, parent);
        return currentView;
    }

    @Override
    public int getItemsCount() {
        return mData.size();
    }

    @Override
    public String getItemText(int index) {
        return mData.get(index);
    }

    /**
     * An empty list gives zero items.
     */
    public void setData(ArrayList<String> mHourData) {
        this.mData = mHourData;
        notifyDataChangedEvent();
    }

}
