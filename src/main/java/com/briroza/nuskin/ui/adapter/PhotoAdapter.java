/*
 * Feeds a GridView of square photo thumbnails and opens ShowPhotoActivity when one is tapped. The
 * constructor works out the cell size from the screen width, padding, spacing and column count,
 * configures the grid and attaches itself to it. setData supplies the thumbnail URLs that drive
 * the count and the images, and setLargePhotosUrls supplies the full-size URLs that are used only
 * on tap. Each thumbnail stores its current position in a view tag so the shared click handler
 * knows which photo was tapped.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.ShowPhotoActivity;

public class PhotoAdapter extends BaseAdapter {
    /**
     * One LayoutParams instance shared by every thumbnail, so all cells get the size computed in
     * the constructor.
     */
    FrameLayout.LayoutParams mLayoutParams;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    private String[] mUrls = new String[0];
    private String[] mLargePhotosUrls = new String[0];

    public PhotoAdapter(GridView listView, Context context, int screenWidth, int horizontalSpacing, int padding, int numColumns) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // Width left after both side paddings and the gaps between columns, split evenly. For
        // example, 1080 wide, padding 20, spacing 10 and 3 columns gives (1080 − 40 − 20) / 3 =
        // 340.
        int photoSize = (screenWidth - padding * 2 - (numColumns-1) * horizontalSpacing) / numColumns;
        mLayoutParams = new FrameLayout.LayoutParams(photoSize, photoSize);
        // The grid is forced to the full screen width and given the same spacing both ways,
        // matching the size worked out above.
        listView.getLayoutParams().width = screenWidth;
        listView.setPadding(padding, padding, padding, padding);
        listView.setHorizontalSpacing(horizontalSpacing);
        listView.setVerticalSpacing(horizontalSpacing);
        listView.setAdapter(this);
    }

    /**
     * 设置缩略图url
     * @param urls 缩略图url集合
     */
    public void setData(String[] urls) {
        // Null becomes an empty array so getCount and getItem never meet a null array.
        if (urls != null) {
            mUrls = urls;
        } else {
            mUrls = new String[0];
        }
        notifyDataSetChanged();
    }

    /**
     * 设置大图url
     * @param urls 大图url集合
     */
    public void setLargePhotosUrls(String[] urls) {
        // No refresh is needed here, because these URLs are read only when a photo is tapped.
        if (urls != null) {
            mLargePhotosUrls = urls;
        } else {
            mLargePhotosUrls = new String[0];
        }
    }

    /**
     * 获取缩略图url
     * @return 缩略图url集合
     */
    public String[] getData() {
        return mUrls;
    }

    @Override
    public int getCount() {
        return mUrls.length;
    }

    @Override
    public String getItem(int position) {
        return mUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row inflates the layout and its holder saves itself as the view tag; a recycled
        // row takes its holder back from that tag.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_grid_list_photo, null);
            holder = new ViewHolder(view, mLayoutParams);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GlideUtils.load(mContext, getItem(position), holder.photo);
        // The position is written again on every bind because recycled views move between
        // positions.
        holder.photo.setTag(R.id.tag_1, position);
        return view;
    }

    class ViewHolder implements View.OnClickListener {
        ImageView photo;

        public ViewHolder(View view, FrameLayout.LayoutParams layoutParams) {
            photo = (ImageView) view.findViewById(R.id.photo);
            photo.setLayoutParams(layoutParams);
            photo.setOnClickListener(this);
            view.setTag(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag(R.id.tag_1);
            Intent intent = new Intent(mContext, ShowPhotoActivity.class);
            // The large URLs are used only when they pair one-to-one with the thumbnails;
            // otherwise the thumbnails are sent as the photos to show.
            if (mLargePhotosUrls != null && mLargePhotosUrls.length == mUrls.length) {
                intent.putExtra("photo_url", mLargePhotosUrls);
            } else {
                intent.putExtra("photo_url", mUrls);
            }
            intent.putExtra("key_thumbnail", mUrls);
            // The thumbnail cell size computed in the constructor is passed along with the
            // thumbnail URLs.
            intent.putExtra("key_thumbnail_size", mLayoutParams.width);
            intent.putExtra("photo_position", position);
            mContext.startActivity(intent);
        }
    }
}
