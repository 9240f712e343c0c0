package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Group;

/**
 * The user's groups, each row showing the group title and its member count.
 */
public class GroupListAdapter extends ListAdapter<Group, GroupListAdapter.ViewHolder> {

    public GroupListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        // Inflated without a parent, so the root's layout params from the XML aren't applied.
        View item = mLayoutInflater.inflate(R.layout.item_group_list, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Group group = getItem(position);
        holder.name.setText(group.title);
        holder.count.setText(group.userNum);
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    public class ViewHolder extends Holder {
        TextView name;
        TextView count;

        public ViewHolder(View item, int type) {
            super(item, type);
            // The shared row layout has a check box for picking groups; this list only shows them.
            item.findViewById(R.id.state).setVisibility(View.GONE);
            name = (TextView) item.findViewById(R.id.name);
            count = (TextView) item.findViewById(R.id.count);
        }
    }
}
