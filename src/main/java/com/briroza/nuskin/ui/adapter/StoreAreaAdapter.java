/*
 * Lists StoreArea names. select_dialog_item is a bare TextView, so the holder keeps no child
 * references. Binding casts the item view back to TextView and sets the area name on it.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.StoreArea;

/**
 * Store areas in the bottom select dialog, one name per row.
 */
public class StoreAreaAdapter extends ListAdapter<StoreArea, StoreAreaAdapter.ViewHolder> {

    public StoreAreaAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        // The cast holds only while the root of select_dialog_item is a TextView; a different root
        // would throw ClassCastException here.
        TextView item = (TextView) mLayoutInflater.inflate(R.layout.select_dialog_item, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        TextView item = (TextView) holder.getItemView();
        item.setText(getItem(position).name);
    }

    public class ViewHolder extends Holder {
        public ViewHolder(View item, int type) {
            super(item, type);
        }
    }
}
