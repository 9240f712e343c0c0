/*
 * Lists friends page by page with a checkbox on each row and gathers the ones the user ticks.
 * Tapping a row flips its checkbox and the Friend's state, then adds or removes both the friend
 * and its userId in a SelectFriendMaker. getResult turns that maker into JSON with fastjson. The
 * maker can be swapped from outside, for example to start from an earlier selection, and clear
 * empties its two lists together with the data.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.Friend;
import com.briroza.nuskin.model.exchanged.SelectFriendMaker;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupFriendAdapter extends ListAdapter<Friend, AddGroupFriendAdapter.ViewHolder> {
    /**
     * One maker shared by all holders; after setSelectFriendMaker, clicks update the new maker and
     * not the old one.
     */
    private SelectFriendMaker mSelectFriendMaker = new SelectFriendMaker();

    public AddGroupFriendAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_friend_list, null);
        ViewHolder holder = new ViewHolder(item, type);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Friend friend = getItem(position);
        GlideUtils.loadHeader(mContext, friend.headPic, holder.header);
        holder.name.setText(friend.userName);
        holder.state.setChecked(friend.state);
        View item = holder.getItemView();
        // Holders are reused, so the row carries the Friend it currently shows and onClick reads
        // that tag rather than a stored position.
        item.setTag(friend);
    }

    @Override
    public String getParam() {
        JSONObject json = new JSONObject();
        try {
            json.put("pageNo", getPagerNumber());
            // Fixed page size of 10; pageNo and searchKey come from the base adapter's paging and
            // search key.
            json.put("pageSize", 10);
            json.put("searchKey", getParamKey());
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still returned as the request body.
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getResult() {
        return JSON.toJSONString(mSelectFriendMaker);
    }

    public void setSelectFriendMaker(SelectFriendMaker maker) {
        mSelectFriendMaker = maker;
    }

    @Override
    public void clear() {
        super.clear();
        // Both the ids and the friends are emptied, so the selection never outlives the list it
        // came from.
        mSelectFriendMaker.ids.clear();
        mSelectFriendMaker.friends.clear();
    }

    public class ViewHolder extends ListAdapter.Holder implements View.OnClickListener {
        ImageView header;
        TextView name;
        CheckBox state;

        public ViewHolder(View item, int type) {
            super(item, type);
            // The whole row is the tap target, so the checkbox changes through onClick and not by
            // its own touch.
            item.setOnClickListener(this);
            state = (CheckBox) item.findViewById(R.id.state);
            state.setVisibility(View.VISIBLE);
            header = (ImageView) item.findViewById(R.id.header);
            name = (TextView) item.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {
            // Inverts the current tick: a checked box becomes unchecked and the reverse.
            boolean nowState = state.isChecked() ? false : true;
            state.setChecked(nowState);
            Friend friend = (Friend) v.getTag();
            friend.state = nowState;
            // A tick adds the id and the friend; an untick removes both, keeping the two lists in
            // step.
            if (nowState) {
                mSelectFriendMaker.addId(friend.userId);
                mSelectFriendMaker.addFriend(friend);
            } else {
                mSelectFriendMaker.removeId(friend.userId);
                mSelectFriendMaker.removeFriend(friend);
            }
        }
    }
}
