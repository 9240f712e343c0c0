/*
 * Lets the user enter or edit one meal's food record for a chosen day: four intake amounts, each
 * with a cooking type, a yes/no choice, an optional photo, a date and a time. Setting up the views
 * starts two requests, one for the cooking-type map and one for the saved record of the current
 * day and meal, and whichever returns binds the form, falling back to defaults when the record
 * load fails. Switching meal in the bottom bar or picking a new day reloads the record. Saving
 * runs from the top bar's right button: an optional photo upload first, then the record post,
 * whose reply feeds an advice dialog. View tags carry the raw values (day and time millis, intake
 * indexes, local photo path) that are read back when the request body is built.
 */
package com.briroza.nuskin.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.Utils;
import com.briroza.common.widget.BottomBar;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.FoodRecord;
import com.briroza.nuskin.model.FoodRecordTip;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.dialog.FoodRecordAdviceDialog;
import com.briroza.nuskin.ui.widget.dialog.FoodRecordTipDialog;
import com.briroza.nuskin.ui.widget.pickview.DateTimePickerDialog;
import com.briroza.nuskin.util.HelpUtils;
import com.briroza.nuskin.util.SelectPhotoUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.briroza.nuskin.util.upload.UploadHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InputFoodRecordActivity extends NuskinActivity implements View.OnClickListener {

    private static final String TAG = "InputFoodRecordActivity";
    /**
     * Choices for every intake list; entry i equals i times 0.5 for i from 0 to 6, so the chosen
     * index doubles as the stored amount in half portions, e.g. index 3 is "1.5".
     */
    public static final String[] FOOD_INTAKE = new String[]{"0", "0.5", "1", "1.5", "2", "2.5", "3", "3+"};
    /**
     * Unit selectors passed to showParamsDialog: UNIT1 and UNIT2 append the two unit strings,
     * UNIT_NULL appends nothing and is used for the cooking-type lists.
     */
    public final String UNIT1 = "1";
    public final String UNIT2 = "2";
    public final String UNIT_NULL = "3";
    private TopBar mTopBar;
    private TextView mSelectDate, mSelectTime;
    private TextView mRiceIntake, mRiceType;
    private TextView mFruitIntake, mFruitType;
    private TextView mNonMeatIntake, mNonMeatType;
    private TextView mMeatIntake, mMeatType;
    /**
     * Cooking-type labels in key order, filled when the type map arrives; stays null until then.
     */
    private String[] mShowTypes = null;
    /**
     * Cooking-type key to label, as sent by the server; labels are turned back into keys when
     * saving.
     */
    private Map<String, String> mCookType;
    private ArrayList<String> mCookTypeList;
    private RadioGroup mSignGroup;
    private LinearLayout llUpLoadPhoto, llPic;
    private ImageView ivPic;
    private SelectPhotoUtils mSelectPhotoUtils;
    private UploadHeaderTask mHeaderTask;
    private LoadingDialog mLoadingDialog;
    /**
     * Remote image of the record, from the loaded record or from a finished upload; empty when
     * there is none. The local path of a newly picked photo is kept separately in the tag_1 tag of
     * ivPic.
     */
    private String mImageUrl = "";
    /**
     * Meal chosen in the bottom bar: 1 breakfast, 2 lunch, 3 dinner; sent as timeType on both load
     * and save.
     */
    private int mMealType = 1;
    /**
     * Record last loaded for the current day and meal; null when the load failed or has not
     * finished.
     */
    private FoodRecord mFoodRecord;
    /**
     * Reply of a successful save, read by showSuccess.
     */
    private FoodRecordTip mFoodRecordTip = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_record);

        mCookType = new HashMap<>();
        mCookTypeList = new ArrayList<>();

        // Picked photos are delivered to mSelectPhotoCallBack through onActivityResult below.
        mSelectPhotoUtils = new SelectPhotoUtils(this);
        mSelectPhotoUtils.setCallBack(mSelectPhotoCallBack);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);

        mSelectDate = (TextView) this.findViewById(R.id.select_date);
        // The date view's tag holds the day in millis and the time view's tag the time in millis;
        // both are cast to long when loading and saving, so they must be set before any request is
        // made.
        mSelectDate.setText(TimeUtil.format(TimeUtil.getCurrentDate(), getString(R.string.date_format)));
        mSelectDate.setTag(TimeUtil.getCurrentDate());
        mSelectDate.setOnClickListener(this);
        mSelectTime = (TextView) this.findViewById(R.id.select_time);
        mSelectTime.setText(TimeUtil.format(System.currentTimeMillis(), getString(R.string.time_format)));
        mSelectTime.setTag(System.currentTimeMillis());
        mSelectTime.setOnClickListener(this);

        mRiceIntake = (TextView) this.findViewById(R.id.tv_rice);
        mRiceIntake.setOnClickListener(this);
        // Intake tags start at index 0 ("0"); the cooking-type views open their lists only while
        // the matching intake tag is nonzero.
        mRiceIntake.setTag(0);
        mFruitIntake = (TextView) this.findViewById(R.id.tv_fruit);
        mFruitIntake.setOnClickListener(this);
        mFruitIntake.setTag(0);
        mNonMeatIntake = (TextView) this.findViewById(R.id.tv_egg);
        mNonMeatIntake.setOnClickListener(this);
        mNonMeatIntake.setTag(0);
        mMeatIntake = (TextView) this.findViewById(R.id.tv_meat);
        mMeatIntake.setOnClickListener(this);
        mMeatIntake.setTag(0);

        mRiceType = (TextView) this.findViewById(R.id.tv_rice_type);
        mRiceType.setOnClickListener(this);
        mFruitType = (TextView) this.findViewById(R.id.tv_fruit_type);
        mFruitType.setOnClickListener(this);
        mNonMeatType = (TextView) this.findViewById(R.id.tv_egg_type);
        mNonMeatType.setOnClickListener(this);
        mMeatType = (TextView) this.findViewById(R.id.tv_meat_type);
        mMeatType.setOnClickListener(this);

        View iv1 = this.findViewById(R.id.iv_rice_tip);
        iv1.setOnClickListener(this);
        View iv2 = this.findViewById(R.id.iv_fruit_tip);
        iv2.setOnClickListener(this);
        View iv3 = this.findViewById(R.id.iv_egg_tip);
        iv3.setOnClickListener(this);
        View iv4 = this.findViewById(R.id.iv_meat_tip);
        iv4.setOnClickListener(this);

        mSignGroup = (RadioGroup) findViewById(R.id.sign);
        llUpLoadPhoto = (LinearLayout) findViewById(R.id.ll_upload_photo);
        llUpLoadPhoto.setOnClickListener(this);
        llPic = (LinearLayout) findViewById(R.id.ll_pic);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        ivPic.setOnClickListener(this);

        View deletePicture = findViewById(R.id.iv_pic_del);
        deletePicture.setOnClickListener(this);

        BottomBar bottomBar = (BottomBar) findViewById(R.id.bottom_bar);
        bottomBar.setOnSelectedChangedListener(mSelectedChangedListener);
        // Both requests are started together and may finish in either order.
        getCookType();
        getHistoryRecord();
    }

    /**
     * Loads the saved record for the day in the date tag and the current meal, binding it on
     * success and resetting the form to defaults on failure. Called at start, after a meal switch
     * and after a new day is picked.
     */
    private void getHistoryRecord() {

        JSONObject json = new JSONObject();
        try {
            json.put("createDate", (long) mSelectDate.getTag());
            json.put("timeType", mMealType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A loading dialog is opened only if none is already showing, so repeated reloads share
        // one dialog.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing())
            mLoadingDialog = LoadingDialog.show(this);
        NuskinHttp.post(this, Url.uploadFood(), json.toString(), new HttpCallBack(this) {
            @Override
            public void onSuccess(String response) {
                mFoodRecord = JSON.parseObject(response, FoodRecord.class);
                bindData2Views();
                LoadingDialog.dismiss(mLoadingDialog);
            }

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                super.onError(errorMessage, type, e);
                LoadingDialog.dismiss(mLoadingDialog);
                // Clearing the record means a cooking-type reply arriving later binds defaults
                // instead of a record from an earlier day or meal.
                mFoodRecord = null;
                bindDefaultData();
                return true;
            }
        });
    }

    /**
     * Fetches the cooking-type map, sorts it by key with HelpUtils and copies its labels into
     * mShowTypes in that order, so the first label becomes the default shown by bindDefaultData.
     */
    private void getCookType() {
        NuskinHttp.post(this, Url.getFoodCookType(), "", new HttpCallBack(this) {
            @Override
            public void onSuccess(String response) {
                mCookType = JSON.parseObject(response, new TypeReference<Map<String, String>>() {
                });
                mCookType = HelpUtils.sortMapByKey(mCookType);
                Set set = mCookType.entrySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry mapentry = (Map.Entry) it.next();
                    mCookTypeList.add(mapentry.getValue().toString());
                }
                // mShowTypes is replaced only when at least one label arrived.
                if (mCookTypeList != null && mCookTypeList.size() > 0)
                    mShowTypes = mCookTypeList.toArray(new String[mCookTypeList.size()]);
                // The loaded record or the defaults are bound again here because the cooking-type
                // labels can only be filled once the types have arrived.
                if (mFoodRecord != null)
                    bindData2Views();
                else
                    bindDefaultData();
            }
        });
    }

    /**
     * Posts the record built by getFoodRecordParam. On failure the top bar listener removed in
     * onRightClick is restored so the user can try again; on success the reply is shown as advice
     * and the cached user is marked as having eaten the current meal type.
     */
    private void saveRecord() {
        String param = getFoodRecordParam();
        if (TextUtils.isEmpty(param)) {
            LoadingDialog.dismiss(mLoadingDialog);
            return;
        }
        NuskinHttp.post(this, Url.updateFood(), param, new HttpCallBack(this) {

            @Override
            public boolean onError(String errorMessage, int type, Exception e) {
                super.onError(errorMessage, type, e);
                // Restoring the listener re-enables the right button that onRightClick turned off.
                mTopBar.setOnTopBarListener(InputFoodRecordActivity.this);
                LoadingDialog.dismiss(mLoadingDialog);
                return true;
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(mLoadingDialog);
                mFoodRecordTip = JSON.parseObject(response, FoodRecordTip.class);
                showSuccess();
                NuskinApplication app = getNuskinApplication();
                // Only a non-null user is updated; setAlreadyEat gets the meal number 1 to 3 and
                // the user is stored back on the application.
                User user = app.getUser_2();
                if (user != null) {
                    user.setAlreadyEat(mMealType);
                    app.setUser(user);
                }
            }
        });
    }

    private BottomBar.OnSelectedChangedListener mSelectedChangedListener = new BottomBar.OnSelectedChangedListener() {
        @Override
        public void onSelectedChanged(ViewGroup group, @IdRes int selectId, int index) {
            // Each meal button sets mMealType and reloads, so the form shows the record of the
            // selected meal; other ids are ignored.
            switch (selectId) {
                case R.id.tv_breakfast:
                    mMealType = 1;
                    getHistoryRecord();
                    break;
                case R.id.tv_launch:
                    mMealType = 2;
                    getHistoryRecord();
                    break;
                case R.id.tv_dinner:
                    mMealType = 3;
                    getHistoryRecord();
                    break;
            }
        }
    };

    /**
     * First step of saving. If no local photo was picked since the last bind, the record is posted
     * at once; otherwise the photo at that path is uploaded and the post waits for onPostExecute.
     * The loading dialog opened here is closed by whichever step ends the chain.
     */
    private void uploadPic() {
        mLoadingDialog = LoadingDialog.show(this);
        String picUrl = (String) (ivPic.getTag(R.id.tag_1));
        if (TextUtils.isEmpty(picUrl)) {
            saveRecord();
        } else {
            mHeaderTask = getUploadHeaderTask();
            mHeaderTask.execute(picUrl);
        }
    }

    /**
     * Cancels any earlier upload still running before creating a new one, so mHeaderTask holds at
     * most one task.
     */
    private UploadHeaderTask getUploadHeaderTask() {
        if (mHeaderTask != null) {
            mHeaderTask.cancel(true);
            mHeaderTask = null;
        }
        mHeaderTask = new UploadHeaderTask(this);
        return mHeaderTask;
    }

    /**
     * Resets all intakes to index 0 with the default label and units, clears both image values and
     * shows the upload button; the cooking-type labels are set to the first type only once the
     * types have arrived.
     */
    private void bindDefaultData() {
        mImageUrl = "";
        ivPic.setTag(R.id.tag_1, "");
        mRiceIntake.setTag(0);
        mFruitIntake.setTag(0);
        mNonMeatIntake.setTag(0);
        mMeatIntake.setTag(0);
        llUpLoadPhoto.setVisibility(View.VISIBLE);
        llPic.setVisibility(View.GONE);
        mRiceIntake.setText(Utils.plusString(getString(R.string.str_food_record_default), getString(R.string.str_food_record_unit1)));
        mFruitIntake.setText(Utils.plusString(getString(R.string.str_food_record_default), getString(R.string.str_food_record_unit1)));
        mNonMeatIntake.setText(Utils.plusString(getString(R.string.str_food_record_default), getString(R.string.str_food_record_unit1)));
        mMeatIntake.setText(Utils.plusString(getString(R.string.str_food_record_default), getString(R.string.str_food_record_unit2)));
        if (mShowTypes != null && mShowTypes.length > 0) {
            mRiceType.setText(mShowTypes[0]);
            mFruitType.setText(mShowTypes[0]);
            mNonMeatType.setText(mShowTypes[0]);
            mMeatType.setText(mShowTypes[0]);
        }
    }

    /**
     * Copies mFoodRecord into the form: the day and time views get the record's millis in both
     * text and tag, intake tags get the record's amounts, and cooking keys are mapped to labels
     * through mCookType, so a key missing from the map, or a map not yet loaded, leaves an empty
     * label. Must only be called while mFoodRecord is non-null.
     */
    private void bindData2Views() {
        String date = TimeUtil.format(mFoodRecord.getCreateDate(), getString(R.string.date_format));
        mSelectDate.setText(date);
        mSelectDate.setTag(mFoodRecord.getCreateDate());
        String time = TimeUtil.format(mFoodRecord.getRecordTime(), getString(R.string.time_format));
        mSelectTime.setText(time);
        mSelectTime.setTag(mFoodRecord.getRecordTime());
        mRiceIntake.setText(Utils.plusString(mFoodRecord.getFormatCorn(), getString(R.string.str_food_record_unit1)));
        mRiceIntake.setTag(mFoodRecord.getCorn());
        mRiceType.setText(mCookType.get(mFoodRecord.getCornCook()));
        mFruitIntake.setText(Utils.plusString(mFoodRecord.getFormatFruit(), getString(R.string.str_food_record_unit1)));
        mFruitIntake.setTag(mFoodRecord.getFruit());
        mFruitType.setText(mCookType.get(mFoodRecord.getFruitCook()));
        mNonMeatIntake.setText(Utils.plusString(mFoodRecord.getFormatNonMeat(), getString(R.string.str_food_record_unit1)));
        mNonMeatIntake.setTag(mFoodRecord.getNonMeat());
        mNonMeatType.setText(mCookType.get(mFoodRecord.getNonMeatCook()));
        mMeatIntake.setText(Utils.plusString(mFoodRecord.getFormatMeat(), getString(R.string.str_food_record_unit2)));
        mMeatIntake.setTag(mFoodRecord.getMeat());
        mMeatType.setText(mCookType.get(mFoodRecord.getMeatCook()));
        // The yes/no radio follows the record's flag.
        mSignGroup.check(mFoodRecord.getIsSigned() ? R.id.be : R.id.deny);
        // Any photo picked earlier is dropped, since it belonged to the form before this record;
        // only the record's remote image, if any, is shown.
        ivPic.setTag(R.id.tag_1, "");
        if (!TextUtils.isEmpty(mFoodRecord.getImgUrl())) {
            mImageUrl = mFoodRecord.getImgUrl();
            llUpLoadPhoto.setVisibility(View.GONE);
            llPic.setVisibility(View.VISIBLE);
            Glide.with(this).load(mImageUrl).into(ivPic);
        } else {
            mImageUrl = "";
            llUpLoadPhoto.setVisibility(View.VISIBLE);
            llPic.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the picked photo at the given path; the result string is the uploaded image's
     * address, empty when the upload failed.
     */
    private class UploadHeaderTask extends UploadHeader {

        public UploadHeaderTask(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure the loading dialog is closed, a message shown and the right button
            // re-enabled; on success the address replaces mImageUrl before the record is posted.
            if (TextUtils.isEmpty(s)) {
                LoadingDialog.dismiss(mLoadingDialog);
                dialog(R.string.str_food_record_upload_pic_fail);
                mTopBar.setOnTopBarListener(InputFoodRecordActivity.this);
            } else {
                mImageUrl = s;
                saveRecord();
            }
        }
    }

    /**
     * Passes the green, red and yellow title and rate from the save reply to the advice dialog;
     * the reply must contain all three parts.
     */
    private void showSuccess() {
        showAdviceDialog(mFoodRecordTip.getGreen().getTitle(), mFoodRecordTip.getGreen().getRate(),
                mFoodRecordTip.getRed().getTitle(), mFoodRecordTip.getRed().getRate(),
                mFoodRecordTip.getYellow().getTitle(), mFoodRecordTip.getYellow().getRate());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_date:
                // The picker opens on the day in the tag, or on today when no tag is set yet.
                Object tag = mSelectDate.getTag();
                long currentDate;
                if (tag == null) {
                    currentDate = TimeUtil.getCurrentDate();
                } else {
                    currentDate = (long) tag;
                }
                final DateTimePickerDialog date = new DateTimePickerDialog(this);
                date.setDate(currentDate);
                final long tagTime = currentDate;
                date.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
                    @Override
                    public void onSelected(String timeStr, long time) {
                        long currentTime = System.currentTimeMillis();
                        // A time later than now is refused with a message; a day equal to the
                        // previous one after TimeUtil.removeDms does nothing, and any other day is
                        // stored in the tag and reloads the record.
                        if (time > currentTime) {
                            dialog(R.string.str_food_record_correct_time);
                        } else if (TimeUtil.removeDms(tagTime) != TimeUtil.removeDms(time)) {
                            Log.i(TAG, "onSelected: time is same");
                            mSelectDate.setText(timeStr);
                            mSelectDate.setTag(time);
                            getHistoryRecord();
                        }
                    }
                });
                date.show();
                break;
            case R.id.select_time:
                final DateTimePickerDialog time = new DateTimePickerDialog(this, 513);
                time.setTitle(R.string.select_time);
                // Only the time view changes here; the new time is sent with the next save, and no
                // reload follows.
                time.setDate((long) mSelectTime.getTag());
                time.setSelectDateListener(new DateTimePickerDialog.OnSelectDateListener() {
                    @Override
                    public void onSelected(String timeStr, long time) {
                        mSelectTime.setText(TimeUtil.format(time, getString(R.string.time_format)));
                        mSelectTime.setTag(time);
                    }
                });
                time.show();
                break;
            // The intake buttons open FOOD_INTAKE with the unit string that matches the food; meat
            // uses the second unit.
            case R.id.tv_rice:
                showParamsDialog(FOOD_INTAKE, mRiceIntake, UNIT1);
                break;
            case R.id.tv_rice_type:
                // The cooking-type list is offered only once an amount above zero has been chosen.
                int intake = (int) mRiceIntake.getTag();
                if (intake != 0)
                    showParamsDialog(mShowTypes, mRiceType, UNIT_NULL);
                break;
            case R.id.iv_rice_tip:
                showTipDialog(getString(R.string.str_food_record_tip_dialog_rice), getString(R.string.str_food_record_tip_dialog_rice_value));
                break;
            case R.id.tv_fruit:
                showParamsDialog(FOOD_INTAKE, mFruitIntake, UNIT1);
                break;
            case R.id.tv_fruit_type:
                intake = (int) mFruitIntake.getTag();
                if (intake != 0)
                    showParamsDialog(mShowTypes, mFruitType, UNIT_NULL);
                break;
            case R.id.iv_fruit_tip:
                showTipDialog(getString(R.string.str_food_record_tip_dialog_fruit), getString(R.string.str_food_record_tip_dialog_fruit_value));
                break;
            case R.id.tv_egg:
                showParamsDialog(FOOD_INTAKE, mNonMeatIntake, UNIT1);
                break;
            case R.id.tv_egg_type:
                intake = (int) mNonMeatIntake.getTag();
                if (intake != 0)
                    showParamsDialog(mShowTypes, mNonMeatType, UNIT_NULL);
                break;
            case R.id.iv_egg_tip:
                showTipDialog(getString(R.string.str_food_record_tip_dialog_egg), getString(R.string.str_food_record_tip_dialog_egg_value));
                break;
            case R.id.tv_meat:
                showParamsDialog(FOOD_INTAKE, mMeatIntake, UNIT2);
                break;
            case R.id.tv_meat_type:
                intake = (int) mMeatIntake.getTag();
                if (intake != 0)
                    showParamsDialog(mShowTypes, mMeatType, UNIT_NULL);
                break;
            case R.id.iv_meat_tip:
                showTipDialog(getString(R.string.str_food_record_tip_dialog_meat), getString(R.string.str_food_record_tip_dialog_meat_value));
                break;
            case R.id.ll_upload_photo:
                // Starts photo selection; the picked image comes back through onActivityResult to
                // mSelectPhotoCallBack.
                mSelectPhotoUtils.select(0, 1, 1);
                break;
            case R.id.iv_pic:
                // The photo viewer gets the remote image if there is one, else the local path of
                // the picked photo; with neither, the extra is null.
                String[] url = null;
                if (!TextUtils.isEmpty(mImageUrl)) {
                    url = new String[1];
                    url[0] = mImageUrl;
                } else if (!TextUtils.isEmpty(ivPic.getTag(R.id.tag_1).toString())) {
                    url = new String[1];
                    url[0] = ivPic.getTag(R.id.tag_1).toString();
                }
                Intent intent = new Intent(this, ShowPhotoActivity.class);
                intent.putExtra("photo_url", url);
                intent.putExtra("photo_position", 0);
                startActivity(intent);
                break;
            case R.id.iv_pic_del:
                // Removing the photo clears both the local path and the remote address, so the
                // next save sends an empty imgUrl.
                llUpLoadPhoto.setVisibility(View.VISIBLE);
                llPic.setVisibility(View.GONE);
                ivPic.setTag(R.id.tag_1, "");
                mImageUrl = "";
                break;
        }
    }

    /**
     * Builds the save body from view tags and texts. createDate joins the date tag, passed through
     * TimeUtil.removeDms, with the time of day from the time tag; amounts are the intake tag
     * indexes, and each cooking type is the key whose label in mCookType equals the shown text.
     */
    private String getFoodRecordParam() {
        JSONObject json = new JSONObject();
        try {
            long date = TimeUtil.removeDms((long) mSelectDate.getTag());
            long time = getTime((long) mSelectTime.getTag());
            json.put("createDate", date + time);
            json.put("corn", mRiceIntake.getTag());
            json.put("cornCook", HelpUtils.getKeyByValue(mRiceType.getText().toString().trim(), mCookType));
            json.put("fruit", mFruitIntake.getTag());
            json.put("fruitCook", HelpUtils.getKeyByValue(mFruitType.getText().toString().trim(), mCookType));
            json.put("nonMeat", mNonMeatIntake.getTag());
            json.put("nonMeatCook", HelpUtils.getKeyByValue(mNonMeatType.getText().toString().trim(), mCookType));
            json.put("meat", mMeatIntake.getTag());
            json.put("meatCook", HelpUtils.getKeyByValue(mMeatType.getText().toString().trim(), mCookType));
            // Only the part after the last slash is sent, and mImageUrl itself is shortened; for
            // example "dir/sub/a.jpg" becomes "a.jpg".
            if (!TextUtils.isEmpty(mImageUrl) && mImageUrl.contains("/"))
                mImageUrl = mImageUrl.substring(mImageUrl.lastIndexOf("/") + 1);
            // 1 when the first radio is checked, 0 otherwise, including when none is checked.
            json.put("isSigned", mSignGroup.getCheckedRadioButtonId() == R.id.be ? 1 : 0);
            json.put("imgUrl", mImageUrl);
            json.put("timeType", mMealType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Shows a bottom list of the given items; a tap stores the index in the view's tag and shows
     * the item text followed by the unit chosen by unitType. Cooking-type views get tags too, but
     * saving reads their text, not their tag.
     */
    private void showParamsDialog(final String[] arrays, final TextView view, final String unitType) {
        final BaseDialog dialog = new BaseDialog.Builder(this, R.style.Dialog_Bottom_NewLine).setItems(arrays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the last item ("3+") is stored as 8
                view.setTag(which == 7 ? 8 : which);
                if (unitType.equals(UNIT1))
                    view.setText(Utils.plusString(arrays[which], getString(R.string.str_food_record_unit1)));
                else if (unitType.equals(UNIT2))
                    view.setText(Utils.plusString(arrays[which], getString(R.string.str_food_record_unit2)));
                else
                    view.setText(arrays[which]);
            }
        }).isShowFromBottom(true).create();
        dialog.show();
    }

    private void showTipDialog(String riceStr, String balanceStr) {
        FoodRecordTipDialog tipDialog = new FoodRecordTipDialog(this, riceStr, balanceStr);
        tipDialog.show();
    }

    /**
     * Takes the first character of each intake label as its amount digit, so "1.5" reads as 1 and
     * "3+" as 3, and enables the fruit advice only when the fruit digit is above 1.
     */
    private void showAdviceDialog(String greenStr, String greenNumStr, String redStr, String redNumStr, String yellowStr, String yellowNumStr) {
        String riceStr = mRiceIntake.getText().toString().trim().substring(0, 1); // 谷薯根（摄入量）
        String fruitStr = mFruitIntake.getText().toString().trim().substring(0, 1); // 新鲜水果
        String eggStr = mNonMeatIntake.getText().toString().trim().substring(0, 1); // 蛋奶豆
        String meatStr = mMeatIntake.getText().toString().trim().substring(0, 1); // 禽兽鱼虾

        boolean showFruitAdvice = false;
        if (Integer.parseInt(fruitStr) > 1) {
            showFruitAdvice = true;
        }
        FoodRecordAdviceDialog adviceDialog = new FoodRecordAdviceDialog(this, riceStr, fruitStr, eggStr, meatStr,
                greenStr, greenNumStr, redStr, redNumStr, yellowStr, yellowNumStr, showFruitAdvice);
        adviceDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so SelectPhotoUtils can deliver a picked photo to
        // mSelectPhotoCallBack.
        mSelectPhotoUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        // Detaching the top bar listener blocks a second save while one is running; only the
        // failure paths of the upload and the post attach it again.
        mTopBar.setOnTopBarListener(null);
        uploadPic();
    }

    /**
     * Shows the picked image, swaps the upload button for the preview and keeps the URI path in
     * the tag_1 tag, which uploadPic later uploads.
     */
    private SelectPhotoUtils.CallBack mSelectPhotoCallBack = new SelectPhotoUtils.CallBack() {
        @Override
        public void onResult(Uri url) {
            Glide.with(InputFoodRecordActivity.this).load(url).into(ivPic);
            llUpLoadPhoto.setVisibility(View.GONE);
            llPic.setVisibility(View.VISIBLE);
            ivPic.setTag(R.id.tag_1, url.getPath());
        }
    };

    /**
     * Returns milliseconds since midnight for the hour and minute of the given millis in the
     * default time zone, dropping seconds; for 14:30, 14*3,600,000 + 30*60,000 = 52,200,000.
     */
    private long getTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return (c.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000L) + (c.get(Calendar.MINUTE) * 60 * 1000L);
    }
}
