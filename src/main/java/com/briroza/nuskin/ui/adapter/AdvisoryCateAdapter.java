/*
 * Shows advisory categories as rows of a name and an icon that Glide loads from a URL.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.AdvisoryCate;

public class AdvisoryCateAdapter extends ListAdapter<AdvisoryCate, AdvisoryCateAdapter.ViewHolder> {
    public AdvisoryCateAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_advisory_cate, null);
        ViewHolder viewHolder = new ViewHolder(item, type);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        AdvisoryCate group = getItem(position);
        holder.cate.setText(group.itemName);
        // itemNameB is used as the icon's image address; Glide fits the image inside the view and
        // fades it in.
        Glide.with(mContext).load(group.itemNameB).fitCenter().crossFade().into(holder.icon);
    }

    /**
     * Looks up the icon and name views once per inflated row, so binding only sets their values.
     */
    public class ViewHolder extends Holder {
        TextView cate;
        ImageView icon;

        public ViewHolder(View item, int type) {
            super(item, type);
            icon = (ImageView) item.findViewById(R.id.icon);
            cate = (TextView) item.findViewById(R.id.cate);
        }
    }
}
