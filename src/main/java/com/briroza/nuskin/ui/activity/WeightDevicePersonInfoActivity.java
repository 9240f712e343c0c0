/*
 * Edits the body profile (birthday, height, sex) stored in one of four user slots on a connected
 * weight scale, and returns to BodyIndicatorsSyncActivity with result code 12580. The chosen slot
 * is kept in tvNumber as a 1-based label and in the static BodyIndicatorsSyncActivity.currentUser
 * as a 0-based index. Saving asks the peripheral for the slot's stored profile and starts a 10 s
 * timeout. The scale's reply arrives through MeasureManager as a handler message, is compared with
 * the app user, and is written back directly or after the user confirms an overwrite. When
 * is_force is set, back navigation runs this save instead of leaving.
 */
package com.briroza.nuskin.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.common.utils.TimeUtil;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.MeasureManager;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;

import java.util.Calendar;
import java.util.Date;

import jp.co.synonor.comm.ble.TNTUserInformation;

/**
 * Slot labels offered in the picker; saveUser subtracts one, so "1" targets device index 0.
 */
public class WeightDevicePersonInfoActivity extends NuskinActivity implements View.OnClickListener{

    /**标题*/
    private TopBar mTopBar;
    /**昵称显示 */
    private RelativeLayout rlNumber;
    private TextView tvNumber;
    /**生日 */
    private TextView tvBirth;
    /**身高*/
    private TextView  tvHeight;
    /**性别*/
    private TextView tvSex;
    MeasureManager manager;
    /**
     * Set from the "is_force" intent extra; when true, back and left-click save instead of
     * leaving.
     */
    private boolean isForce = false;

    private LoadingDialog mLoadingDialog;
    private User user;
    /**
     * Set once a disconnect message (what 0) arrives; afterwards every exit requests a refresh.
     */
    private boolean mIsDisconnect = false;

    public static final String[] USER_NUMBERS = { "1", "2", "3", "4" };

    /**
     * Milliseconds saveUser waits for the device reply before posting the timeout message 10.
     */
    public static final long DELAY_TIME = 10000;

    /**
     * Dispatches MeasureManager results: 2 carries the device's stored profile and cancels the
     * pending timeout, 6 records the slot under "user_number" and leaves without refresh, 0 marks
     * a disconnect, and 10 is the saveUser timeout; 0 and 10 leave with refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==2){
                handler.removeMessages(10);
                isDiffUser(msg.getData());
            }else if(msg.what==6){
                saveString("user_number", user.id + BodyIndicatorsSyncActivity.currentUser);
                back2Measure(false);
            }else if(msg.what==0){
                mIsDisconnect = true;
                back2Measure(true);
            }else if (msg.what == 10){
                back2Measure(true);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_device_person_info);
        user = getNuskinApplication().getUser_2();
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null) {
            isForce = bundle.getBoolean("is_force");
        }else {
            isForce = false;
        }
        // The handler is passed to getInstance and also set again, so replies reach this screen.
        manager = MeasureManager.getInstance(getApplicationContext(),handler);
        manager.setHandler(handler);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        rlNumber = (RelativeLayout) findViewById(R.id.rl_number);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvBirth = (TextView) findViewById(R.id.tv_birth);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvSex = (TextView) findViewById(R.id.tv_sex);

        // currentUser is 0-based, so index 0 is shown as "1".
        tvNumber.setText("" + (BodyIndicatorsSyncActivity.currentUser + 1));

        rlNumber.setOnClickListener(this);
        initData();
    }

    private void initData(){
        User user = getNuskinApplication().getUser_2();
        tvBirth.setText(user.getFormatBirthDay(this));
        tvHeight.setText(user.getTallString());
        // Any sex value other than 1 is shown with the woman label.
        if(user.getSex()==1) {
            tvSex.setText(getResources().getString(R.string.str_weight_device_man));
        }else {
            tvSex.setText(getResources().getString(R.string.str_weight_device_woman));
        }
    }

    @Override
    public void onClick(View v) {
        showParamsDialog(USER_NUMBERS,tvNumber);
    }

    @Override
    public void onLeftClick(View v) {
        if(mIsDisconnect){
            back2Measure(true);
        }else{
            if(!isForce){
                back2Measure(false);
            }else{
                saveUser();
            }
        }
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        saveUser();
    }

    private void  showParamsDialog(final String[] arrays, final TextView tv){
        BaseDialog dialog = new BaseDialog.Builder(this,R.style.Dialog_Bottom_NewLine).setItems(arrays,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv.setText(arrays[which]);
            }
        }).isShowFromBottom(true).create();
        dialog.show();
    }

    /**
     * Call order matters: currentUser is set before the request because editUserInformation files
     * the edited profile under that index later.
     */
    private void saveUser(){
        mLoadingDialog = LoadingDialog.show(this);
        BodyIndicatorsSyncActivity.currentUser = Integer.parseInt(tvNumber.getText().toString()
                .trim()) - 1;
        BodyIndicatorsSyncActivity.mPeripheral.retrieveUserInformation(Integer.parseInt(tvNumber.getText().toString()
                .trim()) - 1);
        // If the what 2 reply never comes, the delayed message 10 sends the user back with refresh
        // after 10 s.
        handler.sendEmptyMessageDelayed(10, DELAY_TIME);
    }


    /**
     * Runs on the device reply; dismisses the loading dialog, then writes the profile directly
     * when the device record matches, otherwise asks before overwriting.
     */
    private void isDiffUser(Bundle bundle){
        LoadingDialog.dismiss(mLoadingDialog);
        User user = getNuskinApplication().getUser_2();
        String birthday = user.getFormatBirthDay(this);
        String sex = user.sex;
        float tall = Float.valueOf(user.tall);

        // The device birthday arrives as a long and is formatted with the same date_format
        // resource so the two strings can be compared.
        String birthdayFromDevice = TimeUtil.format(bundle.getLong("birthday"), getString(R.string.date_format));
        String sexFromDevice = bundle.getInt("sex")+"";
        float tallFromDevice = Float.valueOf(bundle.getString("tall"));

        // Sex must differ while birthday and height match; this pairs with editUserInformation
        // sending gender as |getSex() - 1|, e.g. local 1 is written as 0.
        if(birthday.equals(birthdayFromDevice)&&!sex.equals(sexFromDevice)&&tall==tallFromDevice){
            // The profile is looked up in the manager's list by the 0-based slot index as a
            // string, e.g. label "3" gives key "2".
            boolean isFinished = editUserInformation((TNTUserInformation) manager.getUserList().get(Integer.toString(Integer.parseInt(tvNumber.getText().toString()
                    .trim()) - 1)));
            // The write happens only when editing succeeded and the peripheral reports ready;
            // otherwise nothing is sent and no message is posted.
            if (isFinished && BodyIndicatorsSyncActivity.verifyPeripheralReady()) {
                // Save user Information.
                BodyIndicatorsSyncActivity.mPeripheral.saveUserInformation((TNTUserInformation) manager.getUserList().get(Integer.toString(Integer.parseInt(tvNumber.getText().toString()
                        .trim()) - 1)), Integer.parseInt(tvNumber.getText().toString()
                        .trim()) - 1);
            }

        }else{

            final BaseDialog dialog = new BaseDialog.Builder(this, R.style.myDialogTheme).create();
            // Non-cancelable, so the dialog closes only through its yes or no buttons.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_weight_device_user_override);
            TextView tvContent = (TextView)dialog.getWindow().findViewById(R.id.tv_content);
            TextView tvYes = (TextView)dialog.getWindow().findViewById(R.id.tv_sure);
            TextView tvNo= (TextView)dialog.getWindow().findViewById(R.id.tv_cancel);
            // The prompt shows the 1-based slot label, not the device index.
            tvContent.setText(String.format(getString(R.string.str_weight_device_user_override_label),Integer.toString(Integer.parseInt(tvNumber.getText().toString().trim()))));
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //Execute updating user information.
                    boolean isFinished = editUserInformation((TNTUserInformation) manager.getUserList().get(Integer.toString(Integer.parseInt(tvNumber.getText().toString()
                            .trim()) - 1)));
                    if (isFinished && BodyIndicatorsSyncActivity.verifyPeripheralReady()) {
                        // Save user Information.

                        BodyIndicatorsSyncActivity.mPeripheral.saveUserInformation((TNTUserInformation) manager.getUserList().get(Integer.toString(Integer.parseInt(tvNumber.getText().toString()
                                .trim()) - 1)), Integer.parseInt(tvNumber.getText().toString()
                                .trim()) - 1);
                    }
                }
            });

            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }


    }


    /**
     * Overwrites the given device profile in place with the current time, slot label as nickname,
     * birthday, gender and height, then stores it back in the manager; returns false only if
     * reading the sex throws.
     */
    public boolean editUserInformation(final TNTUserInformation aUserInfo) {
        long currentTime;
        currentTime = System.currentTimeMillis();

        aUserInfo.setDate(new Date(currentTime));

        int getInfoValue;

        aUserInfo.setNickname(tvNumber.getText().toString().trim());

        String birth = user.getFormat4BirthDay();
        String[] dates = birth.split("-");
        int year = Integer.parseInt(dates[0]);
        // Calendar months are 0-based: "1990-05-20" gives year 1990, month 4 and day 20.
        int month = Integer.parseInt(dates[1]) - 1;
        int date = Integer.parseInt(dates[2]);
        Calendar d = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays at the current time.
        d.set(year,month,date);
        aUserInfo.setDateOfBirth(d.getTime());

        try{
            // Maps 1 to 0 and 0 to 1, the inverse of the local encoding.
            getInfoValue = Math.abs(user.getSex() - 1) ;
        }catch (Exception e){
            return false;
        }

        aUserInfo.setGender(getInfoValue);

        aUserInfo.setHeight(user.tall);

        // Filed under currentUser, which saveUser set from the same slot label.
        manager.setUserList(aUserInfo,Integer.toString(BodyIndicatorsSyncActivity.currentUser));
        return true;
    }

    private void back2Measure(boolean isNeedRefresh){
        Intent intent = new Intent();
        intent.setClass(this, BodyIndicatorsSyncActivity.class);
        intent.putExtra("is_refresh", isNeedRefresh);
        // The fixed result code 12580 and the "is_refresh" extra are what the calling screen
        // receives.
        setResult(12580,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(mIsDisconnect){
                back2Measure(true);
            }else{
                if(!isForce){
                    back2Measure(false);
                }else{
                    // In forced mode the key is consumed and the screen stays open until a reply
                    // or the timeout closes it.
                    saveUser();
                    return result;
                }
            }
        }
        // Reached after back2Measure has already called finish, and for all other keys.
        result = super.onKeyDown(keyCode, event);
        return result;
    }
}
