/*
 * Shows a fixed list of sport entries for one chosen day, fills them with the server's records for
 * that day, and uploads the edited list. initViews builds the default list from getData, stamps
 * the date item's tag with the current time and fetches that day at once; picking another date in
 * onClick fetches again. Tapping any row but the first opens a ruler dialog whose callback only
 * redraws the list. The top bar's right button calls save, which posts the day read back from the
 * date tag together with the adapter's current list.
 */
package com.briroza.nuskin.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Sport;
import com.briroza.nuskin.model.exchanged.SportMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.SportRecordAdapter;
import com.briroza.nuskin.ui.widget.PersonInfoItem;
import com.briroza.nuskin.ui.widget.dialog.SportRulerDialog;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.factory.SportFactory;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户手动输入运动记录
 * 或编辑运行记录
 *
 */
public class InputSportRecordActivity extends NuskinActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = "InputSportRecord";
	private PersonInfoItem mDate;
	private SportRecordAdapter mAdapter;
	private TopBar mTopBar;
	private LoadingDialog mLoadingDialog;
	/**
	 * Body weight handed to each ruler dialog; it comes from the stored preference and falls back
	 * to the user's initial weight when that parses to 0.
	 */
	private float mCurrentWeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_sport_record);
		// An absent key gives "0" and so triggers the fallback below; a stored value that is not a
		// number makes Float.valueOf throw NumberFormatException.
		mCurrentWeight = Float.valueOf(mSharedPreferences.getString("key_current_weight", "0"));
		if(mCurrentWeight == 0){
			mCurrentWeight = (float) getNuskinApplication().getUser_2().getInitWeigth();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setOnTopBarListener(this);
		mAdapter = new SportRecordAdapter(this);
		ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		list.setAdapter(mAdapter);
		mAdapter.setData(getData());
		mDate = (PersonInfoItem) findViewById(R.id.select_date);
		// The tag holds the selected day as epoch milliseconds and is read back with a Long cast
		// in save, onClick and here, so it must only ever be set to a Long.
		mDate.setTag(System.currentTimeMillis());
		mDate.setInputText(getCurrentTime());
		mDate.setInputListener(this);
		getHistoryData((Long)mDate.getTag());
	}
	
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		save();
	}
	
	private void save(){
		SportMaker maker = new SportMaker();
		long date = (Long) mDate.getTag();
		// A tag of 0 stops the upload with a prompt to pick a date instead of sending day 0.
		if(date == 0){
			dialog(R.string.please_select_date);
		}else {
			maker.day = date;
			maker.list = mAdapter.getData();
			String param = JSON.toJSONString(maker);
			mLoadingDialog = LoadingDialog.show(this);
			NuskinHttp.post(this, Url.uploadSport(),param,new HttpCallBack(this) {
				@Override
				public boolean onError(String errorMessage, int type,
						Exception e) {
					mTopBar.setOnTopBarListener(InputSportRecordActivity.this);
					LoadingDialog.dismiss(mLoadingDialog);
					return super.onError(errorMessage, type, e);
				}
				@Override
				public void onSuccess(String response) {
					mTopBar.setOnTopBarListener(InputSportRecordActivity.this);
					LoadingDialog.dismiss(mLoadingDialog);
					InputSportRecordActivity.this.dialog(R.string.upload_sport_success, true);
				}
			});
		}
	}
	
	/**
	 * Builds a fresh list on every call, so the merge in getHistoryData never touches rows already
	 * shown. It yields 11 entries, created with 100 first and then 1 through 10, so list position
	 * 0 is the entry made with 100.
	 */
	private List<Sport> getData(){
		List<Sport> sportList = new ArrayList<Sport>();
		// step item comes first
		sportList.add(SportFactory.create(this, 100));
		for(int i = 1; i <= 10; i++){
			sportList.add(SportFactory.create(this, i));
		}
		return sportList;
	}
	
	/**
	 * Only asks the adapter to redraw and supplies no new data, so any edit must already be on the
	 * Sport objects the adapter holds.
	 */
	private SportRulerDialog.CallBack mDialogCallBack = new SportRulerDialog.CallBack() {
		
		@Override
		public void select() {
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the first entry from getData; it is logged and never opened for editing.
		if(position == 0){
			Log.i(TAG, "onItemClick:  position is step");
		}else {
			Sport sport = mAdapter.getItem(position);
			SportRulerDialog dialog = new SportRulerDialog(this);
			dialog.init(sport,mCurrentWeight);
			dialog.setCallBack(mDialogCallBack);
			dialog.show();
		}
	}
	
	private void getHistoryData(long time){
		// Each fetch shows a new loading dialog and overwrites mLoadingDialog, and both callbacks
		// dismiss it.
		mLoadingDialog = LoadingDialog.show(this);
		SportMaker maker = new SportMaker();
		maker.day = time;
		String param = JSON.toJSONString(maker);
		NuskinHttp.post(this, Url.getSportData(), param, new HttpCallBack(this) {
			@Override
			public boolean onError(String errorMessage, int type, Exception e) {
				mLoadingDialog.dismiss();
				// On failure the list is reset to the defaults, so a date change never leaves the
				// previous day's values on screen.
				mAdapter.setData(getData());
				return super.onError(errorMessage, type, e);
			}
			@Override
			public void onSuccess(String response) {
				List<Sport> resultSports = JSON.parseArray(response, Sport.class);
				List<Sport> showSports = getData();
				if(resultSports == null){
					mAdapter.setData(showSports);
					mLoadingDialog.dismiss();
					Log.i(TAG, "onSuccess: but data is null");
				}else {
					// For each default row, copy id, calorie and timeContinued from the first
					// server record with the same sportsType. Unmatched rows keep their defaults
					// and server records of other types are dropped. Example: if the server
					// returns only one record, of type 3 with calorie 120, the row whose
					// sportsType is 3 gets 120 and the other ten rows stay at their defaults.
					for(Sport showSport : showSports){
						for(Sport resultSport : resultSports){
							if(showSport.sportsType == resultSport.sportsType){
								showSport.id = resultSport.id;
								showSport.calorie = resultSport.calorie;
								showSport.timeContinued = resultSport.timeContinued;
								break;
							}
						}
					}
					mAdapter.setData(showSports);
					mLoadingDialog.dismiss();
				}
			}
		});
	}
	
	private String getCurrentTime(){
		long time = System.currentTimeMillis();
		return TimeUtil.format(time, getString(R.string.date_format));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.person_item_input:
			DateTimePickerDialog dialog = new DateTimePickerDialog(this);
			dialog.setDate((Long)mDate.getTag());
			dialog.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
				
				@Override
				public void onSelected(String timeStr, long time) {
					long current = System.currentTimeMillis();
					// Future times are refused; an accepted time updates the text, the tag and the
					// list together, so save sends the day that is on screen.
					if(time > current){
						InputSportRecordActivity.this.dialog(R.string.please_not_record_future_data);
					}else {
						mDate.setInputText(timeStr);
						mDate.setTag(time);
						getHistoryData(time);
					}
				}
			});
			dialog.show();
			break;
		}
	}
}
