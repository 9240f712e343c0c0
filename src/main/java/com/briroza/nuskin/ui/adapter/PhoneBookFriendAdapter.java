/*
 * Shows friend entries matched against the phone's contacts. Every page request reads all contact
 * numbers from the contacts provider, strips spaces, and sends them with paging and a search key
 * as JSON. Rows have no header and show state text or accept, reject and add buttons according to
 * each Friend's flag. Taps on those buttons read the Friend from the view tag to open
 * AddFriendActivity or post a rejection, which sets flag 2 and redraws the list.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Friend;
import com.briroza.nuskin.model.exchanged.PhoneBookFriendNumbers;
import com.briroza.nuskin.ui.activity.AddFriendActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBookFriendAdapter extends ListAdapter<Friend, PhoneBookFriendAdapter.ViewHolder> {

    private static final String TAG = PhoneBookFriendAdapter.class.getSimpleName();

    public PhoneBookFriendAdapter(Context context) {
        super(context);
    }

    @Override
    public String getParam() {
        PhoneBookFriendNumbers numbers = new PhoneBookFriendNumbers();
        numbers.pageNo = getPagerNumber();
        numbers.pageSize = 10;
        numbers.lstPhone = getAllPhoneBooks();
        numbers.searchKey = getParamKey();
        // fastjson turns the PhoneBookFriendNumbers object into the request string.
        String str = JSON.toJSONString(numbers);
        return str;
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        View view = mLayoutInflater.inflate(R.layout.item_phone_book_friend, null);
        return new ViewHolder(view, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        // There is no header row here, so the position is used directly as the item index.
        Friend friend = getItem(position);
        GlideUtils.loadHeader(mContext, friend.headPic, holder.header);
        holder.name.setText(friend.userName);
        // Each of flags 0–4 sets all four widgets; any other flag leaves them as the recycled
        // holder last had them.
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
                holder.reject.setTag(friend);
                holder.add.setVisibility(View.GONE);
                break;
        }
    }

    public List<String> getAllPhoneBooks() {
        // The order of this array fixes the cursor column indexes read below: 0 is the number and
        // 1 is the display name.
        String[] clums = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        List<String> numbers = new ArrayList<>();
        //得到手机号码，首先得到Phone表Uri，用内容解析者来查询Phone表
        Cursor phones = mContext.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, clums, null, null, null);
        // A null cursor gives an empty list instead of failing.
        if (phones == null) {
            Log.i(TAG, "phones is null");
        } else {
            //游标初始位置是联系人表之前，可以理解为表头
            if (phones.moveToFirst()) {
                // moveToFirst returns false on an empty cursor, so the do-while body runs only
                // when at least one row exists.
                do {
                    //得到手机号码
                    String phoneNumber = phones.getString(0);
                    //得到联系人名称
                    String contactName = phones.getString(1);
                    // One entry per phone row, so a contact with two numbers adds two entries and
                    // duplicates are kept.
                    numbers.add(formatNumber(phoneNumber));
                } while (phones.moveToNext());
            }
            //关闭游标
            phones.close();
        }
        return numbers;
    }

    private String formatNumber(String number) {
        // Removes only plain spaces: "123 456 7890" becomes "1234567890". Null or empty input is
        // returned unchanged.
        if (!TextUtils.isEmpty(number)) {
            number = number.replaceAll(" ", "");
        }
        return number;
    }

    public class ViewHolder extends Holder implements View.OnClickListener {
        ImageView header;
        TextView name;
        TextView state;
        Button accept, reject, add;

        public ViewHolder(View item, int type) {
            super(item, type);
            header = (ImageView) item.findViewById(R.id.header);
            name = (TextView) item.findViewById(R.id.name);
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
                    rejectApply(friendReject);
                    // The listener is detached while the reject request is pending; both callbacks
                    // below restore it.
                    reject.setOnClickListener(null);
                    break;
            }
        }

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
                    // The local item is updated and the list redrawn, so the row switches to the
                    // already-rejected state without reloading.
                    friend.flag = 2;
                    notifyDataSetChanged();
                    reject.setOnClickListener(ViewHolder.this);
                }

            });
        }

    }
}
