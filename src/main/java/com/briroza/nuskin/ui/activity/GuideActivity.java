/*
 * Onboarding pager of three pages, built from three parallel resource arrays. GuidePagerAdapter
 * inflates each page from the arrays by position. A page-change listener keeps the start button
 * visible only on the last page. Start, skip and back all open LoginActivity and finish this
 * screen. The version-update dialog is turned off here.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;

/**
 * 首次进入新版本时的引导页; 翻到最后一页点"开始"(或跳过)后, 与SplashActivity一样进入LoginActivity.
 */
public class GuideActivity extends NuskinActivity implements View.OnClickListener {

    /** 每页的图片、标题、说明, 下标一一对应 */
    private static final int[] PAGE_IMAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};
    /**
     * PAGE_TITLES and PAGE_TEXTS need at least as many entries as PAGE_IMAGES, because the
     * adapter's count comes from PAGE_IMAGES alone. A shorter array would throw when its last page
     * is built.
     */
    private static final int[] PAGE_TITLES = {R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3};
    private static final int[] PAGE_TEXTS = {R.string.guide_text_1, R.string.guide_text_2, R.string.guide_text_3};

    private ViewPager mPager;
    private Button mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPager = (ViewPager) findViewById(R.id.guide_pager);
        mPager.setAdapter(new GuidePagerAdapter());
        // The listener only reacts to page changes, so the first page's button state is set by the
        // direct updateStartButton(0) call below.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateStartButton(position);
            }
        });
        mStart = (Button) findViewById(R.id.guide_start);
        mStart.setOnClickListener(this);
        findViewById(R.id.guide_skip).setOnClickListener(this);
        updateStartButton(0);
    }

    /**
     * With three pages, position 2 shows the button while 0 and 1 hide it. INVISIBLE rather than
     * GONE keeps the button's space, so the layout does not shift while swiping.
     */
    private void updateStartButton(int position) {
        // 只有最后一页显示"开始"按钮
        mStart.setVisibility(position == PAGE_IMAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected boolean needShowUpdateVersionDialog() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start:
            case R.id.guide_skip:
                goToLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 引导页之前的启动页已经关闭, 返回键同样进入登录
        goToLogin();
    }

    /**
     * finish removes the guide from the back stack, so pressing back on the login screen does not
     * come back here.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mLayoutInflater.inflate(R.layout.item_guide_page, container, false);
            ImageView image = (ImageView) page.findViewById(R.id.guide_image);
            image.setImageResource(PAGE_IMAGES[position]);
            TextView title = (TextView) page.findViewById(R.id.guide_title);
            title.setText(PAGE_TITLES[position]);
            TextView text = (TextView) page.findViewById(R.id.guide_text);
            text.setText(PAGE_TEXTS[position]);
            // The adapter adds the page to the container itself; destroyItem removes the same view
            // when the pager drops it.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
