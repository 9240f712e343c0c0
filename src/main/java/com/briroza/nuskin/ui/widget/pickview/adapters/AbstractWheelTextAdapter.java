package com.briroza.nuskin.ui.widget.pickview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base adapter for wheels whose items are text: each item is inflated from an item layout and its
 * text view (found by id) shows {@link #getItemText(int)}. The item at the current index is drawn
 * at the max text size (sp), every other one at the min size.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Item resource id meaning "no layout": a plain TextView is created instead. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected Context context;
    protected LayoutInflater inflater;

    protected int itemResourceId;
    protected int itemTextResourceId;

    private int currentIndex;
    private int maxsize;
    private int minsize;

    /** Every text view this adapter has created, so callers can restyle them. */
    private ArrayList<View> arrayList = new ArrayList<View>();

    private List<DataSetObserver> datasetObservers;

    /**
     * @param itemResource     layout of an item
     * @param itemTextResource id of the text view inside that layout (0: the layout is the text view)
     * @param currentIndex     index drawn at the max size
     * @param maxsize          text size (sp) of the current item
     * @param minsize          text size (sp) of the other items
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxsize, int minsize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes get no view at all, and convertView is left untouched.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // A recycled view is rebound as it is; a new one comes from the item layout or is a
            // plain TextView.
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            // Recycled views come back through here, so this check keeps each text view in the
            // list once. The list only grows, since nothing removes views from it.
            if (!arrayList.contains(textView)) {
                arrayList.add(textView);
            }
            CharSequence text = getItemText(index);
            // A null text is shown as an empty item.
            textView.setText(text == null ? "" : text);
            // The index is kept on the view so setCurrentIndex can restyle it later.
            textView.setTag(index);
            // The size follows the current index at bind time; later changes go through
            // setCurrentIndex.
            textView.setTextSize(index == currentIndex ? maxsize : minsize);
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new View(context);
        }
        return convertView;
    }

    @Override
    public ArrayList<View> getTextViews() {
        return arrayList;
    }

    /**
     * Marks the item drawn at the max size and restyles the text views already shown.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        for (View view : arrayList) {
            Object tag = view.getTag();
            // Only views tagged by getItem are restyled. Rebinding overwrites the tag, so it is
            // the index the view shows now.
            if (view instanceof TextView && tag instanceof Integer) {
                ((TextView) view).setTextSize((Integer) tag == index ? maxsize : minsize);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            // Created on first registration, so unregistering before that does nothing.
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /**
     * Tells the wheels the items changed (count or texts), so they rebuild their item views.
     */
    protected void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            // Iterates a copy so an observer may unregister itself from onChanged.
            for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
                observer.onChanged();
            }
        }
    }

    private TextView getTextView(View view, int textResource) {
        // With id 0 the item view itself must be a TextView. Otherwise no text view is found and
        // getItem leaves the item without text.
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        if (textResource != 0) {
            View text = view.findViewById(textResource);
            if (text instanceof TextView) {
                return (TextView) text;
            }
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        // Both -1 and 0 mean no layout, and a centred TextView is made.
        if (resource == TEXT_VIEW_ITEM_RESOURCE || resource == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
        return inflater.inflate(resource, parent, false);
    }
}
