/*
 * Shows the advisory categories and opens the article list for the one tapped. onCreate first
 * fills the adapter from a response cached in shared preferences, so the list appears at once,
 * then requests the current categories. Each successful response replaces the rows and overwrites
 * the cache under the same key. A tap passes the category's itemValue and itemNameB on to
 * AdvisoryListActivity.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.AdvisoryCate;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.AdvisoryCateAdapter;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

/**
 * 资讯分类列表
 */
public class AdvisoryCateActivity extends NuskinActivity implements AdapterView.OnItemClickListener{
    private AdvisoryCateAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory_cate);
        // This key must match the one saveString uses in getList. The empty default means a first
        // launch skips straight to the request, and mAdapter must already exist from initViews.
        String cacheData = mSharedPreferences.getString("key_cacheadvisory_cate_info", "");
        if (!TextUtils.isEmpty(cacheData)) {
            List<AdvisoryCate> list = JSON.parseArray(cacheData, AdvisoryCate.class);
            mAdapter.setData(list);
        }
        getList();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mAdapter = new AdvisoryCateAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
    }

    private void getList() {
        // The request posts an empty param and overrides only onSuccess. Failures go to
        // HttpCallBack's own handling, and any cached rows stay on screen.
        NuskinHttp.post(this, Url.getAdvisoryCate(), "", new HttpCallBack(this) {
            @Override
            public void onSuccess(String data) {
                List<AdvisoryCate> list = JSON.parseArray(data, AdvisoryCate.class);
                mAdapter.setData(list);
                // The raw response string is cached rather than the parsed list, and the next
                // onCreate parses it again.
                saveString("key_cacheadvisory_cate_info", data);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdvisoryCate advisoryCate = mAdapter.getItem(position);
        Intent intent = new Intent(this, AdvisoryListActivity.class);
        // AdvisoryListActivity receives the category's itemValue as "id" and its itemNameB as
        // "cate_image".
        intent.putExtra("id", advisoryCate.itemValue);
        intent.putExtra("cate_image", advisoryCate.itemNameB);
        startActivity(intent);
    }
}
