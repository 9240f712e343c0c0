/*
 * Shows each Group's title in a single-text row, with list positions mapped directly to the data
 * and no header row.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Group;

public class ListSelectGroupAdapter extends ListAdapter<Group, ListSelectGroupAdapter.ViewHolder> {
    public ListSelectGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int itemType) {
        View rootView = mLayoutInflater.inflate(R.layout.item_only_text, null);
        return new ViewHolder(rootView, itemType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int itemType) {
        // The root of item_only_text must be a TextView, since the title is set on the row root
        // itself.
        TextView rootView = (TextView) holder.getItemView();
        Group account = getItem(position);
        rootView.setText(account.title);
    }


    public class ViewHolder extends Holder {
        public ViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
        }
    }
}
