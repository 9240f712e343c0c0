/*
 * Shows up to MAX_COUNT picked image paths in a grid, with a trailing add tile while there is
 * still room. Photo cells are type 1 and have a delete button. The add tile is type 2; it asks
 * MultipleSelectPhotoUtils for the free slots, and the callback passes the chosen paths to
 * plusData. Tapping a photo opens ShowPhotoActivity, and tapping delete removes that path and
 * redraws. setSelectPhotoUtil has to be called before the add tile is tapped, because the selector
 * is only set there.
 */
package com.briroza.nuskin.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.ShowPhotoActivity;
import com.briroza.nuskin.util.FileUtils;
import com.briroza.nuskin.util.MultipleSelectPhotoUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoAdapter extends ListAdapter<String, AddPhotoAdapter.ViewHolder> {
    public static final int MAX_COUNT = 9;
    /**
     * Square cell size computed once in the constructor and given to every cell.
     */
    public AbsListView.LayoutParams mLayoutParams;
    private MultipleSelectPhotoUtils mSelectPhotoUtils;
    /**
     * Receives the images chosen in the selector and passes them to plusData.
     */
    private MultipleSelectPhotoUtils.CallBack mSelectPhotoCallBack = new MultipleSelectPhotoUtils.CallBack() {
        @Override
        public void onResult(List<String> images) {
            plusData(images);
        }
    };

    public AddPhotoAdapter(Activity context) {
        super(context);
        int widthScreen = Utils.getScreenSize(context)[0];
        int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.daily_record_spacing);
        int columns = mContext.getResources().getInteger(R.integer.daily_record_columns);
        // Padding sits on both outer edges and between each pair of columns. For example, a 1080
        // px screen with 10 px padding and 4 columns gives (1080 - 20 - 30) / 4 = 257 px, rounded
        // down by integer division.
        int widthPic = (widthScreen - 2 * padding - (columns - 1) * padding) / columns;
        mLayoutParams = new AbsListView.LayoutParams(widthPic, widthPic);
    }

    public void setSelectPhotoUtil(MultipleSelectPhotoUtils utils) {
        mSelectPhotoUtils = utils;
        // Registers this adapter's callback on the given selector, so its results come back here.
        mSelectPhotoUtils.setCallBack(mSelectPhotoCallBack);
    }

    @Override
    public int getCount() {
        int count = mData.size();
        // Adds one slot for the add tile while under the limit. For example, 3 photos give 4
        // cells, and 9 photos give 9 cells with no tile.
        return count < MAX_COUNT ? (count + 1) : MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int count = mData.size();
        // Only the position just past the last photo, and only while under the limit, is the add
        // tile; with 3 photos, position 3 is type 2.
        return (count < MAX_COUNT && position == count) ? 2 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_add_photo, null);
        ViewHolder holder = new ViewHolder(item, type);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        // The type is stored on the photo view so the shared click handler can tell the add tile
        // from a real photo.
        holder.photo.setTag(R.id.tag_1, type);
        // The add tile has no data behind it; getItem at its position would be past the end of the
        // list.
        if (type == 1) {
            String image = getItem(position);
            GlideUtils.load(mContext, image, holder.photo);
            holder.photo.setTag(R.id.tag_2, image);
            holder.delete.setTag(image);
        }
    }

    public List<String> getImages() {
        return mData;
    }

    /**
     * Returns a new list holding each stored path reduced to its file name by FileUtils, in the
     * same order.
     */
    public List<String> getResult() {
        List<String> list = new ArrayList<>();
        for (String string : mData) {
            String name = FileUtils.getFileName(string);
            list.add(name);
        }
        return list;
    }

    public class ViewHolder extends ListAdapter.Holder implements View.OnClickListener {
        ImageView photo;
        ImageView delete;

        public ViewHolder(View item, int type) {
            super(item, type);
            item.setLayoutParams(mLayoutParams);
            photo = (ImageView) item.findViewById(R.id.photo);
            photo.setOnClickListener(this);
            delete = (ImageView) item.findViewById(R.id.delete);
            delete.setOnClickListener(this);
            if (type == 2) {
                // The add tile keeps the delete view's space but hides it.
                delete.setVisibility(View.INVISIBLE);
            } else {
                delete.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo:
                    int type = (Integer) v.getTag(R.id.tag_1);
                    String item = (String) v.getTag(R.id.tag_2);
                    if (type == 1) {
                        Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                        intent.putExtra("photo_url", new String[]{item});
                        mContext.startActivity(intent);
                    } else {
                        // Asks only for the free slots; for example, 9 - 4 = 5 when four photos
                        // are already shown.
                        int count = MAX_COUNT - mData.size();
                        mSelectPhotoUtils.select(count);
                    }
                    break;
                case R.id.delete:
                    String url = (String) v.getTag();
                    // Removes the first entry equal to the tagged path; if a path appears twice,
                    // its other copy stays.
                    mData.remove(url);
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
