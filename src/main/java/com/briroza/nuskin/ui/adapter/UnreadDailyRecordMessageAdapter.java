/*
 * Binds DailyRecordMessage objects to item_unread_daily_record_message rows. The constructor sets
 * the list URL on ListAdapter, so paged loading goes through the inherited machinery. Each bind
 * loads the head picture and the post thumbnail through GlideUtils. In each pair of views that can
 * be hidden, one is shown and the other hidden on every bind, so a row bound again always ends up
 * in a consistent state.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.DailyRecordMessage;

/**
 * Unread likes and comments on the user's friend-circle posts: who (head picture and name), what
 * (the comment, or the like note), when, and the post (its picture, else its text).
 */
public class UnreadDailyRecordMessageAdapter extends ListAdapter<DailyRecordMessage, UnreadDailyRecordMessageAdapter.ViewHolder> {

    public UnreadDailyRecordMessageAdapter(Context context) {
        super(context);
        // getParam() then gives the list url with the page: ?pageNo=..&pageSize=10
        setUrl(Url.getUnReadDailyRecordMessagList());
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_unread_daily_record_message, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        DailyRecordMessage message = getItem(position);
        // loadHeader is used for the sender's head picture, and plain load is used for the post
        // thumbnail further down.
        GlideUtils.loadHeader(mContext, message.headPic, holder.header);
        holder.name.setText(message.userName);
        // Only a like with no content gets the fixed unread_message_fav text. A comment, or a like
        // that does carry content, shows message.content as it is.
        if (message.flag == DailyRecordMessage.Key.FLAG_FAV && TextUtils.isEmpty(message.content)) {
            holder.content.setText(R.string.unread_message_fav);
        } else {
            holder.content.setText(message.content);
        }
        // getFormatDate formats the date inside the model, so the adapter only sets the string it
        // returns.
        holder.time.setText(message.getFormatDate());
        // The thumbnail and the journal text take turns in the same spot. A post with no thumbnail
        // shows its journal text, otherwise the picture. Both views are toggled every time,
        // because the row may have shown the other kind of post before.
        if (TextUtils.isEmpty(message.thumbnailImg)) {
            holder.image.setVisibility(View.GONE);
            holder.journal.setVisibility(View.VISIBLE);
            holder.journal.setText(message.journalContent);
        } else {
            holder.journal.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            GlideUtils.load(mContext, message.thumbnailImg, holder.image);
        }
    }

    public class ViewHolder extends Holder {
        ImageView header;
        TextView name;
        TextView content;
        TextView time;
        ImageView image;
        TextView journal;

        public ViewHolder(View item, int type) {
            super(item, type);
            header = (ImageView) item.findViewById(R.id.header);
            name = (TextView) item.findViewById(R.id.name);
            content = (TextView) item.findViewById(R.id.content);
            time = (TextView) item.findViewById(R.id.time);
            image = (ImageView) item.findViewById(R.id.image);
            journal = (TextView) item.findViewById(R.id.journal);
        }
    }
}
