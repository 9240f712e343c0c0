/*
 * Changes the account's bound phone number in two requests. The first posts area, phone, phone
 * code and type 3 to the send-verify-code URL, and the second posts phone, phone code and the
 * typed code to the change-phone URL. While the code request is in flight and during its
 * countdown, the number field and area-code button are disabled. Submit is detached from its
 * listener until its callback returns. On success the returned user, or the cached user with the
 * new number patched in, becomes the app user, and the remembered login number is replaced.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.VerifyCodeButton;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.AreaManager;
import com.briroza.nuskin.model.Area;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换绑定手机: 向新号码发送验证码(与注册相同的方式), 再连同验证码提交新号码.
 */
public class ModifyPhoneActivity extends NuskinActivity implements View.OnClickListener {

    private static final String TAG = "ModifyPhoneActivity";
    /** 发送验证码的类型: 1 注册, 2 忘记密码, 3 更换手机 */
    private static final int VERIFY_CODE_TYPE_CHANGE_PHONE = 3;

    private Button mPhoneCode;
    private EditText mInputPhoneNumber;
    private EditText mInputVerifyCode;
    private VerifyCodeButton mSendVerifyCode;
    private View mSubmit;
    private LoadingDialog mLoadingDialog;
    /**
     * Read once in onCreate; it decides the area id used for the shown area code, whether the code
     * can be picked, and number validation.
     */
    private Area mArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        // mArea must be set before updatePhoneCode, which reads it through getAreaId. That method
        // also uses mPhoneCode, found in initViews.
        mArea = AreaManager.getInstance(this).getArea();
        updatePhoneCode();
        User user = getNuskinApplication().getUser_2();
        TextView currentPhone = (TextView) findViewById(R.id.current_phone);
        // The current-number line is hidden when no user or number is cached, rather than showing
        // an empty value.
        if (user != null && !TextUtils.isEmpty(user.phone)) {
            currentPhone.setText(getString(R.string.current_phone, user.phone));
        } else {
            currentPhone.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mPhoneCode = (Button) findViewById(R.id.area_id);
        mPhoneCode.setOnClickListener(this);
        mInputPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mInputVerifyCode = (EditText) findViewById(R.id.input_verify_code);
        mSendVerifyCode = (VerifyCodeButton) findViewById(R.id.get_verify_code);
        mSendVerifyCode.setOnClickListener(this);
        mSendVerifyCode.setOnTimingListener(new VerifyCodeButton.OnTimingListener() {
            @Override
            public void onTiming(int time) {
            }

            @Override
            public void onTimingEnd() {
                // 倒计时期间号码锁定, 保证验证码对应提交的号码
                mInputPhoneNumber.setEnabled(true);
                // The number field is always re-enabled, but the area-code button is re-enabled
                // only where picking a code is allowed, which matches updatePhoneCode.
                mPhoneCode.setEnabled(isPhoneCodeSelectable());
            }
        });
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
    }

    private int getAreaId() {
        return AreaManager.getAreaId(mArea);
    }

    private boolean isPhoneCodeSelectable() {
        int areaId = getAreaId();
        // True for the Area.Key.HONGKONG id or area id 4; every other area gets a fixed code and a
        // disabled button.
        return areaId == Area.Key.HONGKONG || areaId == 4;
    }

    /**
     * 与注册页相同: 香港、澳门可选区号, 其他地区固定区号
     */
    private void updatePhoneCode() {
        // The area id selects the first entry of that area's code array; for example, id 3 shows
        // PHONE_CODE_TW[0]. Any id other than 2, 3 or 4 falls back to PHONE_CODE_ZH[0].
        switch (getAreaId()) {
            case 2:
                mPhoneCode.setText(Area.Key.PHONE_CODE_HK[0]);
                break;
            case 3:
                mPhoneCode.setText(Area.Key.PHONE_CODE_TW[0]);
                break;
            case 4:
                mPhoneCode.setText(Area.Key.PHONE_CODE_MO[0]);
                break;
            default:
                mPhoneCode.setText(Area.Key.PHONE_CODE_ZH[0]);
                break;
        }
        mPhoneCode.setEnabled(isPhoneCodeSelectable());
    }

    private void selectPhoneCode() {
        // The picker lists PHONE_CODE_HK and writes the chosen entry into the button, whose text
        // both requests send as the phone code.
        BaseDialog dialog = new BaseDialog.Builder(this, R.style.Dialog_Bottom_NewLine).setItems(Area.Key.PHONE_CODE_HK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhoneCode.setText(Area.Key.PHONE_CODE_HK[which]);
            }
        }).isShowFromBottom(true).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_id:
                selectPhoneCode();
                break;
            case R.id.get_verify_code:
                String phone = checkPhoneNumber();
                // An empty result means validation failed, and nothing is sent.
                if (!TextUtils.isEmpty(phone)) {
                    mSendVerifyCode.showLoading();
                    // The number and area code are locked before the request, so the code that is
                    // sent matches the number submitted later. onTimingEnd unlocks them again.
                    mInputPhoneNumber.setEnabled(false);
                    mPhoneCode.setEnabled(false);
                    NuskinHttp.post(this, Url.getSendVerifyCode(), getVerifyCodeParam(phone), mVerifyCodeCallBack);
                }
                break;
            case R.id.submit:
                String param = getChangePhoneParam();
                if (!TextUtils.isEmpty(param)) {
                    mLoadingDialog = LoadingDialog.show(this);
                    // 请求返回前不响应再次点击
                    mSubmit.setOnClickListener(null);
                    NuskinHttp.post(this, Url.changePhone(), param, mChangePhoneCallBack);
                }
                break;
            default:
                break;
        }
    }

    private String checkPhoneNumber() {
        String phone = mInputPhoneNumber.getText().toString().trim();
        // Validation depends on the current area, so the same digits can pass in one area and fail
        // in another.
        return User.checkPhoneNumber(this, getAreaId(), phone);
    }

    private String getVerifyCodeParam(String phone) {
        JSONObject json = new JSONObject();
        try {
            // The area is sent in AreaManager's string form, while the phone code is whatever text
            // the button currently shows.
            json.put("area", AreaManager.getAreaIdString(mArea));
            json.put(User.Key.PHONE, phone);
            json.put(User.Key.PHONE_CODE, mPhoneCode.getText());
            json.put("type", VERIFY_CODE_TYPE_CHANGE_PHONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 校验失败时返回null, 各项校验自己提示
     */
    private String getChangePhoneParam() {
        // The number is checked before the code, and each check shows its own message, so only the
        // first problem is reported.
        String phone = checkPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        String code = mInputVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            dialog(R.string.please_input_verifycode);
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(User.Key.PHONE, phone);
            json.put(User.Key.PHONE_CODE, mPhoneCode.getText());
            json.put(User.Key.VERIFY_CODE, code);
        } catch (JSONException e) {
            // As with the code request, a failed put is only logged, and whatever was built is
            // still returned.
            Log.e(TAG, "format json exception = " + e);
        }
        return json.toString();
    }

    /**
     * Handles the send-code response: a failure resets the button, and a success starts the
     * countdown that keeps the number locked.
     */
    private HttpCallBack mVerifyCodeCallBack = new HttpCallBack(this) {

        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // The reset comes before any branching, so the button is usable again even for token
            // errors.
            mSendVerifyCode.reset();
            // Token errors are left to HttpCallBack's own onError. Other errors show a failure
            // dialog that uses the server message when one is present.
            if (type == ERROR_TOKEN) {
                return super.onError(errorMessage, type, e);
            }
            if (TextUtils.isEmpty(errorMessage)) {
                dialog(R.string.get_verify_code_fail_title, R.string.get_verify_code_fail);
            } else {
                dialog(getString(R.string.get_verify_code_fail_title), errorMessage);
            }
            return true;
        }

        @Override
        public void onSuccess(String response) {
            // The countdown starts only after the server has accepted the request.
            mSendVerifyCode.startTiming();
            dialog(R.string.verify_code_send_success);
        }
    };

    private HttpCallBack mChangePhoneCallBack = new HttpCallBack(this) {

        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // The loading dialog is closed and submit is re-armed before any branching, so token
            // errors also free the button.
            LoadingDialog.dismiss(mLoadingDialog);
            mSubmit.setOnClickListener(ModifyPhoneActivity.this);
            if (type == ERROR_TOKEN) {
                return super.onError(errorMessage, type, e);
            }
            if (TextUtils.isEmpty(errorMessage)) {
                dialog(R.string.change_phone_fail);
            } else {
                dialog(errorMessage);
            }
            return true;
        }

        @Override
        public void onSuccess(String response) {
            LoadingDialog.dismiss(mLoadingDialog);
            mSubmit.setOnClickListener(ModifyPhoneActivity.this);
            String phone = mInputPhoneNumber.getText().toString().trim();
            NuskinApplication app = getNuskinApplication();
            // The response may or may not describe a user. parseMaker gives null when fastjson
            // cannot map it, and maker() can still give null, which leads to the fallback below.
            UserMaker maker = TextUtils.isEmpty(response) ? null : parseMaker(response);
            User user = maker == null ? null : maker.maker();
            if (user != null) {
                // The raw response is cached under key_user_cache only when it parsed into a user.
                saveString("key_user_cache", response);
            } else {
                // 服务器未返回用户信息时, 只更新本地用户的号码
                user = app.getUser_2();
                if (user != null) {
                    user.phone = phone;
                    user.phoneCode = mPhoneCode.getText().toString();
                }
            }
            if (user != null) {
                // A returned user without a token takes the token of the currently cached user
                // before it replaces that user.
                if (TextUtils.isEmpty(user.token) && app.getUser_2() != null) {
                    user.token = app.getUser_2().token;
                }
                app.setUser(user);
            }
            // 登录页记住的账号改为新号码
            saveString(User.Key.KEY_PHONE_NUMBER, phone);
            dialog(R.string.change_phone_success, true);
        }
    };

    /**
     * Swallows any parse exception and logs it at info level, returning null so that onSuccess
     * falls back to patching the cached user.
     */
    private UserMaker parseMaker(String response) {
        try {
            return JSON.parseObject(response, UserMaker.class);
        } catch (Exception e) {
            Log.i(TAG, "parseMaker: not a user, " + e);
            return null;
        }
    }
}
