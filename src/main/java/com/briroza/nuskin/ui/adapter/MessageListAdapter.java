/*
 * Shows one kind of message list, where every row gets a title, a formatted time, an unread dot
 * and an icon with content text. The `type` given to the constructor goes into each page request
 * built by getParam. The `isQuestion` value chooses how each row is drawn in onBindViewHolder. The
 * page counter is a field of this adapter, changed only through the three page overrides.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.MessageList;
import com.briroza.nuskin.util.HelpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends ListAdapter<MessageList, MessageListAdapter.ViewHolder> {
    /**
     * Values of the item's isRead field: "0" shows the dot and "1" hides it.
     */
    private final String NO_RED = "0";
    private final String IS_RED = "1";
    /**
     * These are compared with the constructor's isQuestion argument, not with an item field, even
     * though they reuse the strings "0" and "1".
     */
    private final String IS_QUESTION = "0";
    private final String IS_NO_ACTIVE = "1";

    /**
     * Zero-based page index that getParam sends as pageNo, so the first request after a reset asks
     * for page 0.
     */
    private int mPagerNumber = 0;
    private String type = "";
    private String isQuestion = "";

    public MessageListAdapter(Context context, String type, String isQuestion) {
        super(context);
        this.type = type;
        this.isQuestion = isQuestion;
    }

    @Override
    public void resetPagerNumber() {
        mPagerNumber = 0;
    }

    @Override
    public void plusPagerNumber() {
        ++mPagerNumber;
    }

    @Override
    public int getPagerNumber() {
        return mPagerNumber;
    }

    @Override
    public String getParam() {
        // For example, type "2" on the first page gives the keys type "2", pageNo 0 and pageSize
        // "10", with pageSize sent as a JSON string rather than a number.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("pageNo", mPagerNumber);
            jsonObject.put("pageSize", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        MessageList messageList = getItem(position);
        holder.tvTitle.setText(messageList.getTitle());
        holder.tvTime.setText(HelpUtils.long2SpecificDate(messageList.getCreateDate()));
        // An isRead value other than "0" or "1" leaves the dot as this recycled holder last had
        // it.
        if (messageList.getIsRead().equals(NO_RED)) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else if (messageList.getIsRead().equals(IS_RED)) {
            holder.ivDot.setVisibility(View.GONE);
        }
        // Any other isQuestion value leaves both the icon and the content text from the holder's
        // previous binding.
        if (isQuestion.equals(IS_QUESTION)) {
            holder.ivPic.setImageResource(R.drawable.icon_questionnaire);
            holder.tvContent.setText(messageList.getContent());
        } else if (isQuestion.equals(IS_NO_ACTIVE)) {
            holder.ivPic.setImageResource(R.drawable.icon_message_list_no_active);
            // The username is joined straight onto the content with no separator.
            holder.tvContent.setText(messageList.getUsername()+messageList.getContent());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        // Every row, whatever its type, uses this one layout.
        View view = mLayoutInflater.inflate(R.layout.item_message_question, null);
        return new ViewHolder(view);
    }

    public class ViewHolder extends ListAdapter.Holder {
        ImageView ivPic;
        ImageView ivDot;
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;

        public ViewHolder(View itemView) {
            super(itemView, 1);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ivDot = (ImageView) itemView.findViewById(R.id.iv_question_dot);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
