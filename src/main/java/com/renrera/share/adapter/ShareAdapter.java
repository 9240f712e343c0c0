/*
 * Fills a list with one cell per Share item, showing its icon resource and its name, through the
 * ListAdapter base's create and bind calls.
 */
package com.renrera.share.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.renrera.share.modle.Share;

/**
 * 分享通道列表: one cell (icon and name) per share channel.
 */
public class ShareAdapter extends ListAdapter<Share, ShareAdapter.ViewHolder> {

    public ShareAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        // Inflated with no parent, so the inflater applies no layout params from the row's root.
        View view = mLayoutInflater.inflate(R.layout.item_share, null);
        return new ViewHolder(view, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        Share share = getItem(position);
        // The icon field must hold a drawable resource id.
        holder.icon.setImageResource(share.icon);
        holder.name.setText(share.name);
    }

    public class ViewHolder extends ListAdapter.Holder {
        ImageView icon;
        TextView name;

        public ViewHolder(View itemView, int type) {
            super(itemView, type);
            // Views are looked up once per holder so each later bind reuses them.
            icon = (ImageView) itemView.findViewById(R.id.share_icon);
            name = (TextView) itemView.findViewById(R.id.share_name);
        }
    }
}
