/*
 * Shows plain advice strings, one per row. The row layout is a single TextView, so the holder
 * keeps no child references and binding sets the string directly on the item view.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;

/**
 * Professional advice texts, one per row.
 */
public class SuggestsAdapter extends ListAdapter<String, SuggestsAdapter.ViewHolder> {

    public SuggestsAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        // The cast holds only while the root of item_suggest is a TextView.
        TextView item = (TextView) mLayoutInflater.inflate(R.layout.item_suggest, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        ((TextView) holder.getItemView()).setText(getItem(position));
    }

    public class ViewHolder extends Holder {
        public ViewHolder(View item, int type) {
            super(item, type);
        }
    }
}
