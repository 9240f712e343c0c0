/*
 * Edits the signed-in user's profile and saves it to the server. onCreate fills the form from the
 * application's user, and keeps the birthday and TR90 start as millisecond tags beside their
 * formatted text. The date rows open a picker that rejects future dates, and leaving the referrer
 * phone field looks up the referrer's name. Saving runs getParam to validate and build a JSON
 * body. If a new header image was picked, UploadHeaderTask uploads it first and adds its URL, and
 * then the body is posted; mSaving and mLoadingDialog span this whole chain. On success the app's
 * user is replaced, and the screen opens the main screen or closes, depending on mType.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.exchange.RegexValidateUtil;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.Home;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.model.UserMaker;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.PersonInfoItem;
import com.briroza.nuskin.ui.widget.TipGender;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.SelectPhotoUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.upload.UploadHeader;
import com.bumptech.glide.Glide;

/**
 * 个人资料: 显示并修改当前用户的头像、名字、性别、生日、身高、体重与体脂率(初始/目标)、TR90开始日期、
 * 邮箱和推荐人, 通过 /private/user/up 保存, 并更新应用中的用户.
 * activity_type: 2 注册后进入(保存或返回都进入首页), 1 首页提示重新设置目标时进入, 其他为我的页面进入.
 */
public class PersonInfoActivity extends NuskinActivity implements View.OnClickListener {
    private static final String TAG = "PersonInfoActivity";

    public static final int TYPE_RESET_TARGET = 1;
    public static final int TYPE_AFTER_REGISTER = 2;
    /** 头像边长 */
    private static final int HEADER_SIZE = 300;

    /**
     * Read from activity_type; a missing extra gives 0, which takes the path of neither special
     * type.
     */
    private int mType;
    private ImageView mHeader;
    private PersonInfoItem mName;
    private TipGender mGender;
    private PersonInfoItem mBirthday;
    private PersonInfoItem mTall;
    private PersonInfoItem mInitWeight;
    private PersonInfoItem mTargetWeight;
    private PersonInfoItem mInitFatRatio;
    private PersonInfoItem mTargetFatRatio;
    private PersonInfoItem mTR90Start;
    private PersonInfoItem mEmail;
    private PersonInfoItem mFollowerPhone;
    private PersonInfoItem mFollower;
    private TopBar mTopBar;

    private SelectPhotoUtils mSelectPhotoUtils;
    /** 新选的头像的本地路径, 保存时先上传 */
    private String mHeaderPath;
    private UploadHeaderTask mHeaderTask;
    private LoadingDialog mLoadingDialog;
    /**
     * Set when a valid save starts, and cleared at each end of the chain: a failed upload, a save
     * error or a save success.
     */
    private boolean mSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        mType = getIntent().getIntExtra("activity_type", 0);

        mSelectPhotoUtils = new SelectPhotoUtils(this);
        mSelectPhotoUtils.setCallBack(new SelectPhotoUtils.CallBack() {
            @Override
            public void onResult(Uri uri) {
                // Only the local path is kept and the preview is shown at once; the upload itself
                // waits until the user saves.
                mHeaderPath = uri.getPath();
                Glide.with(PersonInfoActivity.this).load(uri).into(mHeader);
            }
        });

        User user = getNuskinApplication().getUser_2();
        if (user != null) {
            bindUser(user);
        } else {
            Log.i(TAG, "onCreate: user is null");
        }
        if (mType == TYPE_RESET_TARGET) {
            // 首页提示重新设置目标或TR90开始日期, 直接定位到目标体重
            mTargetWeight.getFocus();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        findViewById(R.id.header_layout).setOnClickListener(this);
        mHeader = (ImageView) findViewById(R.id.header);
        mName = (PersonInfoItem) findViewById(R.id.name);
        mGender = (TipGender) findViewById(R.id.gender);
        mBirthday = (PersonInfoItem) findViewById(R.id.birthday);
        mBirthday.setInputListener(this);
        mTall = (PersonInfoItem) findViewById(R.id.tall);
        mInitWeight = (PersonInfoItem) findViewById(R.id.init_weight);
        mTargetWeight = (PersonInfoItem) findViewById(R.id.target_weight);
        mInitFatRatio = (PersonInfoItem) findViewById(R.id.init_fat_ratio);
        mTargetFatRatio = (PersonInfoItem) findViewById(R.id.target_fat_ratio);
        mTR90Start = (PersonInfoItem) findViewById(R.id.tr90_start);
        mTR90Start.setInputListener(this);
        mEmail = (PersonInfoItem) findViewById(R.id.email);
        mFollowerPhone = (PersonInfoItem) findViewById(R.id.follower_phone);
        // The lookup runs each time the phone field loses focus, so the referrer name follows the
        // typed number.
        mFollowerPhone.setFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getFollower();
                }
            }
        });
        mFollower = (PersonInfoItem) findViewById(R.id.follower);
    }

    private void bindUser(User user) {
        GlideUtils.loadHeader(this, user.headPic, mHeader);
        mName.setInputText(user.username);
        mGender.setGender(user.getSex());
        // 标签保存毫秒值, 保存时读回
        mBirthday.setTag(user.getBirthDay());
        mBirthday.setInputText(user.getFormatBirthDay(this));
        mTall.setInputText(user.getTallString());
        mInitWeight.setInputText(user.getInitWeigthString());
        mTargetWeight.setInputText(user.getTargetWeightString());
        mInitFatRatio.setInputText(user.getInitFatRatioString());
        mTargetFatRatio.setInputText(user.getTargetFatRatioString());
        // Like the birthday, the TR90 start keeps its millisecond value in the tag, which
        // selectDate and getParam read back.
        mTR90Start.setTag(user.getTR90StartTime());
        mTR90Start.setInputText(user.getFormatTR90StartTime(this));
        mEmail.setInputText(user.email);
        mFollowerPhone.setInputText(user.followerPhone);
        mFollower.setInputText(user.follower);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_layout) {
            // Opens the photo picker with HEADER_SIZE and the arguments 1, 1. The picked image
            // reaches the callback set in onCreate once onActivityResult forwards the result.
            mSelectPhotoUtils.select(HEADER_SIZE, 1, 1);
        } else if (isInputOf(v, mBirthday)) {
            selectDate(mBirthday);
        } else if (isInputOf(v, mTR90Start)) {
            selectDate(mTR90Start);
        }
    }

    /**
     * 日期项的点击监听设在它的输入框上
     */
    private boolean isInputOf(View v, PersonInfoItem item) {
        // Matches the item itself or its direct child, so a click on either opens the date picker.
        return v == item || v.getParent() == item;
    }

    private void selectDate(final PersonInfoItem item) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(this);
        // A tag that is not a Long counts as 0, and a time of 0 or less opens the picker at the
        // current time.
        long time = item.getTag() instanceof Long ? (Long) item.getTag() : 0;
        dialog.setDate(time > 0 ? time : System.currentTimeMillis());
        dialog.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
            @Override
            public void onSelected(String data, long time) {
                // A future date only shows a message; the tag and the text keep their old values.
                if (time > System.currentTimeMillis()) {
                    dialog(R.string.please_not_record_future_data);
                    return;
                }
                item.setTag(time);
                item.setInputText(TimeUtil.format(time, getString(R.string.date_format)));
            }
        });
        dialog.show();
    }

    /**
     * 按推荐人手机号查询推荐人名字
     */
    private void getFollower() {
        String phone = mFollowerPhone.getInputText();
        // An empty phone clears the referrer name and sends no request.
        if (TextUtils.isEmpty(phone)) {
            mFollower.setInputText("");
            return;
        }
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        NuskinHttp.post(this, Url.getGetFollower(), json.toJSONString(), new HttpCallBack(this) {
            @Override
            public void onSuccess(String response) {
                // Only a non-empty response is parsed; the name is read from its FOLLOW_NAME
                // field.
                JSONObject result = TextUtils.isEmpty(response) ? null : JSON.parseObject(response);
                if (result != null) {
                    mFollower.setInputText(result.getString(User.Key.FOLLOW_NAME));
                }
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        // A second tap while a save is in flight is ignored.
        if (mSaving) {
            return;
        }
        JSONObject param = getParam();
        // getParam has already shown its own message, so the save just stops here and mSaving
        // stays false.
        if (param == null) {
            return;
        }
        // 请求结束前不响应再次保存
        mSaving = true;
        mLoadingDialog = LoadingDialog.show(this);
        if (TextUtils.isEmpty(mHeaderPath)) {
            saveUserInfo(param);
        } else {
            // A task left from an earlier save is cancelled before a new upload starts.
            if (mHeaderTask != null) {
                mHeaderTask.cancel(true);
            }
            mHeaderTask = new UploadHeaderTask(this, param);
            mHeaderTask.execute(mHeaderPath);
        }
    }

    @Override
    public void onBackPressed() {
        // After registration, back goes to the main screen as a successful save would, not to the
        // previous screen.
        if (mType == TYPE_AFTER_REGISTER) {
            goToMain();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 校验输入, 不合格时提示并返回null
     */
    private JSONObject getParam() {
        JSONObject json = new JSONObject();
        String name = mName.getInputText();
        // User.checkUsername decides whether the name is valid; returning null here stops the
        // save.
        if (!User.checkUsername(this, name)) {
            return null;
        }
        json.put(User.Key.USER_NAME, name);
        json.put(User.Key.SEX, String.valueOf(mGender.getSelectedGender()));
        // The birthday is sent as its millisecond tag value, turned into a string.
        json.put(User.Key.BIRTH_DAY, String.valueOf(mBirthday.getTag()));

        String tall = mTall.getInputText();
        if (!checkRange(tall, R.integer.tall_min, R.integer.tall_max, R.string.tall_range_error)) {
            return null;
        }
        json.put(User.Key.TALL, tall);

        // keys and items are parallel arrays. Indexes 0 and 1 are weights checked against the
        // weight range, and 2 and 3 are fat ratios checked against the fat-ratio range, so
        // reordering one array means reordering the other.
        String[] keys = {User.Key.INIT_WEIGHT, User.Key.TARGET_WEIGHT, User.Key.INIT_FAT_RATE, User.Key.TARGET_FAT_RATE};
        PersonInfoItem[] items = {mInitWeight, mTargetWeight, mInitFatRatio, mTargetFatRatio};
        for (int i = 0; i < items.length; i++) {
            String value = items[i].getInputText();
            boolean weight = i < 2;
            boolean ok = weight
                    ? checkRange(value, R.integer.weight_min, R.integer.weight_max, R.string.weight_range_error)
                    : checkRange(value, R.integer.fat_ratio_min, R.integer.fat_ratio_max, R.string.fat_rate_range_error);
            if (!ok) {
                return null;
            }
            json.put(keys[i], value);
        }

        Object tr90 = mTR90Start.getTag();
        // The TR90 start is sent only when its tag is a positive Long; otherwise the key is left
        // out.
        if (tr90 instanceof Long && (Long) tr90 > 0) {
            json.put(User.Key.TR90_START_TIME, tr90);
        }

        String email = mEmail.getInputText();
        // An empty email is allowed and sent as empty; a non-empty one must pass checkEmail.
        if (!TextUtils.isEmpty(email) && !RegexValidateUtil.checkEmail(email)) {
            dialog(R.string.please_valid_email);
            return null;
        }
        json.put(User.Key.EMAIL, email);
        json.put(User.Key.FOLLOW_PHONE_NUMBER, mFollowerPhone.getInputText());
        json.put(User.Key.FOLLOW_NAME, mFollower.getInputText());
        return json;
    }

    /**
     * 值须填写且在 min < value <= max 之内(与手动录入健康数据的范围一致)
     */
    private boolean checkRange(String value, int minRes, int maxRes, int errorRes) {
        int min = getResources().getInteger(minRes);
        int max = getResources().getInteger(maxRes);
        float number;
        try {
            number = Float.parseFloat(value);
        } catch (Exception e) {
            number = Float.NaN;
        }
        // Example with min 100 and max 250: "100" fails because the lower bound is excluded, "250"
        // passes, and "abc" or null fails to parse, becomes NaN and fails. The message is
        // formatted with min and max.
        if (TextUtils.isEmpty(value) || Float.isNaN(number) || number <= min || number > max) {
            dialog(getString(errorRes, min, max));
            return false;
        }
        return true;
    }

    /**
     * Both the error and the success path dismiss the loading dialog and clear mSaving, which ends
     * the save chain started in onRightClick.
     */
    private void saveUserInfo(final JSONObject param) {
        NuskinHttp.post(this, Url.getUpdateUserinfo(), param.toJSONString(), new HttpCallBack(this) {
            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                LoadingDialog.dismiss(mLoadingDialog);
                mSaving = false;
                // Token errors and errors with no message go to the base handling, and if it
                // returns false a generic save-failed dialog is shown. Other errors show the
                // server's message directly. true is returned in every case.
                if (type == ERROR_TOKEN || TextUtils.isEmpty(errorMessage)) {
                    if (!super.onError(errorMessage, type, e)) {
                        dialog(R.string.save_person_info_fail);
                    }
                } else {
                    dialog(errorMessage);
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(mLoadingDialog);
                mSaving = false;
                // The new header is now saved, so its path is dropped and a further save would not
                // upload it again.
                mHeaderPath = null;
                updateUser(response, param);
                // A stored NEED_REFRESH flag is set to true after every successful save.
                saveBoolean(Home.Key.NEED_REFRESH, true);
                if (mType == TYPE_AFTER_REGISTER) {
                    goToMain();
                } else {
                    toast(R.string.save_person_info_success);
                    finish();
                }
            }
        });
    }

    /**
     * 服务器返回了用户时以它为准(并缓存), 否则把提交的值写入当前用户
     */
    private void updateUser(String response, JSONObject param) {
        NuskinApplication app = getNuskinApplication();
        User old = app.getUser_2();
        User user = null;
        try {
            UserMaker maker = TextUtils.isEmpty(response) ? null : JSON.parseObject(response, UserMaker.class);
            user = maker == null ? null : maker.maker();
            if (user != null) {
                // If the returned user has no token, the previous user's token is carried over.
                if (old != null && TextUtils.isEmpty(user.token)) {
                    user.token = old.token;
                }
                // The raw response is cached under key_user_cache only when it parsed into a user.
                saveString("key_user_cache", response);
            }
        } catch (Exception e) {
            Log.i(TAG, "updateUser: response is not a user, " + e);
        }
        // Fallback: the old user is turned into JSON, the submitted values overwrite matching
        // keys, and the result is turned back into a User. For example, an old weight of 60 with a
        // submitted "58" gives 58. With neither a parsed user nor an old one, null is passed to
        // setUser.
        if (user == null && old != null) {
            JSONObject merged = (JSONObject) JSON.toJSON(old);
            merged.putAll(param);
            user = JSON.toJavaObject(merged, User.class);
        }
        app.setUser(user);
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task leaves only MainActivity on the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets SelectPhotoUtils finish the pick and call the callback set in
        // onCreate.
        mSelectPhotoUtils.onActivityResult(requestCode, resultCode, data);
    }

    private class UploadHeaderTask extends UploadHeader {
        private final JSONObject mParam;

        UploadHeaderTask(Context context, JSONObject param) {
            super(context);
            mParam = param;
        }

        @Override
        protected void onPostExecute(String url) {
            // An empty URL means the upload failed, so the chain ends with a message. Otherwise
            // the URL is added to the same param and the save continues with it.
            super.onPostExecute(url);
            if (TextUtils.isEmpty(url)) {
                LoadingDialog.dismiss(mLoadingDialog);
                mSaving = false;
                dialog(R.string.upload_header_fail);
            } else {
                mParam.put(User.Key.HEADER_IMAGE, url);
                saveUserInfo(mParam);
            }
        }
    }
}
