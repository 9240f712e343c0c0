/*
 * Drives one screen for two password flows, picked by the int extra "activity_type": resetting a
 * forgotten password with a phone number or email plus a verify code, or changing a known password
 * by giving the old one. onCreate reads the type and a prefilled contact from the Intent, then
 * shows or hides the inputs that flow needs. A click on the code button checks the contact and
 * posts a code request answered by mVerifyCodeCallBack. A click on any other registered view
 * builds a JSON body in getParam and posts it to the reset or modify URL, answered by mCallBack.
 * Both callbacks choose their dialog texts from mType.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briroza.common.utils.EncryptUtils;
import com.briroza.common.utils.exchange.RegexValidateUtil;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.VerifyCodeButton;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetOrModifyPasswordActivity extends NuskinActivity implements View.OnClickListener {
    private TopBar mTopBar;
    public static final String TAG = ForgetOrModifyPasswordActivity.class.getSimpleName();
    private EditText mPhoneOrEmailInput;
    private EditText mVerifyCodeInput;
    private EditText mOldNumberInput;
    private EditText mInputPassword;
    private EditText mInputPasswordAgain;
    private VerifyCodeButton mSendVerifyNumber;
    /**
     * Values for the "activity_type" extra; a missing extra is treated as the forget flow.
     */
    public final static int TYPE_FORGET_PASSWORD = 10;
    public final static int TYPE_MODIFY_PASSWORD = 11;
    private Button mAreaCode;
    private View mPhoneNumberContent;
    private View mVerifyCodeContent;
    private int mType;
    private View mForgetLine;
    private String mAreaCodeString;
    private String mAreaIdString;
    /**
     * Intent extra keys read in onCreate; the area id is later parsed as an int for phone checks
     * and sent as-is in code requests.
     */
    public final static String KEY_AREA_NUMBER = "key_area_number";
    private String mPhoneNumber;
    public final static String KEY_AREA_ID = "key_area_id";
    public final static String KEY_PHONE_NUMBER = "key_phone_number";

    /**
     * Handles both submit requests; the dialog title follows mType, and an empty server message is
     * replaced by a flow-specific text, so the user always gets a readable reason for the two
     * known types.
     */
    private HttpCallBack mCallBack = new HttpCallBack(this) {
        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            String title = null;
            String message = errorMessage;
            switch (mType) {
                case TYPE_FORGET_PASSWORD:
                    title = getString(R.string.reset_password_fail_title);
                    if (TextUtils.isEmpty(errorMessage)) {
                        message = getString(R.string.reset_password_fail_message);
                    }
                    break;
                case TYPE_MODIFY_PASSWORD:
                    title = getString(R.string.modify_password_fail_title);
                    if (TextUtils.isEmpty(errorMessage)) {
                        message = getString(R.string.modify_password_fail_message);
                    }
                    break;
                default:
                    break;
            }
            dialog(title, message);
            return true;
        }

        @Override
        public void onSuccess(String response) {
            switch (mType) {
                case TYPE_FORGET_PASSWORD:
                    dialog(R.string.password_already_reset, true);
                    break;
                case TYPE_MODIFY_PASSWORD:
                    dialog(R.string.password_already_modify, true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles only verify-code requests; on failure the button is reset so another code can be
     * asked for, and on success its countdown starts.
     */
    private HttpCallBack mVerifyCodeCallBack = new HttpCallBack(this) {
        @Override
        public boolean onError(String errorMessage, int type, Exception e) {
            // Undo the showLoading started in onClick before the failure dialog is shown.
            mSendVerifyNumber.reset();
            if (TextUtils.isEmpty(errorMessage)) {
                dialog(R.string.get_verify_code_fail_title, R.string.get_verify_code_fail);
            } else {
                String title = getString(R.string.get_verify_code_fail_title);
                dialog(title, errorMessage);
            }
            return true;
        }

        @Override
        public void onSuccess(String response) {
            // While the countdown runs the contact field stays disabled; mTimingListener turns it
            // back on when the countdown ends.
            mSendVerifyNumber.startTiming();
            dialog(R.string.verify_code_send_success);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_modify_password);
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getIntExtra("activity_type", TYPE_FORGET_PASSWORD);
            mAreaCodeString = intent.getStringExtra(KEY_AREA_NUMBER);
            mAreaIdString = intent.getStringExtra(KEY_AREA_ID);
            mPhoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER);
        }
        // When there is no Intent, mType stays 0 and hits the default branch, which only logs and
        // leaves the inflated layout untouched.
        switch (mType) {
            case TYPE_FORGET_PASSWORD:
                mTopBar.setText(R.string.forgot_password);
                mForgetLine.setVisibility(View.VISIBLE);
                // Prefill the contact from KEY_PHONE_NUMBER; a missing extra leaves the field
                // empty.
                mPhoneOrEmailInput.setText(mPhoneNumber);
                mPhoneOrEmailInput.setVisibility(View.VISIBLE);
                mVerifyCodeContent.setVisibility(View.VISIBLE);
                mOldNumberInput.setVisibility(View.GONE);
                mInputPasswordAgain.setHint(R.string.hint_ensure_new_password);
                break;
            case TYPE_MODIFY_PASSWORD:
                mTopBar.setText(R.string.modify_password);
                mForgetLine.setVisibility(View.GONE);
                mPhoneOrEmailInput.setVisibility(View.GONE);
                mVerifyCodeContent.setVisibility(View.GONE);
                mOldNumberInput.setVisibility(View.VISIBLE);
                mInputPasswordAgain.setHint(R.string.hint_ensure_new_password);
                break;
            default:
                Log.i(TAG, "type is error");
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        mForgetLine = findViewById(R.id.forgot_line);
        mAreaCode = (Button) findViewById(R.id.area_id);
        mPhoneOrEmailInput = (EditText) findViewById(R.id.phone_or_email);
        mVerifyCodeContent = findViewById(R.id.verify_code_content);
        mVerifyCodeInput = (EditText) findViewById(R.id.input_verify_code);
        mOldNumberInput = (EditText) findViewById(R.id.old_password);
        mInputPassword = (EditText) findViewById(R.id.password);
        // Password input types draw in monospace by default; resetting the typeface keeps these
        // fields and their hints in the normal font.
        mInputPassword.setTypeface(Typeface.DEFAULT);
        mInputPasswordAgain = (EditText) findViewById(R.id.ensure_password);
        mInputPasswordAgain.setTypeface(Typeface.DEFAULT);
        mSendVerifyNumber = (VerifyCodeButton) findViewById(R.id.get_verify_code);
        mSendVerifyNumber.setOnTimingListener(mTimingListener);
        // The code button and submit share onClick, which treats every id other than
        // get_verify_code as a submit.
        mSendVerifyNumber.setOnClickListener(this);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.get_verify_code) {
            String phonenumber = isValidContact();
            if (!TextUtils.isEmpty(phonenumber)) {
                mSendVerifyNumber.showLoading();
                // Lock the contact so the code is tied to the number shown; it is unlocked only by
                // onTimingEnd.
                mPhoneOrEmailInput.setEnabled(false);
                String verifyParam = getVerifyCodeParam(phonenumber);
                NuskinHttp.post(this, Url.getSendVerifyCode(), verifyParam, mVerifyCodeCallBack);
            }
        } else {
            // getParam returns null after showing its own message when a field is invalid, so the
            // empty check here just skips the post.
            String param = getParam();
            switch (mType) {
                case TYPE_FORGET_PASSWORD:
                    if (!TextUtils.isEmpty(param)) {
                        NuskinHttp.post(this, Url.getForgetPasswordUrl(), param, mCallBack);
                    }
                    break;
                case TYPE_MODIFY_PASSWORD:
                    if (!TextUtils.isEmpty(param)) {
                        NuskinHttp.post(this, Url.getModifyPasswordUrl(), param, mCallBack);
                    }
                    break;
                default:
                    Log.i(TAG, "type is error");
                    break;
            }
        }
    }

    /**
     * Builds the body for the current flow, stopping at the first bad field with null. Forget
     * gives {phone, code, password: md5 of new}; modify gives {password: md5 of old, newpassword:
     * md5 of new}. Any other type yields "{}", and a JSONException returns whatever was put so
     * far.
     */
    private String getParam() {
        JSONObject json = new JSONObject();
        try {
            switch (mType) {
                case TYPE_FORGET_PASSWORD:
                    // isValidContact has already shown the dialog when it returns null.
                    String phone = isValidContact();
                    if (!TextUtils.isEmpty(phone)) {
                        json.put("phone", phone);
                        String verifycode = mVerifyCodeInput.getText().toString().trim();
                        if (TextUtils.isEmpty(verifycode)) {
                            dialog(R.string.please_input_verifycode);
                            return null;
                        }
                        json.put("code", verifycode);
                        String password = mInputPassword.getText().toString().trim();
                        String passwordEnsure = mInputPasswordAgain.getText().toString().trim();
                        // When User.ensurePassword rejects the pair, the body is dropped without
                        // any dialog from this method.
                        if (User.ensurePassword(this, password, passwordEnsure)) {
                            // Only the EncryptUtils.md5 result of the trimmed password goes into
                            // the body, not the typed text.
                            json.put("password", EncryptUtils.md5(password));
                        } else {
                            return null;
                        }

                    } else {
                        return null;
                    }
                    break;

                case TYPE_MODIFY_PASSWORD:
                    // Both old and new values are trimmed, so the equality check below works on
                    // trimmed text: old " abc" and new "abc " count as equal and are rejected.
                    String oldpassword = mOldNumberInput.getText().toString().trim();
                    if (TextUtils.isEmpty(oldpassword)) {
                        dialog(R.string.hint_input_old_password);
                        return null;
                    } else {
                        // In this flow the "password" key carries the old password and
                        // "newpassword" the new one.
                        json.put("password", EncryptUtils.md5(oldpassword));
                    }

                    String password = mInputPassword.getText().toString().trim();
                    String passwordEnsure = mInputPasswordAgain.getText().toString().trim();
                    if (User.ensureNewPassword(this, password, passwordEnsure)) {
                        // Compared as plain text, before hashing.
                        if (TextUtils.equals(oldpassword, password)) {
                            dialog(R.string.old_password_eq_new_password);
                            return null;
                        }
                        json.put("newpassword", EncryptUtils.md5(password));
                    } else {
                        return null;
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns the trimmed contact when it passes as a phone number or as an email, else shows a
     * dialog and returns null; onClick and getParam both rely on that null to stop.
     */
    public String isValidContact() {
        String phonenumber = mPhoneOrEmailInput.getText().toString().trim();
        // The input is rejected only when both checks fail, so a valid email passes even though
        // the phone check fails for it.
        if (TextUtils.isEmpty(checkPhoneNumber(phonenumber)) && !RegexValidateUtil.checkEmail(phonenumber)) {
            dialog(R.string.please_input_valid_phonenumber_or_email);
            phonenumber = null;
        }

        return phonenumber;
    }

    /**
     * The area id from the Intent is parsed on each call and passed with the number to
     * User.checkPhoneNumber, whose non-empty result counts as valid.
     */
    private String checkPhoneNumber(String phonenumber) {
        int area = Integer.valueOf(mAreaIdString);
        return User.checkPhoneNumber(this, area, phonenumber, false);
    }

    /**
     * Body for the verify-code request; area "1" and phone "12345678" give
     * {"area":"1","phone":"12345678","type":2}, with area kept as the Intent string.
     */
    private String getVerifyCodeParam(String phonenumber) {
        JSONObject json = new JSONObject();
        try {
            json.put("area", mAreaIdString);
            json.put("phone", phonenumber);
            json.put("type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * onTiming does nothing; only the end of the countdown matters here, when the contact field
     * locked in onClick becomes editable again.
     */
    public VerifyCodeButton.OnTimingListener mTimingListener = new VerifyCodeButton.OnTimingListener() {
        @Override
        public void onTiming(int time) {

        }

        @Override
        public void onTimingEnd() {
            mPhoneOrEmailInput.setEnabled(true);
        }
    };
}
