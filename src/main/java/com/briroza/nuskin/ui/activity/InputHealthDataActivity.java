/*
 * Lets the user enter body measurements for a date and save them. On opening, and after each past
 * date chosen in the picker, the record for that moment is fetched and fills the form. The form is
 * cleared when the reply has no record or the request fails. A shared focus listener remembers the
 * field being edited and checks each field's range when it loses focus. The top bar's right button
 * runs getParam, which checks the fields and builds the JSON body; on a successful post, a refresh
 * flag and the weight are saved locally before a dialog leads to MainActivity.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.BodyIndicators;
import com.briroza.nuskin.model.HistoryData;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.PersonInfoItem;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class InputHealthDataActivity extends NuskinActivity implements View.OnClickListener{
	private static final String TAG = InputHealthDataActivity.class.getSimpleName();
	private PersonInfoItem mDate;
	private PersonInfoItem mCurrentWeight;
	private PersonInfoItem mFatRatio;
	private PersonInfoItem mOrgans;
	private PersonInfoItem mBoneRatio;
	private PersonInfoItem mMuscleRaito;
	private PersonInfoItem mMetabolic;
	private PersonInfoItem mBmi;
	private PersonInfoItem mBodyWater;
	private PersonInfoItem mBodyAge;
	/**
	 * Field that last gained focus. Its own focus-loss check may not have run when saving starts,
	 * so getParam checks it again.
	 */
	private PersonInfoItem mCurrenForceItem;
	private LoadingDialog mLoadingDialog;
	/**
	 * Each reporting view is cast to its parent, so this listener must only be set on views whose
	 * direct parent is a PersonInfoItem.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			PersonInfoItem personInfoItem = (PersonInfoItem) v.getParent();
			if (hasFocus) {
				mCurrenForceItem = personInfoItem;
			} else {
				// A field is checked only when focus leaves it. An out-of-range value opens a
				// dialog that empties the field and gives it focus again.
				isInputIegally(personInfoItem);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_health_data);
		long current = System.currentTimeMillis();
		getData(current);
	}
	@Override
	protected void initViews() {
		super.initViews();
		TopBar topBar = (TopBar)findViewById(R.id.top_bar);
		topBar.setOnTopBarListener(this);
		mDate = (PersonInfoItem)findViewById(R.id.select_date);
		// The tag holds the chosen date as epoch milliseconds. It is set before any click, so the
		// (Long) casts in onClick and getParam find a value.
		mDate.setTag(System.currentTimeMillis());
		String current = getCurrentTime();
		mDate.setInputText(current);
		// Only the date item gets this activity as its input listener, so the click case below
		// opens the date picker.
		mDate.setInputListener(this);
		//weight
		mCurrentWeight = (PersonInfoItem)findViewById(R.id.weight);
		mCurrentWeight.setFocusChangeListener(mFocusChangeListener);
		//fat
		mFatRatio = (PersonInfoItem) findViewById(R.id.fat_rate);
		mFatRatio.setFocusChangeListener(mFocusChangeListener);
		//lactone
		mOrgans = (PersonInfoItem) findViewById(R.id.organs);
		mOrgans.setFocusChangeListener(mFocusChangeListener);
		//bone ratio
		mBoneRatio = (PersonInfoItem) findViewById(R.id.bone_rate);
		mBoneRatio.setFocusChangeListener(mFocusChangeListener);
		//muscle_rate
		mMuscleRaito = (PersonInfoItem) findViewById(R.id.muscle_rate);
		mMuscleRaito.setFocusChangeListener(mFocusChangeListener);
		//kcal
		mMetabolic = (PersonInfoItem) findViewById(R.id.metabolic);
		mMetabolic.setFocusChangeListener(mFocusChangeListener);
		//bmi
		mBmi = (PersonInfoItem) findViewById(R.id.bmi);
		mBmi.setFocusChangeListener(mFocusChangeListener);
		//body water
		mBodyWater = (PersonInfoItem) findViewById(R.id.water);
		mBodyWater.setFocusChangeListener(mFocusChangeListener);
		//body age
		mBodyAge = (PersonInfoItem)findViewById(R.id.body_age);
		mBodyAge.setFocusChangeListener(mFocusChangeListener);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_item_input:
			DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(this);
			dateTimePicKDialog.setDate((Long)mDate.getTag());
			dateTimePicKDialog.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
				@Override
				public void onSelected(String data,long time) {
					long current = System.currentTimeMillis();
					// A future time is refused with a dialog, and the previous date, tag and form
					// stay as they were. An accepted time becomes the new tag and reloads the form
					// for that time, replacing any unsaved entries.
					if(time > current){
						dialog(R.string.please_not_record_future_data);
					}else{
						mDate.setInputText(data);
						mDate.setTag(time);
						getData(time);
					}
				}
			});
			dateTimePicKDialog.show();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// Focus moves to the date item before the body is built, which takes it off the field
		// being edited.
		mDate.getFocus();
		String param = getParam();
		// A null body means a check failed and its dialog is already showing, so nothing is sent.
		if(!TextUtils.isEmpty(param)){
			mLoadingDialog = LoadingDialog.show(this);
			NuskinHttp.post(this, Url.getSaveRecord(), param, new HttpCallBack(this) {
				@Override
				public boolean onError(String json, int type, Exception e) {
					LoadingDialog.dismiss(mLoadingDialog);
					return super.onError(json, type, e);
				}
				@Override
				public void onSuccess(String json) {
					LoadingDialog.dismiss(mLoadingDialog);
					// After a successful save, the refresh flag is stored under
					// "home_info_need_refresh" and the weight text, exactly as sent, under
					// "key_current_weight".
					saveBoolean("home_info_need_refresh", true);
					saveString("key_current_weight", mCurrentWeight.getInputText());
					showSuccess();
					
					
				}
			});
		}
	}
	
	
	private void showSuccess(){
		BaseDialog dialog =new BaseDialog.Builder(this).
		setMessage(R.string.record_success).
		setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming starts MainActivity and finishes this screen.
				Intent intent = new Intent(InputHealthDataActivity.this, MainActivity.class);
				startActivity(intent);
				InputHealthDataActivity.this.finish();
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with a dialog and a null result:
	 * the focused field's range, then a chosen date, then a non-empty weight, then a non-empty fat
	 * ratio. The other fields are optional and go out as typed, possibly as empty strings. The
	 * exception is lactone, which getOrgans converts first.
	 */
	private String getParam(){
		JSONObject obj = new JSONObject();
		if(mCurrenForceItem != null){
			boolean isInputIegally  = isInputIegally(mCurrenForceItem);
			if(!isInputIegally){
				return null;
			}
		}
		try {
			
			long whateDate = (Long) mDate.getTag();
			// A zero tag counts as no date chosen.
			if(whateDate == 0){
				dialog(R.string.please_select_date);
				return null;
			}
			obj.put("weighingDate", whateDate);
			
			String weightString = mCurrentWeight.getInputText();
			if(TextUtils.isEmpty(weightString)){
				dialog(R.string.please_input_current_weight);
				return null;
			}else{
				obj.put("currentWeight",weightString);
			}
			
			String fatWeight = mFatRatio.getInputText();
			if(TextUtils.isEmpty(fatWeight)){
				dialog(R.string.please_input_fat_ratio);
				return null;
			}else{
				obj.put("fatRatio", fatWeight);
			}
			String lactone = getOrgans();
			obj.put("lactone", lactone);
			
			String boneRatio = mBoneRatio.getInputText();
			obj.put("skeletalRatio", boneRatio);
			
			String muscleRatio = mMuscleRaito.getInputText();
			obj.put("muscleRatio", muscleRatio);
			
			String metabolic = mMetabolic.getInputText();
			obj.put("metabolism", metabolic);
			
			String bmi = mBmi.getInputText();
			obj.put("bmi",bmi);
			
			String bodyWater = mBodyWater.getInputText();
			obj.put("moisture", bodyWater);
			
			String bodyAge = mBodyAge.getInputText();
			
			obj.put("bodyAge",bodyAge);
			obj.put("isAuto", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
		
	
	private String getCurrentTime(){
		long date = System.currentTimeMillis();
		return TimeUtil.format(date, getString(R.string.date_format));
	}
	
	// The lactone value is sent as an integer, ten times the entered value
	private String getOrgans(){
		String organs = mOrgans.getInputText();
		// An empty entry is sent as "0". Otherwise the product is truncated, not rounded: "4.5"
		// gives 45, and "4.56" gives 45.6, which is sent as "45".
		if(TextUtils.isEmpty(organs)){
			organs = "0";
		}else{
			Double organsInt = Double.valueOf(organs);
			Double lactoneDouble = organsInt*10;
			int lactone =(int)(lactoneDouble.doubleValue());
			organs = String.valueOf(lactone);
		}
		return organs;
	}
	
	/**
	 * Returns false after showing a dialog when the item's value falls outside its range, which is
	 * read from integer resources; an empty value passes. The lower bound is exclusive and the
	 * upper bound inclusive: with a minimum of 0 and a maximum of 100, 0 fails and 100 passes.
	 */
	private boolean isInputIegally(PersonInfoItem personInfoItem){
		boolean result = true;
		int maxValue = 0;
		int minValue = 0;
		int errorTips = 0;
		String nowStr = personInfoItem.getInputText();
		int id = personInfoItem.getId();
		if(TextUtils.isEmpty(nowStr)){
			Log.i(TAG, "not input");
		}else{
			// Input that is not numeric is treated as below the range, so the range dialog is shown.
			float now;
			try {
				now = Float.valueOf(nowStr);
			} catch (NumberFormatException e) {
				now = Float.NEGATIVE_INFINITY;
			}
			switch (id) {
			case R.id.weight:
				//weight
				minValue = getResources().getInteger(R.integer.weight_min);
				maxValue = getResources().getInteger(R.integer.weight_max);
				errorTips = R.string.weight_range_error;
				break;
			case R.id.fat_rate:
				//fat
				minValue = getResources().getInteger(R.integer.fat_ratio_min);
				maxValue = getResources().getInteger(R.integer.fat_ratio_max);
				errorTips = R.string.fat_rate_range_error;
				break;
			case R.id.organs:
				//lactone
				minValue = getResources().getInteger(R.integer.lactone_min);
				maxValue = getResources().getInteger(R.integer.lactone_max);
				errorTips = R.string.lactone_range_error;
				break;
			case R.id.bone_rate:
				//bone ratio
				minValue = getResources().getInteger(R.integer.bone_min);
				maxValue = getResources().getInteger(R.integer.bone_max);
				errorTips = R.string.bone_rate_range_error;
				break;
			case R.id.muscle_rate:
				//muscle ratio
				minValue = getResources().getInteger(R.integer.muscle_min);
				maxValue = getResources().getInteger(R.integer.muscle_max);
				errorTips = R.string.muscle_rate_range_error;
				break;
			case R.id.metabolic:
				//kcal
				minValue = getResources().getInteger(R.integer.kcal_min);
				maxValue = getResources().getInteger(R.integer.kcal_max);
				errorTips = R.string.kcal_range_error;
				break;
			case R.id.bmi:
				//bmi
				minValue = getResources().getInteger(R.integer.bmi_min);
				maxValue = getResources().getInteger(R.integer.bmi_max);
				errorTips = R.string.bmi_range_error;
				break;
			case R.id.water:
				//body water
				minValue = getResources().getInteger(R.integer.body_water_min);
				maxValue = getResources().getInteger(R.integer.body_water_max);
				errorTips = R.string.body_water_range_error;
				break;
			case R.id.body_age:
				//body age
				minValue = getResources().getInteger(R.integer.body_age_min);
				maxValue = getResources().getInteger(R.integer.body_age_max);
				errorTips = R.string.body_age_range_error;
				break;
			default:
				// Items with no range, such as the date, pass without a check.
				return result;
			}
			
			if(now <= minValue || now > maxValue){
				showErrorDialog(personInfoItem, errorTips, minValue, maxValue);
				result = false;
			}else{
				// Lactone must also be a multiple of 0.5 and must not start with a dot. "3.5"
				// passes, while "3.2" and ".5" open the second lactone dialog.
				if(id == R.id.organs){
					if(now%0.5 != 0 || nowStr.indexOf(".") == 0){
						showOrgansDialog(personInfoItem);
						result = false;
					}
					
				}
				
			}
		}
		return result;
	}
	/**
	 * This dialog and the range dialog below cannot be cancelled, so the user must confirm.
	 * Confirming empties the field and puts focus back on it for a new value.
	 */
	private void showOrgansDialog(final PersonInfoItem personInfoItem){
		BaseDialog.Builder builder = new BaseDialog.Builder(this);
		builder.setMessage(R.string.lactone_range_error_2);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				personInfoItem.setInputText("");
				personInfoItem.getFocus();
			}
		});
		builder.create().show();
		
		
	}
	private void showErrorDialog(final PersonInfoItem personInfoItem,int errorTips,int minValue,int maxValue){
		// The message resource takes the minimum and maximum as format arguments.
		String tips = getString(errorTips,minValue,maxValue);
		BaseDialog.Builder builder = new BaseDialog.Builder(this);
		builder.setMessage(tips);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				personInfoItem.setInputText("");
				personInfoItem.getFocus();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Each call shows a loading dialog, which the reply dismisses whether it succeeds or fails.
	 */
	private void getData(long date){
		mLoadingDialog = LoadingDialog.show(this);
		NuskinHttp.get(this, getParam(date), new HttpCallBack(this) {
			@Override
			public boolean onError(String json, int type, Exception e) {
				LoadingDialog.dismiss(mLoadingDialog);
				// On failure the form is emptied, so values from a previously loaded date are not
				// left in place.
				clearData();
				return super.onError(json, type, e);
			}
			@Override
			public void onSuccess(String json) {
				LoadingDialog.dismiss(mLoadingDialog);
				HistoryData data = JSON.parseObject(json, HistoryData.class);
				setData(data);
			}
		});
	}

	private String getParam(long selectDate){
		// The date goes out as epoch milliseconds in the seachTime query parameter; a time of 1000
		// gives "?seachTime=1000".
		return Utils.plusString(new String[]{Url.getHistoryData(), "?seachTime=" + selectDate});

	}
	
	private void setData(HistoryData data){
		BodyIndicators b = data.getBodyIndicators();
		// A reply without indicators clears the form instead of keeping the previous values.
		if(b == null){
			Log.i(TAG, "setData: bodyIndicators is null");
			clearData();
		}else{
			mCurrentWeight.setInputText(b.getCurrentWeightString());
			mFatRatio.setInputText(b.getFatRatioString());
			mOrgans.setInputText(b.getFormatLactoneString());
			mBoneRatio.setInputText(b.getSkeletalRatioString());
			mMuscleRaito.setInputText(b.getMuscleRatioString());
			mMetabolic.setInputText(b.getMetabolism());
			mBmi.setInputText(b.getBmiString());
			mBodyWater.setInputText(b.getMoistureString());
			mBodyAge.setInputText(String.valueOf(b.getBodyAge()));
		}
	}
	
	private void clearData(){
		mCurrentWeight.setInputText("");
		mFatRatio.setInputText("");
		mOrgans.setInputText("");
		mBoneRatio.setInputText("");
		mMuscleRaito.setInputText("");
		mMetabolic.setInputText("");
		mBmi.setInputText("");
		mBodyWater.setInputText("");
		mBodyAge.setInputText("");
	}

}
