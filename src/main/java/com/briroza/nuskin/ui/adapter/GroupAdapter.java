/*
 * Lists groups for selection under an extra "all" row at position 0, so each group appears one
 * position below its data index. getPositionById maps a group id to that shifted position.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Group;

public class GroupAdapter extends ListAdapter<Group, GroupAdapter.ViewHolder> {

    public GroupAdapter(Context context) {
        super(context);
    }

    /**
     * Returns 0 when no group matches, which is also the position of the "all" row. The returned
     * position includes the header offset used in onBindViewHolder.
     */
    public int getPositionById(String accountLocationId) {
        // super.getCount excludes the "all" row, so index never passes the end of the data.
        int count = super.getCount();

        for (int index = 0; index < count; index++) {
            Group group = getItem(index);
            // TextUtils.equals also treats two nulls as equal. An id matching the group at data
            // index 2 returns position 3.
            if (TextUtils.equals(accountLocationId, group.id)) {
                return index + 1;
            }
        }

        return 0;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int itemType) {
        // The cast requires the root of select_dialog_item to be a TextView. Binding sets text on
        // this same view.
        TextView rootView = (TextView) mLayoutInflater.inflate(R.layout.select_dialog_item, null);
        return new ViewHolder(rootView, itemType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int itemType) {
        TextView rootView = (TextView) holder.getItemView();
        if (itemType == 0) {
            rootView.setText(R.string.all);
        } else {
            // Position 1 shows getItem(0) because the "all" row takes position 0.
            Group group = getItem(position - 1);
            rootView.setText(group.title);
        }
    }


    public class ViewHolder extends Holder {
        public ViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
        }
    }
}
