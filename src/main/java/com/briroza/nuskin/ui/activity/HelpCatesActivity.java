/*
 * Loads help categories by GET once in onCreate and lists them. Tapping a category opens
 * HelpListActivity and passes it the category name and its help entries, serialized to a JSON
 * string, as extras. The list screen therefore receives the entries directly instead of fetching
 * them.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.HelpCate;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.HelpCateAdapter;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

public class HelpCatesActivity extends NuskinActivity implements AdapterView.OnItemClickListener {
    private HelpCateAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_cate);

        // Loaded only on creation, so the categories are not refetched when the screen resumes.
        getInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);

        mAdapter = new HelpCateAdapter(this);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);
    }

    private void getInfo() {
        NuskinHttp.get(this, Url.getHelps(), new HttpCallBack(this) {
            @Override
            public void onSuccess(String t) {
                List<HelpCate> helpCatesList = JSON.parseArray(t, HelpCate.class);
                mAdapter.setData(helpCatesList);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the adapter index, with no header adjustment.
        HelpCate entry = mAdapter.getItem(position);
        // The entries travel as a JSON string under "helps_list" for the next screen to parse
        // back.
        String helps = JSON.toJSONString(entry.helps);
        Intent intent = new Intent(this, HelpListActivity.class);
        intent.putExtra("helps_title", entry.name);
        intent.putExtra("helps_list", helps);
        startActivity(intent);
    }
}
