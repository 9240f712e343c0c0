/*
 * Lists groups with checkboxes, and a tap anywhere on a row toggles that group's selection.
 * Selection is kept three ways: group.state for redrawing, plus two parallel lists of selected ids
 * and Group objects that onClick updates together. The setters replace those lists with the
 * caller's own, and the getters return them as stored.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Group;

import java.util.ArrayList;

public class SelectGroupAdapter extends ListAdapter<Group, SelectGroupAdapter.ViewHolder> {

    /**
     * Kept parallel to mSelectedGroup; onClick adds or removes from both at once.
     */
    private ArrayList<String> mSelectId = new ArrayList<>();
    private ArrayList<Group> mSelectedGroup = new ArrayList<>();

    public SelectGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_group_list, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Group group = getItem(position);
        holder.name.setText(group.title);
        holder.count.setText(group.userNum);
        holder.state.setChecked(group.state);
        // The tag goes on the whole row view, which is the view passed to onClick.
        holder.getItemView().setTag(group);
    }

    public ArrayList<String> getSelectIds() {
        return mSelectId;
    }

    public void setSelectIds(ArrayList<String> ids) {
        mSelectId = ids;
    }

    public void setSelectedGroup(ArrayList<Group> groups) {
        mSelectedGroup = groups;
    }

    public ArrayList<Group> getSelectedGroup() {
        return mSelectedGroup;
    }

    public class ViewHolder extends Holder implements View.OnClickListener {

        CheckBox state;
        TextView name;
        TextView count;

        public ViewHolder(View item, int type) {
            super(item, type);
            // The row itself receives the click; the checkbox only displays the state.
            item.setOnClickListener(this);
            state = (CheckBox) item.findViewById(R.id.state);
            state.setVisibility(View.VISIBLE);
            name = (TextView) item.findViewById(R.id.name);
            count = (TextView) item.findViewById(R.id.count);
        }

        @Override
        public void onClick(View v) {
            // Toggles from the checkbox's current state and writes the result into group.state, so
            // rebinding keeps it.
            boolean nowState = !state.isChecked();
            state.setChecked(nowState);
            Group group = (Group) v.getTag();
            group.state = nowState;
            if (nowState) {
                // Adds without checking for an existing entry, so the lists stay free of
                // duplicates only while group.state matches their contents.
                mSelectId.add(group.id);
                mSelectedGroup.add(group);
            } else {
                // remove(Object) deletes the first equal element from each list.
                mSelectId.remove(group.id);
                mSelectedGroup.remove(group);
            }
        }

    }

}
