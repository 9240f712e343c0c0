/*
 * Multi-selects gallery images. A background thread queries MediaStore for non-empty images,
 * newest first, and the UI thread then fills a three-column grid of square Glide thumbnails. Taps
 * toggle a path in mSelected, which keeps tap order and is capped at the requested maximum. The
 * top bar's right button shows the count against the maximum and returns a copy of the selection.
 */
package com.briroza.nuskin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.bumptech.glide.Glide;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.MultipleSelectPhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册(MediaStore)多选图片. 传入 max_select_count 为最多可选张数, 完成时以 select_result
 * (文件路径的ArrayList, 按选择顺序)返回 RESULT_OK; 返回键为 RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends NuskinActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = MultiImageSelectorActivity.class.getSimpleName();

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";
    private static final int COLUMNS = 3;

    private TopBar mTopBar;
    private View mEmpty;
    private ImageAdapter mAdapter;
    private int mMaxCount;
    private final ArrayList<String> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, the cap falls back to
        // MultipleSelectPhotoUtils.MAX_PHOTO_COUNT.
        mMaxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, MultipleSelectPhotoUtils.MAX_PHOTO_COUNT);
        setContentView(R.layout.activity_multi_image_selector);
        // updateDoneText uses mTopBar, found in initViews, so this call relies on the views
        // existing here; loading starts only afterwards.
        updateDoneText();
        loadImages();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        mEmpty = findViewById(R.id.empty);

        mAdapter = new ImageAdapter(this);
        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setNumColumns(COLUMNS);
        grid.setOnItemClickListener(this);
        grid.setAdapter(mAdapter);
    }

    /**
     * 在后台线程读取相册中的图片, 新的在前
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // queryImages returns an empty list instead of null on failure, so the isEmpty
                // check below always has a list to test.
                final List<String> paths = queryImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The query can finish after the user has left; skipping the update keeps
                        // the finishing activity's adapter and views untouched.
                        if (isFinishing()) {
                            return;
                        }
                        mAdapter.setData(paths);
                        mEmpty.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    private List<String> queryImages() {
        List<String> paths = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.SIZE + ">?", new String[]{"0"},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    // Rows with an empty path are skipped, so every grid cell has a file to load.
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // 没有读取权限等
            Log.e(TAG, "queryImages failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // On any failure this is the list as far as it was filled, and it may be empty.
        return paths;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mAdapter.getItem(position);
        // For example, with a maximum of 9 and 9 selected, tapping a selected image removes it,
        // while tapping a new one only shows a toast and changes nothing.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            toast(getString(R.string.select_image_max, mMaxCount));
            return;
        } else {
            mSelected.add(path);
        }
        // The whole grid is rebound so that every checkbox matches mSelected.
        mAdapter.notifyDataSetChanged();
        updateDoneText();
    }

    private void updateDoneText() {
        // Shows the selected count and the cap, for example 2 and 9, through the select_image_done
        // format string.
        mTopBar.setRightText(getString(R.string.select_image_done, mSelected.size(), mMaxCount));
    }

    /**
     * 完成: 没选图片时提示, 调用方收到结果后会逐张压缩
     */
    @Override
    public void onRightClick(View v) {
        if (mSelected.isEmpty()) {
            toast(R.string.select_image_none);
            return;
        }
        Intent data = new Intent();
        // A copy is put in the result, so the returned list does not share the activity's own
        // list.
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(mSelected));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends ListAdapter<String, ImageAdapter.ViewHolder> {
        private final int mItemSize;

        ImageAdapter(Context context) {
            super(context);
            // The cell side is the first value of Utils.getScreenSize divided by COLUMNS; for
            // example, 1080 / 3 gives 360 px cells.
            mItemSize = Utils.getScreenSize(context)[0] / COLUMNS;
        }

        @Override
        public ViewHolder onCreateViewHolder(int position, int type) {
            View view = mLayoutInflater.inflate(R.layout.item_multi_image_selector, null);
            // 正方形格子
            view.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
            return new ViewHolder(view, type);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, int type) {
            String path = getItem(position);
            // centerCrop fills the square cell without distorting the image.
            Glide.with(mContext).load(new File(path)).centerCrop().into(holder.image);
            // The checkbox is set on every bind because views are recycled and would otherwise
            // keep another image's state.
            holder.check.setChecked(mSelected.contains(path));
        }

        class ViewHolder extends ListAdapter.Holder {
            ImageView image;
            CheckBox check;

            ViewHolder(View itemView, int type) {
                super(itemView, type);
                image = (ImageView) itemView.findViewById(R.id.image);
                check = (CheckBox) itemView.findViewById(R.id.check);
            }
        }
    }
}
