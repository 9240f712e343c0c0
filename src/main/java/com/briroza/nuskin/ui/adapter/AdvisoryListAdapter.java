/*
 * Pages through the advisory articles of one category and shows each with a picture, title, date
 * and the category's image. getParam builds the request URL from the base adapter's page number
 * and uses the param key as newType, ten items per page. setCatePhoto supplies one image URL that
 * every row shows. Each holder sizes its picture to the screen width once, when it is created.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Advisory;

public class AdvisoryListAdapter extends ListAdapter<Advisory, AdvisoryListAdapter.ViewHolder> {
    private String mCateImage;

    public AdvisoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public String getParam() {
        // For example, page 2 with key 5 gives the list URL followed by
        // ?pageNo=2&pageSize=10&newType=5.
        return Utils.plusString(Url.getAdvisoryList(), "?", "pageNo=", getPagerNumber(), "&pageSize=10", "&newType=", getParamKey());
    }

    public void setCatePhoto(String url) {
        mCateImage = url;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_advisory_list, null);
        ViewHolder holder = new ViewHolder(item, type);
        return holder;
    }

    @Override
    public void onBindViewHolder(AdvisoryListAdapter.ViewHolder holder, int position, int type) {
        Advisory advisory = getItem(position);
        GlideUtils.load(mContext, advisory.imgurl, holder.photo);
        holder.title.setText(advisory.newTitle);
        holder.date.setText(advisory.getFormatDate());
        // Every row loads the same category image that setCatePhoto stored.
        Glide.with(mContext).load(mCateImage).fitCenter().crossFade().into(holder.cate);
    }

    public class ViewHolder extends Holder {
        ImageView cate;
        ImageView photo;
        TextView title;
        TextView date;

        public ViewHolder(View item, int type) {
            super(item, type);
            cate = (ImageView) item.findViewById(R.id.cate);
            photo = (ImageView) item.findViewById(R.id.photo);
            title = (TextView) item.findViewById(R.id.title);
            date = (TextView) item.findViewById(R.id.date);
            // Sized once per holder; rows reusing the holder keep this size.
            updatePhotoSize();
        }

        private void updatePhotoSize() {
            int screenWidth = Utils.getScreenSize(mContext)[0];
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.gap_grade_2);
            int photoWidth = screenWidth - 2 * padding;
            // A 16:9 picture spanning the screen minus padding on both sides. For example, a width
            // of 1080 - 2*30 = 1020 gives a height of 1020*9/16 = 573, rounded down.
            int photoHeight = photoWidth * 9 / 16;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);
            // Margins equal the padding, so the picture plus its side margins fills exactly the
            // screen width.
            layoutParams.setMargins(padding, padding, padding, padding);
            photo.setLayoutParams(layoutParams);
        }
    }
}
