/*
 * Signs a user in for a chosen area, or goes straight to MainActivity when auto-login is on and a
 * token is stored. Each onResume reloads the stored area, wipes cached user state through
 * clearStatus and refills the last account; onPause writes that account back. The login button
 * builds a JSON body in getParam and posts it with mCallBack, whose success path caches the
 * response, sets the application user, updates the database and push alias, then relaunches
 * MainActivity. Register, forgot-password and login all need an area, and without one the user is
 * sent to the area dialog.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.EncryptUtils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.database.DatabaseHelper;
import com.briroza.nuskin.manager.AdvisoryManager;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.manager.CouponManager;
import com.briroza.nuskin.manager.LanguageManager;
import com.briroza.nuskin.manager.NotificationManager;
import com.briroza.nuskin.manager.WristbandManager;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.dialog.AreaSelectDialog;
import com.briroza.nuskin.util.CheckUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.jpush.JPushUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆activity
 *
 */
public class LoginActivity extends NuskinActivity implements View.OnClickListener {
	/**
	 * Intent extra; when true, a token-error dialog is shown as the screen opens.
	 */
	public static final String KEY_RELOGIN = "key_re_login";
	private static final String TAG = "LoginActivity";
	private EditText mAccountInput;
	private EditText mPasswordInput;
	private Area mArea;
	private TopBar mTopBar;
	private ImageView mLogo;
	private LoadingDialog mLoadingDialog;
	private CheckBox mAutoLogin;
	/**
	 * Area in effect at the last resume; on login success a different mArea means the area was
	 * switched on this screen.
	 */
	private Area mBeforArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		boolean isAutoLogin = mSharedPreferences.getBoolean("key_auto_login", false);
		String token = mSharedPreferences.getString("token", null);
		// Both are needed: the auto-login preference must be true and the stored token non-empty.
		if(isAutoLogin && !TextUtils.isEmpty(token)){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}else {
			boolean isRelogin = getIntent().getBooleanExtra(KEY_RELOGIN, false);
			if(isRelogin){
				dialog(R.string.token_error_need_login);
			}
			// mAutoLogin is assigned in initViews, so that must already have run here.
			mAutoLogin.setChecked(isAutoLogin);
		}
	}
	/**
	 * Leaves mArea as it was when no area is stored. Otherwise the stored area becomes both the
	 * current and the baseline area, and the logo, top bar text, server URL and push tags are set
	 * from it.
	 */
	private void updateUIByArea(){
		Area area = AreaManager.getInstance(this).getArea();
		if(area == null){
			Log.i(TAG, "onCreate: area is null");
		}else {
			mBeforArea = area;
			mArea = area;
			updateLogo(AreaManager.getAreaId(mArea));
			mTopBar.setRightText(mArea.name);
			Url.setServerUrl(mArea);
			JPushUtils jPushUtils = JPushUtils.getInstance(this);
			jPushUtils.setTags(AreaManager.getAreaIdString(mArea));
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		mTopBar= (TopBar) findViewById(R.id.top_bar);
		mTopBar.setOnTopBarListener(this);
		mLogo = (ImageView) findViewById(R.id.logo);
		mAccountInput = (EditText) findViewById(R.id.account);
		mPasswordInput = (EditText) findViewById(R.id.password);
		mPasswordInput.setTypeface(Typeface.DEFAULT);
		mAutoLogin = (CheckBox) findViewById(R.id.auto_login);
		mAutoLogin.setOnCheckedChangeListener(mAutoLoginListener);
		TextView forgotPassword = (TextView) findViewById(R.id.forgot_password);
		forgotPassword.setOnClickListener(this);
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		Button register = (Button) findViewById(R.id.register);
		register.setOnClickListener(this);
		findViewById(R.id.login_facebook).setOnClickListener(this);
	}
	
	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		showSelectAreaDialog();
	}

	/**
	 * An empty error message gets a generic retry dialog; any other message is shown under a
	 * login-failed title.
	 */
	private HttpCallBack mCallBack = new HttpCallBack(this) {
		@Override
		public boolean onError(String errorMessage, int type, Exception e) {
			LoadingDialog.dismiss(mLoadingDialog);
			if(TextUtils.isEmpty(errorMessage)){
				LoginActivity.this.dialog(R.string.login_fail_retry);
			}else {
				String title = LoginActivity.this.getString(R.string.login_fail);
				LoginActivity.this.dialog(title, errorMessage);
			}
			return true;
		}
		@Override
		public void onSuccess(String response) {
			LoadingDialog.dismiss(mLoadingDialog);
			saveBoolean("key_auto_login", mAutoLogin.isChecked());
			// The raw response is cached under key_user_cache, the same key clearStatus removes on
			// each resume.
			saveString("key_user_cache", response);
			UserMaker maker = JSON.parseObject(response, UserMaker.class);
			getNuskinApplication().setUser(maker.maker());
			DatabaseHelper helper = DatabaseHelper.getInstance(LoginActivity.this);
			helper.upateBlob(maker.getBlob());
			JPushUtils jPushUtils = JPushUtils.getInstance(LoginActivity.this);
			jPushUtils.setAlias(maker.userinfo.id);
			// mArea is not null here because getParam builds no body without it. The language is
			// updated again only when the area differs from the one loaded at the last resume.
			if(!mArea.equals(mBeforArea)){
				LanguageManager languageManager = LanguageManager.getInstance();
				languageManager.update();
			}
			AreaManager.getInstance(LoginActivity.this).initAreas(true);
			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			LoginActivity.this.startActivity(intent);
			LoginActivity.this.finish();
		}
	};
	
	/**
	 * Saves the preference on every toggle, so the choice is kept even if no login succeeds.
	 */
	private CompoundButton.OnCheckedChangeListener mAutoLoginListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			saveBoolean("key_auto_login", isChecked);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because this runs each time the screen returns, any earlier session is torn down here:
		// cached user, wristband link, food reminder and push alias.
		updateUIByArea();
		LanguageManager languageManager = LanguageManager.getInstance();
		languageManager.update();
		clearStatus();
		mAutoLogin.setText(R.string.auto_login);
		String account = mSharedPreferences.getString("key_save_login_phone_number", "");
		mAccountInput.setText(account);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		String phonenumber = mAccountInput.getText().toString().trim();
		// An empty field removes the saved account rather than storing an empty string.
		if(TextUtils.isEmpty(phonenumber)){
			Log.i(TAG, "onPause: saved number is empty");
			mSharedPreferences.edit().remove("key_save_login_phone_number").commit();
		}else {
			saveString("key_save_login_phone_number", phonenumber);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.register:
			if(mArea == null){
				showNeedSelectAreaDialog();
			}else {
				Intent intent = new Intent(this,RegisterActivity.class);
				intent.putExtra("key_area", JSON.toJSONString(mArea));
				startActivity(intent);
			}
			break;
		case R.id.login:
			String param = getParam();
			// getParam returns null after showing its own dialog when the area, username or
			// password is missing, so nothing is posted.
			if(!TextUtils.isEmpty(param)){
				mLoadingDialog = LoadingDialog.show(this);
				NuskinHttp.post(this, Url.getLoginUrl(), param, mCallBack);
			}
			break;
		case R.id.forgot_password:
			if(mArea == null){
				showNeedSelectAreaDialog();
			}else {
				Intent intent = new Intent(this,ForgetOrModifyPasswordActivity.class);
				// Activity type 10, the area code and the area id are passed to the password
				// screen.
				intent.putExtra("activity_type", 10);
				intent.putExtra("key_area_number", mArea.code);
				intent.putExtra("key_area_id", mArea.id);
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * 获取接口需要的json参数
	 * @return json字串
	 */
	private String getParam(){
		// Checks run in the order area, username, password; the first that fails shows a dialog
		// and leaves the result null.
		String result = null;
		if(mArea == null){
			showNeedSelectAreaDialog();
		}else {
			String username = mAccountInput.getText().toString().trim();
			if(TextUtils.isEmpty(username)){
				//请输入用户名
				dialog(R.string.please_input_username);
			}else {
				String password = mPasswordInput.getText().toString().trim();
				if(TextUtils.isEmpty(password)){
					dialog(R.string.please_input_password);
				}else {
					//密码进行md5加密
					JSONObject json = new JSONObject();
					try {
						json.put("username", username);
						// Only the MD5 hash of the trimmed password is sent, so leading or
						// trailing spaces in a password are dropped before hashing.
						json.put("password", EncryptUtils.md5(password));
						json.put("deviceId", AndroidInfo.deviceId(this));
						json.put("deviceType", "android");
					} catch (JSONException e) {
						// On JSONException the stack trace is printed and the fields added so far
						// still become the body.
						e.printStackTrace();
					}
					result = json.toString();
				}
			}
		}
		return result;
	}
	
	private void showNeedSelectAreaDialog(){
		BaseDialog dialog = new BaseDialog.Builder(this)
			.setMessage(R.string.please_choice_area_first)
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showSelectAreaDialog();
				}
			})
		.create();
		dialog.show();
	}
	
	private void showSelectAreaDialog(){
		// The areas come from AreaManager as a JSON string; an empty string shows an error dialog
		// instead of the picker.
		String allArea = AreaManager.getInstance(this).getAllAreaString();
		if(TextUtils.isEmpty(allArea)){
			dialog(R.string.select_area_error);
		}else {
			List<Area> areas = JSON.parseArray(allArea, Area.class);
			AreaSelectDialog areaDialog = new AreaSelectDialog(this, areas);
			areaDialog.setCallBack(new AreaSelectDialog.CallBack() {
				
				// Stores the picked area, points the server URL and push tags at it, refreshes
				// coupons for its id, reloads advisory data and updates the language. mBeforArea
				// is left alone, so a login after switching areas also runs the language update in
				// mCallBack.
				@Override
				public void select(Area area) {
					mTopBar.setRightText(area.name);
					mArea = area;
					updateLogo(AreaManager.getAreaId(mArea));
					AreaManager.getInstance(LoginActivity.this).setArea(mArea);
					Url.setServerUrl(mArea);
					JPushUtils jPushUtils = JPushUtils.getInstance(LoginActivity.this);
					jPushUtils.setTags(AreaManager.getAreaIdString(mArea));
					CouponManager couponManager = CouponManager.getInstance(LoginActivity.this);
					couponManager.update(mArea.id);
					AdvisoryManager advisoryManager = AdvisoryManager.getInstance(LoginActivity.this);
					advisoryManager.forceReload();
					LanguageManager languageManager = LanguageManager.getInstance();
					languageManager.update();
				}
			});
			areaDialog.show();
		}
	}
	/**
	 * 根据地区更改logo文件
	 * @param areaId
	 */
	private void updateLogo(int areaId){
		// Id 1 and ids 2 or 3 get their own logo; any other id keeps the current image.
		switch(areaId){
		case 1:
			mLogo.setImageResource(R.drawable.logo_mainland);
			break;
		case 2:
		case 3:
			mLogo.setImageResource(R.drawable.logo_tw_hk);
			break;
		}
	}
	/**
	 * 清除保存的所有的登陆过的用户的状态
	 */
	private void clearStatus(){
		// Each key is removed through its own editor and committed at once.
		mSharedPreferences.edit().remove("key_user_cache").commit();
		mSharedPreferences.edit().remove("key_cache_store_area").commit();
		mSharedPreferences.edit().remove("key_food_reminder_cache").commit();
		CheckUtils.removeWeightTargetFlag(mSharedPreferences);
		CheckUtils.removeTR90TargetFlag(mSharedPreferences);
		getNuskinApplication().removeUser();
		WristbandManager manager = WristbandManager.getInstance(this);
		manager.disConnectWristband();
		manager.removeAddress();
		manager.setCanUploadMultiData(true);
		NotificationManager notificationManager = NotificationManager.getInstance(this);
		notificationManager.stopFoodReminder();
		//去除极光的别名信息
		JPushUtils utils = JPushUtils.getInstance(this);
		utils.remvoeAliasDelay();
	}
}
