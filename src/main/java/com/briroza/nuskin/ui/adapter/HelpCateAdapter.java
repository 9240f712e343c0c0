/*
 * Lists help categories: each row inflates item_help_cate through the ViewHolder, which looks up
 * the name text once, and binding writes the category's name into it.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.HelpCate;

/**
 * Help categories, one row per category name.
 */
public class HelpCateAdapter extends ListAdapter<HelpCate, HelpCateAdapter.ViewHolder> {

    public HelpCateAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        // The row is inflated without a parent view.
        View item = mLayoutInflater.inflate(R.layout.item_help_cate, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        // Only the name of the category at this position is shown.
        HelpCate cate = getItem(position);
        holder.name.setText(cate.name);
    }

    public class ViewHolder extends Holder {
        TextView name;

        public ViewHolder(View item, int type) {
            super(item, type);
            name = (TextView) item.findViewById(R.id.name);
        }
    }
}
