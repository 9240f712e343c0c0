/*
 * Collects a new account's area, name, phone, SMS code and password, then registers it. The area
 * arrives as JSON in the "key_area" extra, or is picked in a dialog. The chosen Area object is
 * kept as the area text view's tag, and every request body reads its id from there. Changing the
 * area also switches the server URL, push tags and stored area, and fetches the agreement text
 * again. Requesting a code locks the phone and area fields until the countdown ends. Registering
 * detaches the next button's listener until RegisterCallBack reattaches it. A successful
 * registration stores the user, opens the profile screen and closes this one.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.AndroidInfo;
import com.briroza.common.utils.EncryptUtils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.VerifyCodeButton;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.database.DatabaseHelper;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.dialog.AreaSelectDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.jpush.JPushUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends NuskinActivity implements View.OnClickListener{

	private static final String TAG = "RegisterActivity";

	private EditText mInputUserName;

	private CheckBox mAgreeAgreement;

	private LoadingDialog mLoadingDialog;

	private EditText mInputPhoneNumber;

	private EditText mInputPassword;

	private EditText mInputPasswordAgain;

	private TextView mAreaSelect;

	/**
	 * Its click listener is removed while a registration request is in flight, so repeated taps
	 * cannot send a second request.
	 */
	private View mNextButton;

	/**
	 * Filled by getAgreement's response and passed to AgreementActivity; it is empty after an area
	 * change until the new text arrives.
	 */
	private String mAgreementString;

	private EditText mInputVerifyNumber;

	private VerifyCodeButton mSendVerifyNumber;

	private Button mPhoneCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Intent intent = getIntent();
		if (intent != null) {
			String areaString = intent.getStringExtra("key_area");
			Area area = JSON.parseObject(areaString, Area.class);
			updateAreaInfo(area);
		}
		// Runs after the area from the intent has been applied.
		getAgreement();
	}

	@Override
	protected void initViews() {
		super.initViews();
		TopBar topbar = (TopBar) findViewById(R.id.top_bar);
		topbar.setOnTopBarListener(this);
		mInputUserName = (EditText) findViewById(R.id.name);
		mPhoneCode = (Button) findViewById(R.id.area_id);
		mPhoneCode.setOnClickListener(this);
		mInputPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mInputVerifyNumber = (EditText) findViewById(R.id.input_verify_code);
		mInputPassword = (EditText) findViewById(R.id.password);
		mInputPassword.setTypeface(Typeface.DEFAULT);
		mInputPasswordAgain = (EditText) findViewById(R.id.ensure_password);
		mInputPasswordAgain.setTypeface(Typeface.DEFAULT);
		mAgreeAgreement = (CheckBox) findViewById(R.id.agree_agreement);
		TextView agreement = (TextView) findViewById(R.id.agreement);
		agreement.setOnClickListener(this);

		mAreaSelect = (TextView) findViewById(R.id.select_area);
		mAreaSelect.setOnClickListener(this);
		mSendVerifyNumber = (VerifyCodeButton) findViewById(R.id.get_verify_code);
		mSendVerifyNumber.setOnTimingListener(mTimingListener);
		mSendVerifyNumber.setOnClickListener(this);
		mNextButton = findViewById(R.id.next);
		mNextButton.setOnClickListener(this);
	}

	/**
	 * 显示选择区域的列表
	 */
	private void showArea() {
		String allArea = AreaManager.getInstance(this).getAllAreaString();

		// The area shown before the dialog opens is captured, so picking the same area again
		// changes nothing.
		Object before = mAreaSelect.getTag();
		List<Area> areas = JSON.parseArray(allArea, Area.class);
		AreaSelectDialog dialog = new AreaSelectDialog(this, areas);
		dialog.setCallBack(new AreaSelectDialog.CallBack() {

			@Override
			public void select(Area area) {
				if (area.equals(before)) {
					Log.i(TAG, "select: area is same");
				} else {
					updateAreaInfo(area);
					JPushUtils jPushUtils = JPushUtils.getInstance(
							RegisterActivity.this);
					jPushUtils.setTags(AreaManager.getAreaIdString(area));
					AreaManager.getInstance(RegisterActivity.this).setArea(area);
					// The server URL follows the area, so the agreement is cleared and fetched
					// again from the new server.
					Url.setServerUrl(area);
					mAgreementString = "";
					getAgreement();
				}
			}
		});
		dialog.show();
	}

	public VerifyCodeButton.OnTimingListener mTimingListener = new VerifyCodeButton.OnTimingListener() {

		@Override
		public void onTiming(int time) {
		}

		@Override
		public void onTimingEnd() {
			mInputPhoneNumber.setEnabled(true);
			mAreaSelect.setEnabled(true);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The country code button only does something in areas where updateAreaInfo enables it.
		case R.id.area_id:
			selectPhoneCode();
			break;
		case R.id.get_verify_code:
			String phonenumber = checkPhoneNumber();
			if (!TextUtils.isEmpty(phonenumber)) {
				// Phone and area are locked before the request; onTimingEnd unlocks them when the
				// countdown ends or the request fails (reset).
				mSendVerifyNumber.showLoading();
				mInputPhoneNumber.setEnabled(false);
				mAreaSelect.setEnabled(false);
				String verifyParam = getVerifyCodeParam(phonenumber);
				NuskinHttp.post(this, Url.getSendVerifyCode(), verifyParam,
						mVerifyCodeCallBack);
			}
			break;
		case R.id.select_area:
			showArea();
			break;
		case R.id.agreement:
			Intent intent = new Intent(this, AgreementActivity.class);
			intent.putExtra("key_agreement", mAgreementString);
			startActivity(intent);
			break;
		case R.id.next:
			String param = getRegisterParam();
			if (!TextUtils.isEmpty(param)) {
				mLoadingDialog = LoadingDialog.show(this);
				// RegisterCallBack puts the listener back on both success and error.
				mNextButton.setOnClickListener(null);
				NuskinHttp.post(this, Url.getRegistUrl(), param,
						new RegisterCallBack(this));
			}
			break;
		default:
			break;
		}
	}

	private String getVerifyCodeParam(String phonenumber) {
		JSONObject json = new JSONObject();
		try {
			// The area id comes from the Area tag set by updateAreaInfo, so an area must have been
			// applied before a code is requested.
			json.put("area", ((Area) mAreaSelect.getTag()).id);
			json.put("phone", phonenumber);
			json.put("phoneCode", mPhoneCode.getText());
			json.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	private HttpCallBack mVerifyCodeCallBack = new HttpCallBack(this) {

		@Override
		public boolean onError(String errorMessage, int type, Exception e) {
			// Resetting the button ends its timing, which calls onTimingEnd and unlocks the phone
			// and area fields again.
			mSendVerifyNumber.reset();
			if (TextUtils.isEmpty(errorMessage)) {
				dialog(R.string.get_verify_code_fail_title,
						R.string.get_verify_code_fail);
			} else {
				String title = getString(R.string.get_verify_code_fail_title);
				dialog(title, errorMessage);
			}
			// Returning true after showing the dialog here.
			return true;
		}

		@Override
		public void onSuccess(String response) {
			// The countdown starts only once the server has accepted the request.
			mSendVerifyNumber.startTiming();
			dialog(R.string.verify_code_send_success);
		}
	};

	/**
	 * Returns null as soon as a check fails; the checks run in order: name, phone, SMS code,
	 * passwords, agreement. The User checks and the dialogs here report the problem, and onClick
	 * sends nothing for a null or empty result.
	 */
	private String getRegisterParam() {
		String param = null;
		JSONObject json = new JSONObject();
		try {
			json.put("area", ((Area) mAreaSelect.getTag()).id);
			String name = mInputUserName.getText().toString().trim();
			if (!User.checkUsername(this, name)) {
				return param;
			} else {
				json.put("username", name);
			}
			String phonenumber = checkPhoneNumber();
			if (TextUtils.isEmpty(phonenumber)) {
				return param;
			} else {
				json.put("phone", phonenumber);
			}
			json.put("phoneCode", mPhoneCode.getText());

			String verifyCode = mInputVerifyNumber.getText().toString().trim();
			if (TextUtils.isEmpty(verifyCode)) {
				dialog(R.string.please_input_verifycode);
				return param;
			} else {
				json.put("code", verifyCode);
			}
			String password = mInputPassword.getText().toString().trim();
			String passwordEnsure = mInputPasswordAgain.getText().toString()
					.trim();
			if (User.ensurePassword(this, password, passwordEnsure)) {
				// Only the MD5 hash of the trimmed password is sent.
				json.put("password", EncryptUtils.md5(password));
			} else {
				return param;
			}
			json.put("deviceId", AndroidInfo.deviceId(this));
			json.put("deviceType", "android");
			// The agreement box is checked last, after every field has passed.
			if (!mAgreeAgreement.isChecked()) {
				dialog(R.string.please_agreement);
				return param;
			} 
		} catch (JSONException e) {
			Log.e(TAG, "format json exception = " + e);
		}
		param = json.toString();
		return param;
	}

	private String checkPhoneNumber() {
		String phonenumber = mInputPhoneNumber.getText().toString().trim();
		Area area = (Area) mAreaSelect.getTag();
		// The area id is parsed from its string form, and User.checkPhoneNumber returns an empty
		// result for a number that fails its check.
		return User.checkPhoneNumber(this,
				Integer.valueOf(area.id).intValue(), phonenumber);
	}

	private void getAgreement() {
		NuskinHttp.get(this, Url.getAgreementUrl(), new HttpCallBack(this) {

			@Override
			public void onSuccess(String response) {
				// Stored without display; the agreement screen receives it when the link is
				// tapped.
				mAgreementString = response;
			}
		});
	}

	private void updateAreaInfo(Area area) {
		mAreaSelect.setText(area.name);
		mAreaSelect.setTag(area);
		// Area ids 2 and 4 get an editable country code; id 3 and every other id get a fixed one.
		// A non-numeric id throws NumberFormatException when it is parsed.
		switch (Integer.valueOf(area.id)) {
		case 2:
			mPhoneCode.setText(Area.Key.PHONE_CODE_HK[0]);
			mPhoneCode.setEnabled(true);
			break;

		case 3:
			mPhoneCode.setText(Area.Key.PHONE_CODE_TW[0]);
			mPhoneCode.setEnabled(false);
			break;

		case 4:
			mPhoneCode.setText(Area.Key.PHONE_CODE_MO[0]);
			mPhoneCode.setEnabled(true);
			break;
			
		default:
			mPhoneCode.setText(Area.Key.PHONE_CODE_ZH[0]);
			mPhoneCode.setEnabled(false);
			break;
		}
	}

	private void selectPhoneCode() {
		// The choices always come from PHONE_CODE_HK, and the tapped index picks the same entry
		// from that array.
		BaseDialog dialog = new BaseDialog.Builder(this, R.style.Dialog_Bottom_NewLine).setItems(Area.Key.PHONE_CODE_HK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPhoneCode.setText(Area.Key.PHONE_CODE_HK[which]);
			}
		}).isShowFromBottom(true).create();
		dialog.show();
	}

	private class RegisterCallBack extends HttpCallBack {

		public RegisterCallBack(Context context) {
			super(context);
		}

		@Override
		public boolean onError(String errorMessage, int type, Exception e) {
			mNextButton.setOnClickListener(RegisterActivity.this);
			LoadingDialog.dismiss(mLoadingDialog);
			// If showing the dialog throws BadTokenException, because the window can no longer
			// show dialogs, the error is swallowed and false is returned.
			boolean result = false;
			try {
				if (TextUtils.isEmpty(errorMessage)) {
					dialog(R.string.register_fail_title,
							R.string.register_fail_message);
				} else {
					String title = getString(R.string.register_fail_title);
					dialog(title, errorMessage);
				}
				result = true;
			} catch (WindowManager.BadTokenException e1) {
			}
			return result;
		}

		@Override
		public void onSuccess(String response) {
			mNextButton.setOnClickListener(RegisterActivity.this);
			LoadingDialog.dismiss(mLoadingDialog);
			UserMaker maker = JSON.parseObject(response, UserMaker.class);
			// The user's cached data, push alias and the phone number for the next login are all
			// stored before the profile screen opens.
			getNuskinApplication().setUser(maker.maker());
			DatabaseHelper helper = DatabaseHelper
					.getInstance(RegisterActivity.this);

			helper.upateBlob(maker.getBlob());

			JPushUtils jPushUtils = JPushUtils
					.getInstance(RegisterActivity.this);
			jPushUtils.setAlias(maker.userinfo.id);

			saveString("key_save_login_phone_number", mInputPhoneNumber
					.getText().toString().trim());
			Intent intent = new Intent(RegisterActivity.this,
					PersonInfoActivity.class);
			// Type 2 is sent to PersonInfoActivity, and finish() takes this screen off the back
			// stack.
			intent.putExtra("activity_type", 2);
			startActivity(intent);
			finish();
		}
	}
}
