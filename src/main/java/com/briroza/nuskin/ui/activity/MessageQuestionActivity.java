/*
 * Lists survey messages page by page in an XListView. Every onResume builds a new adapter,
 * attaches the listeners and posts the first request using the adapter's own paging parameters.
 * DataCallBack handles every page response. It replaces the data on page zero, appends it
 * otherwise, then advances the adapter's page number. Pull-to-refresh resets the page number and
 * reloads, and load-more posts the current page. Tapping an item marks it read on the server if it
 * was unread, then opens the detail screen.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.MessageList;
import com.briroza.nuskin.model.MessageListTotal;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.MessageListAdapter;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageQuestionActivity extends NuskinActivity implements
		AdapterView.OnItemClickListener {

	public static final int PAGE_NUMBER_ZERO = 0;
	public static final String ID = "id";
	private final String IS_QUESTION = "0";
	private final String IS_READ = "0";
	private MessageListAdapter mAdapter;
	private LoadingDialog mLoadingDialog;

	private XListView mListView;
	private DataCallBack mDataCallBack;

	/**
	 * Holds only the last page received; the adapter keeps the accumulated rows.
	 */
	private List<MessageList> messageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_question);
		messageList = new ArrayList<>();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter on each resume discards the rows and paging state from before, so
		// returning to this screen reloads from the new adapter's first parameters.
		mAdapter = new MessageListAdapter(this, IS_QUESTION, IS_READ);
		mListView = (XListView) findViewById(R.id.lv_content);
		mListView.setXListViewListener(mListener);
		// Both pulls stay disabled until the first response arrives, so no refresh or load-more
		// can start before the first page loads.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(mAdapter);
		mLoadingDialog = LoadingDialog.show(this);
		// The listener below reads this field at call time, so it always uses the callback from
		// the latest resume.
		mDataCallBack = new DataCallBack(this);
		NuskinHttp.post(this, Url.getMessageList(), mAdapter.getParam(),
				mDataCallBack);

		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initViews() {
		super.initViews();

		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setOnTopBarListener(this);
	}

	private class DataCallBack extends HttpCallBack {

		public DataCallBack(Context context) {
			super(context);
		}

		@Override
		public boolean onError(String errorMessage, int type, Exception e) {
			LoadingDialog.dismiss(mLoadingDialog);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Dismisses the dialog and stops both pull indicators before returning the base
			// class's result.
			return super.onError(errorMessage, type, e);
		}

		@Override
		public void onSuccess(String response) {
			LoadingDialog.dismiss(mLoadingDialog);
			MessageListTotal totalInfo = JSON.parseObject(
					response, MessageListTotal.class);
			messageList = totalInfo.getList();
			// The page number is read before it is advanced. For example, the first response sees
			// 0 and replaces the rows, then the number moves on, so the next load-more requests
			// the following page and appends to the list.
			int pagerNumber = mAdapter.getPagerNumber();
			if (pagerNumber == PAGE_NUMBER_ZERO) {
				mAdapter.setData(messageList);
			} else {
				mAdapter.plusData(messageList);
			}
			mAdapter.plusPagerNumber();
			// Boolean.valueOf is true only for "true" in any letter case; null or any other value
			// counts as not last and keeps load-more enabled.
			if (Boolean.valueOf(totalInfo.getLastPage())) {
				mListView.setPullLoadEnable(false);
				mListView.setEnd();
			} else {
				mListView.setPullLoadEnable(true);
			}
			// Refresh becomes available only after a successful response.
			mListView.setPullRefreshEnable(true);
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}

	}

	private XListView.IXListViewListener mListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Resetting before getParam makes the request ask for the first page again, so its
			// response takes the replace branch.
			mAdapter.resetPagerNumber();
			NuskinHttp.post(MessageQuestionActivity.this, Url.getMessageList(),
					mAdapter.getParam(), mDataCallBack);
		}

		@Override
		public void onLoadMore() {
			NuskinHttp.post(MessageQuestionActivity.this, Url.getMessageList(),
					mAdapter.getParam(), mDataCallBack);
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MessageList info = (MessageList) parent.getItemAtPosition(position);
		// Only items whose flag is "0" are marked read. The call passes no callback, so nothing
		// here reacts to its result or updates the row.
		if (info.getIsRead().equals("0")) {
			changeStatus(info.getId());
		}
		Intent intent = new Intent();
		intent.setClass(this, MessageQuestionDetailActivity.class);
		// Sends the item's type id under the "id" key, which is the extra the detail screen reads.
		intent.putExtra(ID, info.getTypeId());
		startActivity(intent);
	}

	private void changeStatus(String id) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		NuskinHttp.post(this, Url.changeReadStatus(), json.toString(), null);
	}

}
