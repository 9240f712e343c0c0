/*
 * Lists friend entries below a fixed header row. The list is either the list of friend
 * applications or a set of search results, and mAdapterType decides both how getParam builds the
 * page request and which bind method fills a row. The header sits at position 0, so getCount adds
 * one and the bind methods read item position − 1. Each row's buttons carry their Friend as a view
 * tag. ViewHolder.onClick reads that tag to open AddFriendActivity or to send a reject request.
 * After a successful reject, the item's flag is set to 2 and the whole list is redrawn.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Friend;
import com.briroza.nuskin.ui.activity.AddFriendActivity;
import com.briroza.nuskin.ui.activity.AddPhoneBookFriendActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendAdapter extends ListAdapter<Friend, NewFriendAdapter.ViewHolder> {

    /**
     * Values for setAdapterType; any value other than TYPE_SEARCH_RESULT is treated like
     * TYPE_LIST.
     */
    public static final int TYPE_LIST = 1;
    public static final int TYPE_SEARCH_RESULT = 2;

    private int mAdapterType = TYPE_LIST;

    public NewFriendAdapter(Context context) {
        super(context);
    }

    public void setAdapterType(int type) {
        mAdapterType = type;
    }

    public int getAdapterType() {
        return mAdapterType;
    }

    @Override
    public String getParam() {
        String param;
        JSONObject json = new JSONObject();
        // Search mode sends a JSON body with pageNo, a numeric pageSize of 10 and searchKey from
        // getParamKey. The list mode instead passes getUrl() and query fragments carrying pageNo
        // and pageSize=10 to Utils.plusString.
        if (mAdapterType == TYPE_SEARCH_RESULT) {
            try {
                json.put("pageNo", getPagerNumber());
                json.put("pageSize", 10);
                json.put("searchKey", getParamKey());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            param = json.toString();
        } else {
            param = Utils.plusString(getUrl(), "?pageNo=", getPagerNumber(), "&pageSize=10");
        }
        return param;
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        View view;
        // View type 0 is the header, as returned by getItemViewType for position 0 only.
        if (type == 0)
            view = mLayoutInflater.inflate(R.layout.item_new_friend_header, null);
        else
            view = mLayoutInflater.inflate(R.layout.item_new_friend, null);
        return new ViewHolder(view, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        // The header has no per-item data, so nothing is bound for type 0.
        if (type != 0) {
            if (mAdapterType == TYPE_SEARCH_RESULT) {
                bindSearchResult(holder, position);
            } else {
                bindApplyList(holder, position);
            }
        }
    }


    private void bindSearchResult(ViewHolder holder, int position) {
        // The header takes position 0, so position 1 shows item 0 and position 3 shows item 2.
        Friend friend = getItem(position - 1);
        GlideUtils.loadHeader(mContext, friend.headPic, holder.header);
        holder.name.setText(friend.userName);
        // Hiding the tip is the only difference from bindApplyList.
        holder.tip.setVisibility(View.GONE);
        // Each flag sets all four of state, accept, reject and add, so a recycled row shows
        // nothing from its last item. A flag outside 0–4 changes none of them.
        switch (friend.flag) {
            case 1:
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(R.string.already_add);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.GONE);
                break;
            case 2:
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(R.string.already_reject);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.GONE);
                break;
            case 3:
                //已发送添加好友申请, 等待对方确认
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(R.string.already_apply);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.GONE);
                break;
            case 4:
                holder.state.setVisibility(View.GONE);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.VISIBLE);
                // The Friend is stored on the button because onClick gets only the view, and this
                // holder may later be reused for another position.
                holder.add.setTag(friend);
                break;
            case 0:
                //他发给我的申请, 等待本人操作
                holder.state.setVisibility(View.GONE);
                holder.accept.setVisibility(View.VISIBLE);
                holder.accept.setTag(friend);
                holder.reject.setVisibility(View.VISIBLE);
                // onClick removes this listener when reject is tapped, so binding a pending
                // application attaches it again, including on a recycled holder.
                holder.reject.setOnClickListener(holder);
                holder.reject.setTag(friend);
                holder.add.setVisibility(View.GONE);
                break;
        }
    }

    private void bindApplyList(ViewHolder holder, int position) {
        Friend friend = getItem(position - 1);
        GlideUtils.loadHeader(mContext, friend.headPic, holder.header);
        holder.name.setText(friend.userName);
        // Shown here for application rows, hidden for search results.
        holder.tip.setVisibility(View.VISIBLE);
        switch (friend.flag) {
            case 1:
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(R.string.already_add);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.GONE);
                break;
            case 2:
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(R.string.already_reject);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.GONE);
                break;
            case 3:
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText(R.string.already_apply);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.GONE);
                break;
            case 4:
                holder.state.setVisibility(View.GONE);
                holder.accept.setVisibility(View.GONE);
                holder.reject.setVisibility(View.GONE);
                holder.add.setVisibility(View.VISIBLE);
                holder.add.setTag(friend);
                break;
            case 0:
                holder.state.setVisibility(View.GONE);
                holder.accept.setVisibility(View.VISIBLE);
                holder.accept.setTag(friend);
                holder.reject.setVisibility(View.VISIBLE);
                holder.reject.setOnClickListener(holder);
                holder.reject.setTag(friend);
                holder.add.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getCount() {
        // One extra slot for the header: with 3 friends the count is 4 and positions 1–3 map to
        // items 0–2.
        return super.getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This makes onCreateViewHolder and onBindViewHolder tell the header apart by type 0.
        return position == 0 ? 0 : 1;
    }

    /**
     * A header holder sets only addPhoneBookFriend and leaves the body fields null; a body holder
     * does the reverse.
     */
    public class ViewHolder extends Holder implements View.OnClickListener {
        ImageView header;

        TextView name;
        TextView tip;
        TextView state;
        TextView addPhoneBookFriend;
        Button accept, reject, add;

        public ViewHolder(View item, int type) {
            super(item, type);
            if (type == 0) {
                initHeader(item);
            } else {
                initBody(item);
            }
        }

        private void initHeader(View item) {
            addPhoneBookFriend = (TextView) item.findViewById(R.id.add_phone_book_friend);
            addPhoneBookFriend.setOnClickListener(this);
        }

        private void initBody(View item) {
            header = (ImageView) item.findViewById(R.id.header);
            name = (TextView) item.findViewById(R.id.name);
            tip = (TextView) item.findViewById(R.id.tip);
            state = (TextView) item.findViewById(R.id.state);
            accept = (Button) item.findViewById(R.id.accept);
            accept.setOnClickListener(this);
            reject = (Button) item.findViewById(R.id.reject);
            reject.setOnClickListener(this);
            add = (Button) item.findViewById(R.id.add);
            add.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.add:
                    // Add and accept both open AddFriendActivity with the same friend extras and
                    // differ only in activity_type, 1 or 2.
                    Friend friend = (Friend) v.getTag();
                    intent = new Intent(mContext, AddFriendActivity.class);
                    intent.putExtra("activity_type", 1);
                    intent.putExtra("headPic", friend.headPic);
                    intent.putExtra("userName", friend.userName);
                    intent.putExtra("sex", friend.getSex());
                    intent.putExtra("friendUserId", friend.userId);
                    mContext.startActivity(intent);
                    break;
                case R.id.accept:
                    Friend friendAccept = (Friend) v.getTag();
                    intent = new Intent(mContext, AddFriendActivity.class);
                    intent.putExtra("activity_type", 2);
                    intent.putExtra("headPic", friendAccept.headPic);
                    intent.putExtra("userName", friendAccept.userName);
                    intent.putExtra("sex", friendAccept.getSex());
                    intent.putExtra("friendUserId", friendAccept.userId);
                    mContext.startActivity(intent);
                    break;
                case R.id.reject:
                    Friend friendReject = (Friend) v.getTag();
                    // The listener is removed while the request is pending so repeated taps send
                    // no duplicate requests; onError puts it back.
                    rejectApply(friendReject);
                    reject.setOnClickListener(null);
                    break;
                case R.id.add_phone_book_friend:
                    intent = new Intent(mContext, AddPhoneBookFriendActivity.class);
                    mContext.startActivity(intent);
                    break;
            }
        }

        /**
         * Posts state 2 with the friend's userId. On success it marks the item locally instead of
         * reloading, and notifyDataSetChanged rebinds the row into flag case 2, which hides accept
         * and reject and shows the already-rejected text.
         */
        private void rejectApply(final Friend friend) {
            JSONObject json = new JSONObject();
            try {
                json.put("state", 2);
                json.put("friendUserId", friend.userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NuskinHttp.post(Url.acceptOrRejectFriend(), json.toString(), new HttpCallBack(mContext) {

                @Override
                public boolean onError(String errorMessage, int errorCode, Exception error) {
                    reject.setOnClickListener(ViewHolder.this);
                    return super.onError(errorMessage, errorCode, error);
                }

                @Override
                public void onSuccess(String result) {
                    friend.flag = 2;
                    notifyDataSetChanged();
                }

            });
        }

    }

}
