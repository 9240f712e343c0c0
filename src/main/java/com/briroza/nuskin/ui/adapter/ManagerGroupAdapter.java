/*
 * Shows the members of a group, followed by one extra trailing row that acts as an add button.
 * getCount adds one, and the last position has view type 2. Tapping the add button opens
 * AddGroupFriendsActivity for a result, passing the current members as JSON. Tapping a member's
 * delete icon removes that friend from mData and the friend's id from the member-id list, then
 * refreshes the list. The constructor takes an Activity because the add action casts the context
 * to start an activity for a result.
 */
package com.briroza.nuskin.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Friend;
import com.briroza.nuskin.ui.activity.AddGroupFriendsActivity;

import java.util.List;

public class ManagerGroupAdapter extends ListAdapter<Friend, ManagerGroupAdapter.ViewHolder> {

    /**
     * Stored as given, so removals in onClick also change the caller's list. setMemberIds must be
     * called before any delete tap.
     */
    private List<String> mAlreadyIds;

    public ManagerGroupAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With three members the count is 4, so position 3 is the add row and positions 0 to 2 are
        // members.
        int count = getCount();
        return (position == count - 1) ? 2 : 1;
    }

    public void setMemberIds(List<String> alreadyIds) {
        this.mAlreadyIds = alreadyIds;
    }

    public List<String> getMemberIds() {
        return mAlreadyIds;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int itemType) {
        View rootView = mLayoutInflater.inflate(R.layout.item_manger_member, null);
        return new ViewHolder(rootView, itemType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int itemType) {
        // The add row needs no data binding because its constructor already sets its image and
        // hides its other views.
        if (itemType == 1) {
            Friend friend = getItem(position);
            GlideUtils.loadHeader(mContext, friend.headPic, holder.header);
            holder.name.setText(friend.userName);
            // The delete icon carries its friend so onClick knows which member to remove.
            holder.delete.setTag(friend);
        }

    }


    public class ViewHolder extends Holder implements View.OnClickListener {
        TextView name;
        ImageView header, delete;

        public ViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
            name = (TextView) itemView.findViewById(R.id.name);
            header = (ImageView) itemView.findViewById(R.id.header);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            // The delete listener is set for both row types. On the add row the icon is invisible,
            // and an invisible view receives no taps.
            delete.setOnClickListener(this);

            // On the add row the avatar shows btn_add and becomes the click target that starts the
            // add flow.
            if (itemType == 2) {
                header.setImageResource(R.drawable.btn_add);
                header.setOnClickListener(this);
                delete.setVisibility(View.INVISIBLE);
                name.setVisibility(View.INVISIBLE);
            } else {
                // On member rows the avatar has no click action.
                header.setOnClickListener(null);
                delete.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.header:
                    // Serializes the current members with fastjson so the picker receives them as
                    // a single string extra.
                    String alreadyFriends = JSON.toJSONString(mData);
                    // Request code 10 is what the host Activity's onActivityResult will receive
                    // for this picker.
                    Intent intent = new Intent(mContext, AddGroupFriendsActivity.class);
                    intent.putExtra("key_friends", alreadyFriends);
                    ((Activity) mContext).startActivityForResult(intent, 10);
                    break;
                case R.id.delete:
                    Friend friend = (Friend) v.getTag();
                    // Removes the friend from the shown data, then removes its user id from the
                    // shared id list.
                    mData.remove(friend);
                    mAlreadyIds.remove(friend.userId);
                    // Rebinds every row, so the add row moves up to the new last position.
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
