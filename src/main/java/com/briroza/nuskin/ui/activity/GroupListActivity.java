/*
 * Lists the user's groups, reloading them by GET on every resume. It opens ManagerGroupActivity in
 * one of two ways, told apart by the "activity_type" extra: type 1 from the top bar's right
 * button, or type 2 with a "groupId" extra for a tapped group.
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
import com.briroza.nuskin.model.Group;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.GroupListAdapter;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

public class GroupListActivity extends NuskinActivity implements AdapterView.OnItemClickListener {
    private GroupListAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mAdapter = new GroupListAdapter(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        TopBar mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume reloads the list after returning from ManagerGroupActivity.
        getGroups();
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(this, ManagerGroupActivity.class);
        intent.putExtra("activity_type", 1);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so the header count is subtracted to get the adapter
        // index; with one header, position 3 maps to item 2.
        int headerViewsCount = mListView.getHeaderViewsCount();
        Group group = mAdapter.getItem(position - headerViewsCount);

        Intent intent = new Intent(this, ManagerGroupActivity.class);
        intent.putExtra("activity_type", 2);
        intent.putExtra("groupId", group.id);
        startActivity(intent);
    }

    private void getGroups() {
        NuskinHttp.get(this, Url.getGroupList(), new HttpCallBack(this) {
            @Override
            public void onSuccess(String t) {
                // The parsed array replaces the adapter's data as a whole.
                List<Group> maker = JSON.parseArray(t, Group.class);
                mAdapter.setData(maker, true);
            }
        });
    }
}
