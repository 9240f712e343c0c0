/*
 * Shows a friend list below a fixed header row at position 0 that holds group and new-friend
 * entries. getCount adds one for the header, so friends take positions 1..n and binding reads
 * mData at position - 1. getParam sends a JSON body with the page number, a page size of 10 and
 * the search key. Tapping a friend opens FriendCircleHomeActivity with details read from the row
 * tag set during binding. The header entries open NewFriendActivity or GroupListActivity.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Friend;
import com.briroza.nuskin.ui.activity.FriendCircleHomeActivity;
import com.briroza.nuskin.ui.activity.GroupListActivity;
import com.briroza.nuskin.ui.activity.NewFriendActivity;
import com.briroza.nuskin.ui.widget.TipEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListAdapter extends ListAdapter<Friend, FriendListAdapter.ViewHolder> {

    /**
     * Controls the tip on the new-friend entry. It takes effect the next time the header row is
     * bound.
     */
    private boolean hasNewFriend;

    public FriendListAdapter(Context context) {
        super(context);
    }

    public void hasNewFriend(boolean b) {
        this.hasNewFriend = b;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int itemType) {
        View rootView;
        // itemType comes from getItemViewType: 0 for the header row, 1 for friend rows.
        if (itemType == 0) {
            rootView = mLayoutInflater.inflate(R.layout.item_friend_list_header, null);
        } else {
            rootView = mLayoutInflater.inflate(R.layout.item_friend_list, null);
        }

        return new ViewHolder(rootView, itemType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int itemType) {
        if (itemType == 0) {
            holder.newFriend.showTips(hasNewFriend);
        } else {
            // Subtracts one because the header occupies position 0. Position 1 shows mData.get(0).
            Friend friend = mData.get(position - 1);
            GlideUtils.loadHeader(mContext, friend.headPic, holder.header);
            holder.name.setText(friend.userName);
            // onClick reads this tag back to build the intent for the tapped friend.
            holder.getItemView().setTag(friend);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header, and every later position is a friend row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public String getParam() {
        JSONObject param = new JSONObject();
        // If a put fails, the stack trace is printed and the partly filled object is still
        // returned as the body.
        try {
            param.put("pageNo", getPagerNumber());
            param.put("pageSize", 10);
            param.put("searchKey", getParamKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param.toString();
    }

    @Override
    public int getCount() {
        // The extra row is the header. An empty friend list still yields a count of 1.
        return super.getCount() + 1;
    }

    public class ViewHolder extends Holder implements View.OnClickListener {

        ImageView header;
        TextView name;
        TipEditText group, newFriend;

        public ViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
            if (itemType == 0) {
                // The header row itself is not clickable, so only its two entries respond to taps.
                itemView.setOnClickListener(null);
                group = (TipEditText) itemView.findViewById(R.id.group);
                group.setOnClickListener(this);
                newFriend = (TipEditText) itemView.findViewById(R.id.new_friend);
                newFriend.setOnClickListener(this);
            } else {
                // The whole friend row listens for taps. onClick handles it under
                // list_friend_content, so the inflated root must carry that id.
                itemView.setOnClickListener(this);
                header = (ImageView) itemView.findViewById(R.id.header);
                name = (TextView) itemView.findViewById(R.id.name);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.list_friend_content:
                    Friend friend = (Friend) v.getTag();
                    Intent intent = new Intent(mContext, FriendCircleHomeActivity.class);
                    intent.putExtra("headPic", friend.headPic);
                    intent.putExtra("userName", friend.userName);
                    intent.putExtra("sex", friend.getSex());
                    intent.putExtra("friendUserId", friend.userId);
                    mContext.startActivity(intent);
                    break;
                // Reuses the intent variable declared in the friend case, since all cases share
                // one switch scope.
                case R.id.new_friend:
                    // 新的朋友
                    intent = new Intent(mContext, NewFriendActivity.class);
                    mContext.startActivity(intent);
                    break;
                case R.id.group:
                    // 群聊
                    intent = new Intent(mContext, GroupListActivity.class);
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }


    }

}
