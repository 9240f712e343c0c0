/*
 * Lets the user pick groups for a range selection that arrives as RangeResult JSON in the
 * "activity_result" extra. The stored ids preselect rows in the adapter. The group list is fetched
 * on every resume, so groups added in the manager screen appear on return. Pressing back writes
 * the adapter's ids and groups into the same RangeResult and returns it with RESULT_OK.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Group;
import com.briroza.nuskin.model.exchanged.RangeResult;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.SelectGroupAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.List;

public class SelectGroupActivity extends NuskinActivity {

	private static final String TAG = "SelectGroupActivity";

	public static final String KEY_SELECTED_ID = "key_selected_id";

	private XListView mListView;

	private SelectGroupAdapter mAdapter;

	private RangeResult mRangeResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_group);
		updateUIByIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate reloads the list after returning from
		// ManagerGroupActivity.
		getGroups();
	}

	@Override
	protected void initViews() {
		super.initViews();
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setOnTopBarListener(this);
		mAdapter = new SelectGroupAdapter(this);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
	}

	private void updateUIByIntent() {
		String result = getIntent().getStringExtra("activity_result");
		Log.i(TAG, Utils.plusString(" updateUIByIntent result = ", result));
		mRangeResult = JSON.parseObject(result, RangeResult.class);
		// A missing or null extra parses to null, so an empty result is used and the adapter
		// starts with no selections.
		if (mRangeResult == null) {
			mRangeResult = new RangeResult();
		}
		mAdapter.setSelectIds(mRangeResult.getGroupids());
		mAdapter.setSelectedGroup(mRangeResult.getGroups());
	}

	@Override
	public void onBackPressed() {
		// The result is built on back press, so leaving this screen always reports the current
		// selection as RESULT_OK.
		mRangeResult.groupids = mAdapter.getSelectIds();
		mRangeResult.groups = mAdapter.getSelectedGroup();
		Intent intent = new Intent();
		intent.putExtra("activity_result", JSON.toJSONString(mRangeResult));
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		Intent intent = new Intent(this, ManagerGroupActivity.class);
		// Type 1 is passed to the manager screen; its changes show up through the reload in
		// onResume.
		intent.putExtra("activity_type", 1);
		startActivity(intent);
	}

	
	private void getGroups() {
		NuskinHttp.get(this, Url.getGroupList(), new HttpCallBack(this) {
			@Override
			public void onSuccess(String response) {
				List<Group> groups = JSON.parseArray(response, Group.class);
				// Fresh server rows are marked from the stored ids. The adapter holds that same
				// list and changes it on each tap, so selections made here survive a reload.
				for(String id : mRangeResult.getGroupids()) {
					// Stops at the first match, so when several rows share an id only the first is
					// marked.
					for(Group group : groups) {
						if(TextUtils.equals(id, group.id)) {
							group.state = true;
							break;
						}
					}
				}
				mAdapter.setData(groups);
			}
		});
	}
}
