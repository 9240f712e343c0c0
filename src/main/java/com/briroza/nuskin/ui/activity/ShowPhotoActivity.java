/*
 * A full-screen photo viewer that pages through images with a ViewPager and an indicator. The
 * caller passes either an array of image URLs or, with KEY_LOCAL set, an array of drawable
 * resource ids, plus a starting index and optional thumbnail URLs. The inner adapter builds one
 * zoomable PhotoView per page and loads remote images with Glide, showing the thumbnail request
 * until the full image is ready. Tapping any photo closes the activity.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.Indicator;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPhotoActivity extends NuskinActivity {
    /**
     * Intent extra keys for callers; onCreate reads each of them.
     */
    public static final String KEY_POSITION = "photo_position";
    public static final String KEY_URLS = "photo_url" ;
    public static final String KEY_LOCAL = "photo_location";
    public static final String KEY_LOCAL_URLS = "photo_location_urls";
    public static final String KEY_SHOW_DOWNLOAD = "photo_show_download";
    public static final String KEY_THUMBNAIL = "key_thumbnail";
    public static final String KEY_THUMBNAIL_SIZE = "key_thumbnail_size";
    private static final String TAG = ShowPhotoActivity.class.getSimpleName();
    /**
     * Chooses which of the adapter's two arrays backs the pager; getCount and instantiateItem both
     * read it, so it is set before any data is handed over.
     */
    private boolean isLocal;
    private MyAdapter mAdapter;
    private int mThumbnailSize;
    private String[] mThumbnailImages;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photos);
        Intent intent = getIntent();
        String[] urls = intent.getStringArrayExtra(KEY_URLS);
        int positon = intent.getIntExtra(KEY_POSITION, 0);
        isLocal = intent.getBooleanExtra(KEY_LOCAL, false);
        int[] localUrls = intent.getIntArrayExtra(KEY_LOCAL_URLS);
        intent.getBooleanExtra(KEY_SHOW_DOWNLOAD, false);
        mThumbnailImages = intent.getStringArrayExtra(KEY_THUMBNAIL);
        mThumbnailSize = intent.getIntExtra(KEY_THUMBNAIL_SIZE,0);
        // Only the array that matches isLocal is handed over; the other stays empty in the
        // adapter.
        if (isLocal) {
            mAdapter.setLocalData(localUrls);
        } else {
            mAdapter.setData(urls);
        }
        // Called after the data is set, so the pager has pages to move to.
        mViewPager.setCurrentItem(positon);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mAdapter = new MyAdapter();
        mViewPager = (ViewPager) findViewById(R.id.content);
        mViewPager.setAdapter(mAdapter);

        Indicator indicator = (Indicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
    }

    private class MyAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener{

        /**
         * The arrays start empty rather than null, so getCount returns 0 if no array is ever set.
         */
        String[] mUrl = new String[0];
        int[] mLocalUrls = new int[0];
        LayoutInflater mLayoutInflater = LayoutInflater.from(ShowPhotoActivity.this);

        /**
         * A null array is ignored, which keeps the previous data and count.
         */
        public void setData(String[] url) {
            if (url != null) {
                mUrl = url;
                notifyDataSetChanged();
            }

        }

        public void setLocalData(int[] urls) {
            if (urls != null) {
                mLocalUrls = urls;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Counts only the array chosen by isLocal, so a flag that doesn't match the data gives
            // zero pages.
            return isLocal?mLocalUrls.length:mUrl.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page's root view as its key, so comparing identity is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = mLayoutInflater.inflate(R.layout.item_only_photo, null);
            PhotoView imageView = (PhotoView) root.findViewById(R.id.image);
            imageView.setOnViewTapListener(this);
            if (isLocal) {
                imageView.setImageResource(mLocalUrls[position]);
            } else if (mThumbnailImages != null && !TextUtils.isEmpty(mThumbnailImages[position])) {
                Glide.with(ShowPhotoActivity.this).load(mUrl[position]).thumbnail(Glide.with(ShowPhotoActivity.this)
                        .load(mThumbnailImages[position])).into(imageView);

            } else {
                Glide.with(ShowPhotoActivity.this).load(mUrl[position]).into(imageView);
            }
            // The view is added to the container here, and destroyItem removes the same object.
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public String[] getData(){
            return mUrl;
        }

        /**
         * Any tap on a photo closes the viewer.
         */
        @Override
        public void onViewTap(View view, float v, float v2) {
            finish();
        }
    }
}
