/*
 * Shows a list of past body-indicator records in two modes, chosen by the top icons. In the "all"
 * mode the list is paged: each request is built from the adapter's page number, and DataCallBack
 * replaces or appends rows, advances the page and turns pull-to-load on or off from the reply's
 * total count. In calendar mode, a day picked in a dialog is fetched once, its rows replace the
 * list, and pulling is off. The selected state of the two icons is the mode flag the reply
 * handlers read.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.HistoryData;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.BodyIndicatorsAdapter;
import com.briroza.nuskin.ui.widget.calendar.CalendarCard;
import com.briroza.nuskin.ui.widget.calendar.CalendarDialog;
import com.briroza.nuskin.ui.widget.calendar.CalendarHistory;
import com.briroza.nuskin.ui.widget.xlistview.XListView;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.Calendar;

public class HistoricalDataActivity extends NuskinActivity implements View.OnClickListener  {
	private BodyIndicatorsAdapter mAdapter;
	private XListView mListView;
	private ImageView mTopAll,mTopCalendar;
	private CalendarDialog mCalendarDialog;
	/**
	 * One callback instance serves every paged request: the first load, refresh, load more and the
	 * return to "all" mode.
	 */
	private DataCallBack mDataCallBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_data);
		// mAdapter and mDataCallBack are created in initViews, so this first request depends on
		// initViews having run before this line.
		NuskinHttp.get(this, mAdapter.getParam(), mDataCallBack);
	}
	@Override
	protected void initViews() {
		super.initViews();
		View button = findViewById(R.id.back);
		button.setOnClickListener(this);
		mTopCalendar = (ImageView) findViewById(R.id.calendar);
		mTopCalendar.setOnClickListener(this);
		mTopAll = (ImageView) findViewById(R.id.all);
		// The "all" mode starts selected, matching the paged request that onCreate sends.
		mTopAll.setSelected(true);
		mTopAll.setOnClickListener(this);
		mAdapter = new BodyIndicatorsAdapter(this);
		mAdapter.setType(10002);
		mListView = (XListView)findViewById(R.id.list);
		mListView.setXListViewListener(mListener);
		// Pulling stays off until the first paged reply decides whether more pages exist.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setAdapter(mAdapter);
		mDataCallBack = new DataCallBack(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.all:
			// Tapping the mode that is already on does nothing. Switching back resets the page
			// number, so the reply replaces the calendar day's rows instead of being appended to
			// them.
			if (!mTopAll.isSelected()) {
				mTopAll.setSelected(true);
				mTopCalendar.setSelected(false);
				mAdapter.resetPagerNumber();
				NuskinHttp.get(this, mAdapter.getParam(), mDataCallBack);
			}
			break;
		case R.id.calendar:
			if (!mTopCalendar.isSelected()) {
				mTopCalendar.setSelected(true);
				mTopAll.setSelected(false);
				mListView.setPullLoadEnable(false);
				mListView.setPullRefreshEnable(false);
				
			}
			// The dialog opens on every calendar tap, even when calendar mode is already on, so
			// another day can be picked.
			showCalendarDialog();
			break;

		default:
			break;
		}
	}

	public void showCalendarDialog(){
		mCalendarDialog = new CalendarDialog(HistoricalDataActivity.this);
		mCalendarDialog.setCanceledOnTouchOutside(true);
		mCalendarDialog.setCalendarItemCLickListener(new CalendarCard.CalendarItemCLickListener() {
			@Override
			public void clickDate(Calendar c) {
				// The picked day is sent as epoch milliseconds. The dialog reference is then
				// dropped, and showCalendarDialog builds a fresh dialog on the next tap.
				getCalendarData(c.getTimeInMillis());
				mCalendarDialog.dismiss();
				mCalendarDialog = null;
			}
		});
		mCalendarDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CalendarHistory is reached through a static accessor, so its contents are cleared here
		// rather than kept for the next time this screen opens.
		CalendarHistory.getCalendarHistory().clear();
	}

	public void getCalendarData(long selectDate){
		try {
			NuskinHttp.get(this, getCalendarParam(selectDate), new HttpCallBack(this) {
				@Override
				public void onSuccess(String json) {
					HistoryData data = JSON.parseObject(json, HistoryData.class);
					// The day's rows replace the list wholesale; this path never touches the page
					// number or the pull settings.
					mAdapter.setData(data.lstModuleIndicatorsDay);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getCalendarParam(long selectDate){
		// For example, a selectDate of 1000 appends "?seachTime=1000" to the history URL.
		return Utils.plusString(new String[]{Url.getHistoryData(), "?seachTime=" + selectDate});

	}
	
	private class DataCallBack extends HttpCallBack{

		public DataCallBack(Context c) {
			super(c);
		}

		@Override
		public boolean onError(String errorMessage, int type, Exception e) {
			// Both stop calls end whichever pull gesture started the request, so the list does not
			// stay in its loading state after a failure.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			return super.onError(errorMessage, type, e);
		}

		@Override
		public void onSuccess(String json) {
			// A paged reply can arrive after the user has switched to calendar mode. It is
			// dropped, so the chosen day's rows stay and calendar mode stays free of paging.
			if (mTopCalendar.isSelected()) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				return;
			}
			HistoryData data = JSON.parseObject(json, HistoryData.class);
				// Page 0 replaces the rows and later pages append to them. The page number then
				// advances, so the next getParam asks for the following page.
				int page  = mAdapter.getPagerNumber();
				if(page == 0){
					mAdapter.setData(data.lstModuleIndicatorsDay);
				}else{
					mAdapter.plusData(data.lstModuleIndicatorsDay);
				}
				mAdapter.plusPagerNumber();
				// Paging ends once the shown rows reach the server's total. With a total of 25 and
				// pages of 10, 10 and 5 rows, the third reply brings the count to 25 and turns
				// load-more off.
				if(mAdapter.getCount() >= data.countModuleIndicatorsDay){
					mListView.setPullLoadEnable(false);
					mListView.setEnd();
				}else{
					mListView.setPullLoadEnable(true);
				}
				mListView.setPullRefreshEnable(true);
				mListView.stopRefresh();
				mListView.stopLoadMore();
		}
		
		
	}
	private XListView.IXListViewListener mListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// Resetting first makes the reply land on page 0 and replace the list.
			mAdapter.resetPagerNumber();
			NuskinHttp.get(HistoricalDataActivity.this, mAdapter.getParam(), mDataCallBack);
		}
		
		@Override
		public void onLoadMore() {
			// The previous successful reply already advanced the page number, so this request asks
			// for the next page.
			NuskinHttp.get(HistoricalDataActivity.this, mAdapter.getParam(), mDataCallBack);
		}
	};
}
