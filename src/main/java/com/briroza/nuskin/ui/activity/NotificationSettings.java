/*
 * Shows and saves the meal reminder settings: an on/off switch and three time fields for
 * breakfast, lunch and dinner. Each time field keeps its chosen time in milliseconds as its view
 * tag. The defaults, the picker, the cache and the server reply all write that tag, and saving
 * reads it. The key "key_food_reminder_cache" in mSharedPreferences holds the settings as a JSON
 * wrapper around the FoodReminder. A successful load or save writes that key, and the screen reads
 * it on start. updateUIbyCache and getDeatil write into the bound views, so initViews must have
 * run before onCreate reaches them.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.NotificationManager;
import com.briroza.nuskin.model.FoodReminder;
import com.briroza.nuskin.model.exchanged.FoodReminderMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.SwitchPreference;
import com.briroza.nuskin.ui.widget.TipEditText;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.Calendar;

public class NotificationSettings extends NuskinActivity implements View.OnClickListener, CompoundButton
		.OnCheckedChangeListener {
	private static final String TAG = "NotificationSettings";
	private SwitchPreference mPreference;
	private TipEditText mBreakfast;
	private TipEditText mLunch;
	private TipEditText mDinner;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_settings);

		// The cached settings are shown at once, then the server request runs, and a good reply
		// overwrites the same views.
		updateUIbyCache();
	    getDeatil();
    }

	@Override
	protected void initViews() {
		super.initViews();
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setOnTopBarListener(this);

		mPreference = (SwitchPreference) findViewById(R.id.notify_switch);
		mPreference.setOnCheckedChangeListener(this);

		// Until the cache or the server fills them, each field starts with today's default time
		// and shows it in the time_format pattern.
		long time = getDefaultBreakfastTime();
		String formatTime = TimeUtil.format(time, getString(R.string.time_format));
		mBreakfast = (TipEditText) findViewById(R.id.breakfast);
		mBreakfast.setOnClickListener(this);
		// The tag holds a boxed long, which the (long) casts in onClick and onRightClick rely on.
		mBreakfast.setTag(time);
		mBreakfast.setInputText(formatTime);

		time = getDefaultLunchTime();
		formatTime = TimeUtil.format(time, getString(R.string.time_format));
		mLunch = (TipEditText) findViewById(R.id.launch);
		mLunch.setOnClickListener(this);
		mLunch.setTag(time);
		mLunch.setInputText(formatTime);

		time = getDefaultDinnerTime();
		formatTime = TimeUtil.format(time, getString(R.string.time_format));
		mDinner = (TipEditText) findViewById(R.id.dinner);
		mDinner.setOnClickListener(this);
		mDinner.setTag(time);
		mDinner.setInputText(formatTime);
	}

	@Override
	public void onClick(final View v) {
		DateTimePickerDialog dialog = new DateTimePickerDialog(this, 513);
		switch (v.getId()) {
			case R.id.breakfast:
				// All three branches preset the picker with that field's current tag, so any other
				// view id leaves the dialog's date unset.
				long time = (long) v.getTag();
				dialog.setDate(time);
				break;

			case R.id.launch:
				time = (long) v.getTag();
				dialog.setDate(time);
				break;

			case R.id.dinner:
				time = (long) v.getTag();
				dialog.setDate(time);
				break;
		}

		dialog.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
			@Override
			public void onSelected(String timeStr, long date) {
				// The listener writes back into the clicked field, so the shown text and the tag
				// that a later save sends stay in step.
				TipEditText tip = (TipEditText) v;
				tip.setInputText(TimeUtil.format(date, "HH:mm"));
				tip.setTag(date);
			}
		});

		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning the switch off only hides the fields, so their tags are kept and still sent on
		// save.
		if (isChecked) {
			mBreakfast.setVisibility(View.VISIBLE);
			mLunch.setVisibility(View.VISIBLE);
			mDinner.setVisibility(View.VISIBLE);
		} else {
			mBreakfast.setVisibility(View.GONE);
			mLunch.setVisibility(View.GONE);
			mDinner.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		FoodReminder reminder = new FoodReminder();
		// isClose is the inverse of the switch: checked sends 0 and unchecked sends 1, which
		// updateUI maps back.
		reminder.isClose = mPreference.isChecked() ? 0 : 1;
		reminder.breakfastTime = (long) mBreakfast.getTag();
		reminder.lunchTime = (long) mLunch.getTag();
		reminder.dinnerTime = (long) mDinner.getTag();

		mLoadingDialog = LoadingDialog.show(this);
		NuskinHttp.post(this, Url.setNotifyInfo(), JSON.toJSONString(reminder), new HttpCallBack(this) {
			@Override
			public boolean onError(String errorMessage, int type, Exception e) {
				LoadingDialog.dismiss(mLoadingDialog);
				return super.onError(errorMessage, type, e);
			}

			@Override
			public void onSuccess(String response) {
				LoadingDialog.dismiss(mLoadingDialog);
				NotificationManager manager = NotificationManager.getInstance(NotificationSettings.this);
				// 更新下缓存
				FoodReminderMaker maker = new FoodReminderMaker();
				// The cache is stored in the same wrapper shape as the server reply, so
				// updateUIbyCache can parse either source the same way.
				maker.modulePushSetting = reminder;
				saveString("key_food_reminder_cache", JSON.toJSONString(maker));
				// Reminders are started or stopped only when isFoodReminderEnable is true;
				// otherwise only the cache changes. The screen closes only after a successful
				// save, so on error it stays open for another try.
				if (NotificationManager.isFoodReminderEnable()) {
					if (mPreference.isChecked()) {
						manager.startFoodReminder((long) mBreakfast.getTag(), (long) mLunch.getTag(), (long) mDinner
								.getTag());
					} else {
						manager.stopFoodReminder();
					}
				}
				finish();
			}
		});
	}

	/**
	 * 获取详情
	 */
	private void getDeatil() {
		mLoadingDialog = LoadingDialog.show(this);
		NuskinHttp.post(Url.getNotifyInfo(), "", new HttpCallBack(this) {
			@Override
			public boolean onError(String errorMessage, int type, Exception e) {
				// A failed load falls back to the cache already shown in onCreate. Only when no
				// cache exists does a dialog offer a retry, which calls getDeatil again and shows
				// a new loading dialog.
				String cache = mSharedPreferences.getString("key_food_reminder_cache", null);
				if (TextUtils.isEmpty(cache)) {
					// 缓存也没有 需要重新来
					BaseDialog dialog = new BaseDialog.Builder(NotificationSettings.this)//
							.setMessage(R.string.food_reminder_get_failed)//
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getDeatil();
								}
							})//
							.setNegativeButton(R.string.cancel, null)//
							.create();
					dialog.show();
				}
				LoadingDialog.dismiss(mLoadingDialog);
				// This error path returns true itself, while the save path's onError returns
				// whatever the base callback gives.
				return true;
			}

			@Override
			public void onSuccess(String response) {
				LoadingDialog.dismiss(mLoadingDialog);
				// The raw response is cached only after it parses and holds the settings object, so
				// updateUIbyCache reads back only a body that parsed here.
				FoodReminderMaker maker;
				try {
					maker = JSON.parseObject(response, FoodReminderMaker.class);
				} catch (JSONException e) {
					Log.w(TAG, "getDeatil: response does not parse", e);
					return;
				}
				if (maker == null || maker.getModulePushSetting() == null) {
					Log.w(TAG, "getDeatil: response has no settings");
					return;
				}
				saveString("key_food_reminder_cache", response);
				updateUI(maker.getModulePushSetting());
			}
		});
	}

	/**
	 * 从缓存中获取ui展示
	 */
	private void updateUIbyCache() {
		String cache = mSharedPreferences.getString("key_food_reminder_cache", null);
		if (TextUtils.isEmpty(cache)) {
			Log.i(TAG, "updateUIbyCache: no cache");
		} else {
			// The cache holds the wrapper, so the nested settings object is taken out before
			// updating the views.
			FoodReminderMaker maker = JSON.parseObject(cache, FoodReminderMaker.class);
			updateUI(maker.getModulePushSetting());
		}
	}

	/**
	 * 更新ui展示
	 */
	private void updateUI(FoodReminder reminder) {
		// An isClose of 0 turns the switch on, and any other value turns it off.
		mPreference.setChecked(reminder.isClose == 0 ? true : false);
		mBreakfast.setInputText(reminder.getFormatBreakfastTime(this));
		mBreakfast.setTag(reminder.getBreakfastTime());
		mLunch.setInputText(reminder.getFormatLunchTime(this));
		mLunch.setTag(reminder.getLunchTime());
		mDinner.setInputText(reminder.getFormatDinnerTime(this));
		mDinner.setTag(reminder.getDinnerTime());
	}

	/**
	 * 早餐默认时间
	 * 9点
	 */
	private long getDefaultBreakfastTime() {
		// Only the hour and minute are set, so the date, seconds and milliseconds stay as they are
		// now. For example, at 14:37:25.120 this returns today at 09:00:25.120.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 午餐默认时间
	 * 12点
	 */
	private long getDefaultLunchTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 晚餐默认时间
	 * 18点
	 */
	private long getDefaultDinnerTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 18);
		c.set(Calendar.MINUTE, 0);
		return c.getTimeInMillis();
	}
}
