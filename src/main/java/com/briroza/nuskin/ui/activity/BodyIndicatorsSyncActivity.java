/*
 * Connects the phone to a Bluetooth body-composition scale, makes sure the scale's user slot
 * matches the signed-in profile, runs a measurement and posts the result to the server. Clicks and
 * lifecycle callbacks call into the BLE manager held by the MeasureManager singleton, and replies
 * come back as messages to the handler. The handler's `what` code picks the next step: connection,
 * then the slot's user check, then saving the UUID, then measuring, then uploading. Shared
 * preferences hold the app UUID, a comma-joined list of device addresses and the `user_number`
 * key. The boolean flags record how far that flow has got, and initData resets them.
 */
package com.briroza.nuskin.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroza.common.utils.TimeUtil;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.manager.MeasureManager;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.widget.dialog.ContactWeightDeviceDialog;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.synonor.comm.ble.TNTBLEManager;
import jp.co.synonor.comm.ble.TNTBLEPeripheral;
import jp.co.synonor.comm.ble.TNTMeasurementInformation;
import jp.co.synonor.comm.ble.TNTUserInformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体征同步
 */

public class BodyIndicatorsSyncActivity extends NuskinActivity implements
        View.OnClickListener {

    /**
     * BLE manager taken from MeasureManager; initManager replaces it each time it runs, so it must
     * be re-read after any re-initialisation.
     */
    private TNTBLEManager mTNTBLEMgr;
    /**
     * Device type passed to every connect call made by this class.
     */
    private int mTargetDeviceType = 0;
    /**
     * Zero-based user slot used when no valid slot is stored; the screen shows slots as this index
     * plus one.
     */
    private static final int DEFAULT_USER_NUMBER = 0;
    /**
     * Separator that splits the birthday string in editUserInformation into year, month and day.
     */
    public static final String DATE_UNIT = "-";
    /**
     * Joins saved device addresses in the "address" preference; for example "A,B" yields two
     * entries in getAddresses.
     */
    private static final String ADDRESS_UNIT = ",";
    private static final int REQUEST_BT_ENABLE = 1;

    /**
     * Message codes that handler.handleMessage dispatches on; CANCEL_DIALOG is the only one this
     * class posts itself.
     */
    public static final int DIS_CONNECT = 0;
    public static final int IS_CONNECT = 1;
    public static final int SELECT_USER = 2;
    public static final int MEASURE_COUNT = 3;
    public static final int MEASURE_FINISH = 4;
    public static final int SAVE_UUID = 5;
    public static final int SAVE_USER = 6;
    public static final int MEASURE_START = 7;
    public static final int SAVE_UUID_FAIL = 8;
    public static final int CONNECT_ERR = 9;
    /**
     * Milliseconds to wait after a manual connect before CANCEL_DIALOG reports that no device was
     * found.
     */
    public static final long PERIOD_TIME = 15000;
    public static final int CANCEL_DIALOG = 10;
    /**
     * Request code for WeightDevicePersonInfoActivity; onActivityResult uses it to detect a change
     * of measuring user.
     */
    public static final int SAVE_USER_CODE = 12580;
    //测量人员
    public static int currentUser = DEFAULT_USER_NUMBER;

    /**
     * Has the same value as IS_CONNECT, so a `what` of 1 is handled as a successful connection; it
     * is also the record number that MEASURE_COUNT asks the scale for.
     */
    private static final int NEAREST_MEASURE = 1;
    /**
     * Set by the connection message and cleared by initData; decides whether the connect button
     * disconnects or connects.
     */
    private boolean isConnect = false;

    /**
     * When saveUUID runs because the user is leaving, this stops the SAVE_UUID reply from starting
     * a measurement.
     */
    private boolean isBack = false;
    /**
     * Stays true until connectDevice runs; while it is false, pressing measure first saves the
     * UUID, and the measurement starts from the SAVE_UUID reply.
     */
    private boolean isAutoContact = true;
    private boolean isSaveUUID = false;
    /**
     * Marks a disconnect that waits for the UUID save, so the SAVE_UUID reply disconnects instead
     * of measuring.
     */
    private boolean isDisConnect = false;
    /**
     * Set when the user presses connect; together with isSaveUUID it decides whether leaving the
     * screen must save the UUID first.
     */
    private boolean connectStatus = false;
    /**
     * Set by disConnectDevice; decides whether CONNECT_ERR shows a toast or an error dialog.
     */
    private boolean isCancelDevice = false;
    private ImageView ivConnectStatus;
    private TextView tvConnectStatus;
    private TextView tvOnTheDevice;
    private RelativeLayout rlConnect;
    private TextView tvDeviceNumber;
    private TextView tvUserNumber;
    private Button btnConnect;
    private Button btnMeasure;
    private WebView mWebViewTip;

    /**
     * Address of the device in use; it comes from preferences, the picker or the connection
     * message, and saveUUID adds it to the saved list.
     */
    private String address = "";
    /**
     * Label shown in the device row: the select-label string followed by the one-based position of
     * the address.
     */
    private static String deviceName = "";
    /**
     * Maps picker labels to stored addresses in the order they were saved.
     */
    private Map<String, String> uuidMap = new HashMap<String, String>();
    /**
     * Peripheral captured on connection; it is static, so the static verifyPeripheralReady can
     * check it.
     */
    public static TNTBLEPeripheral mPeripheral;
    private User user;
    private LoadingDialog mLoadingDialog;

    /**
     * MeasureManager singleton; this activity's handler is passed to it so that device events
     * arrive as messages here.
     */
    MeasureManager manager;
    private ContactWeightDeviceDialog contactDialog;
    /**
     * Dialog asking whether to overwrite the scale's user slot; showDisconnectViews closes it.
     */
    private BaseDialog mUserDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_indicators_sync);

        // Must run before the UUID check below, which uses mTNTBLEMgr to create the UUID.
        initManager();
        deviceName = getString(R.string.str_weight_select_synonor) + "1";
        user = getNuskinApplication().getUser_2();
        contactDialog = new ContactWeightDeviceDialog(this);

        /** 设置取消监听 **/
        contactDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                // Cancelling the contact dialog aborts any connection attempt and re-fetches the
                // manager, so the next attempt starts fresh.
                disConnectDevice();
                initManager();

            }
        });

        // The app UUID is created once and reused; saveUUID writes it to the scale, and
        // reconnecting by address passes it back.
        if (TextUtils.isEmpty(getLocalUUID())) {
            saveLocalUUID(mTNTBLEMgr.createApplicationUUID());
        }

        // Loads the slot before isFirstConnect, because connectSuccess reads currentUser when the
        // connection arrives.
        initUserNum();
        isFirstConnect();
    }

    @Override
    protected void initViews() {
        super.initViews();

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        ivConnectStatus = (ImageView) findViewById(R.id.iv_connect_status);
        tvConnectStatus = (TextView) findViewById(R.id.tv_connect_status);
        tvOnTheDevice = (TextView) findViewById(R.id.tv_on_device);
        rlConnect = (RelativeLayout) findViewById(R.id.rl_number);
        tvDeviceNumber = (TextView) findViewById(R.id.tv_device_id);
        tvUserNumber = (TextView) findViewById(R.id.tv_user_number);
        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnMeasure = (Button) findViewById(R.id.btn_measure);
        rlConnect.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        btnMeasure.setOnClickListener(this);

        mWebViewTip = (WebView) findViewById(R.id.tip);
        String html = getString(R.string.body_indicators_sync_tip);
        // Renders the HTML tip string, which the disconnected state shows instead of the device
        // row.
        mWebViewTip.loadDataWithBaseURL("null", html, "text/html", "utf-8", null);

        // A long press asks the scale for its measurement count; returning false leaves the event
        // unconsumed, so the normal click can still follow.
        btnConnect.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                getMeasureCount();
                return false;
            }
        });
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        // If the user connected by hand and the UUID is not saved yet, it is saved before leaving;
        // isBack keeps the reply from starting a measurement.
        if (connectStatus && !isSaveUUID) {
            isBack = true;
            saveUUID();
        } else {
            disConnectDevice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_number:
                // The slot row only opens the person picker while the measure button is visible,
                // meaning the connected views are showing.
                if (btnMeasure.isShown()) {
                    Intent intent = new Intent(this, WeightDevicePersonInfoActivity.class);
                    startActivityForResult(intent, SAVE_USER_CODE);
                }

            break;
            case R.id.btn_measure:
                // After a manual connect, measuring first stores the UUID and address;
                // startMeasure then runs from the SAVE_UUID message.
                if (!isAutoContact) {
                    isBack = false;
                    saveUUID();
                } else {
                    startMeasure();
                }
            break;
            case R.id.btn_connect:
                if (isConnect) {
                    mLoadingDialog = LoadingDialog.show(this);
                    /** 断开手机和手机设备的连接 **/
                    if (!btnMeasure.isShown()) {

                        disConnectDevice();
                    }else{
                        if (connectStatus) {
                            isDisConnect = true;
                            saveUUID();
                        } else {
                            disConnectDevice();
                        }
                    }
                } else {

                    /** 连接设备 **/
                    connectStatus = true;
                    isSaveUUID = false;
                    connectDevice();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the connection flags; the disconnect paths call it so the buttons behave as for a
     * fresh screen.
     */
    private void initData() {
        isConnect = false;
        isDisConnect = false;
        connectStatus = false;
        isSaveUUID = false;
    }

    private void initManager() {
        // Passes the handler to the singleton and takes its BLE manager; the onActivityResult
        // refresh path, the cancel paths and the timeout path all call this again.
        manager = MeasureManager.getInstance(getApplicationContext(), handler);
        mTNTBLEMgr = manager.getManager();
    }

    private void initUserNum() {
        // The stored value is the user id with a one-digit slot appended; for example "u42" + "3"
        // gives id "u42" and slot 3. A stored value for another user falls back to slot 0.
        String wholeNum = mSharedPreferences.getString("user_number", "");
        if (!TextUtils.isEmpty(wholeNum)) {
            String tmpUserid = wholeNum.substring(0, wholeNum.length() - 1);
            currentUser = Integer.valueOf(wholeNum.substring(wholeNum.length() - 1));

            /** userId不等时，则需重新选择人员 **/
            if (!tmpUserid.equals(user.id)) {
                currentUser = 0;
            }
        }
    }

    /**
     * Created during construction on the main thread, so every device event below is handled on
     * the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Records the peripheral and address, cancels the pending no-device timeout, then
            // reads the current slot's user information.
            if (msg.what == NEAREST_MEASURE) {

                isConnect = true;
                mPeripheral = manager.getPeripheral();
                address = msg.getData().getString("address");
                handler.removeMessages(CANCEL_DIALOG);

                connectSuccess();
            } else if (msg.what == DIS_CONNECT) {
                LoadingDialog.dismiss(mLoadingDialog);
                dismessContactDialog();
                initData();
                showDisconnectViews();
            } else if (msg.what == SELECT_USER) {
                // The bundle carries the slot's birthday, sex and height, which are compared with
                // the signed-in profile.
                isDiffUser(msg.getData());

            } else if (msg.what == MEASURE_COUNT) {
                // Requests measurement record number 1 once the count is known; MEASURE_FINISH
                // delivers it.
                getMeasureCount(NEAREST_MEASURE);
            } else if (msg.what == MEASURE_FINISH) {
                // The message object is the finished measurement, which is uploaded.
                getInfo((TNTMeasurementInformation) msg.obj);
            } else if (msg.what == SAVE_UUID) {
                // UUID stored on the scale; a measurement starts only if neither leaving nor
                // disconnecting asked for the save.
                isSaveUUID = true;
                if (!isBack && !isDisConnect)
                startMeasure();

                if (isDisConnect) {
                    disConnectDevice();
                }
            }else if (msg.what == SAVE_USER) {
                // The scale accepted the user information, so the connected views, with the device
                // name and slot, are shown.
                showConnectViews();
            }else if (msg.what == MEASURE_START) {
                getMeasureCount();
            }else if (msg.what == SAVE_UUID_FAIL) {
                // 保存UUID失败时不做处理
            }else if (msg.what == CONNECT_ERR) {
                // After a user-requested disconnect, the error is only a toast; otherwise an error
                // dialog is shown.
                LoadingDialog.dismiss(mLoadingDialog);
                dismessContactDialog();
                if(isCancelDevice){
                    toast(R.string.str_weight_device_cancel);
                }else{
                    dialog(R.string.str_weight_device_err);
                }
            }else if (msg.what == CANCEL_DIALOG) {
                // Posted by connectDevice 15 s after connecting; reaching it means no connection
                // message removed it, so the manager is re-fetched for a retry.
                toast(R.string.str_weight_device_no_device);
                dismessContactDialog();
                LoadingDialog.dismiss(mLoadingDialog);
                initManager();
            }
        }

    };

    /**
     * Reconnects to a saved scale. With several saved addresses the user picks one; with one it
     * connects directly; with none it reports that no device was found.
     */
    private void isFirstConnect() {

        /** 返回值标识手机蓝牙是否已开启 **/

        if (verifyBtEnabled()) {
            contactDialog.show();
            // 蓝牙管理器状态为1时才按保存的地址连接
            if (mTNTBLEMgr.getState() == 1) {
                /** 查找软件曾经连接设备的地址*/
                String[] tmpAddresses = getAddresses();

                if (tmpAddresses != null) {
                    // Labels are numbered from 1 in stored order; for example "A,B" gives label1→A
                    // and label2→B.
                    if (tmpAddresses.length > 1) {
                        String[] uuidName = new String[tmpAddresses.length];
                        for (int i = 1; i <= tmpAddresses.length; i++) {
                            uuidMap.put(getString(R.string.str_weight_select_synonor) + i, tmpAddresses[i - 1]);
                            uuidName[i - 1] = getString(R.string.str_weight_select_synonor) + i;
                        }
                        showUUIDSDialog(uuidName);
                    } else if (tmpAddresses.length == 1) {

                        // A single saved address is connected directly using the stored app UUID.
                        address = tmpAddresses[0];
                        UUID uuid = UUID.fromString(getLocalUUID());

                        deviceName = getString(R.string.str_weight_select_synonor) + "1";
                        if (!TextUtils.isEmpty(address) && uuid != null) {

                            /** 按保存的地址连接设备 */
                            mTNTBLEMgr.connect(address, uuid, mTargetDeviceType, false);

                        } else {
                            dismessContactDialog();
                            toast(R.string.str_weight_device_no_device);
                        }
                    } else {
                        dismessContactDialog();
                        toast(R.string.str_weight_device_no_device);
                    }
                } else {
                    dismessContactDialog();
                    toast(R.string.str_weight_device_no_device);
                }
            }

        }
    }

    /**
     * Manual connect by device type with a 15 s timeout. In manager state 2 the manager is
     * re-fetched and the saved-address path is tried instead.
     */
    private void connectDevice() {
        /** 返回值标识手机蓝牙是否已开启 **/

        if (verifyBtEnabled()) {
            isAutoContact = false;
            if (mTNTBLEMgr.getState() == 1) {
                mLoadingDialog = LoadingDialog.show(this);
                mTNTBLEMgr.connect(mTargetDeviceType);

                // Removed by the connection message; if that message never comes, CANCEL_DIALOG
                // ends the wait.
                handler.sendEmptyMessageDelayed(CANCEL_DIALOG, PERIOD_TIME);

            } else if (mTNTBLEMgr.getState() == 2) {

                manager = MeasureManager.getInstance(getApplicationContext(), handler);
                mTNTBLEMgr = manager.getManager();

                isFirstConnect();

            } else {

                dismessContactDialog();
            }
        } else {

            dismessContactDialog();
        }

    }

    /**
     * Drops the peripheral link and any pending manager connection, then returns the screen and
     * flags to the disconnected state.
     */
    private void disConnectDevice() {
        isCancelDevice = true;

        if (mPeripheral != null) {
            mPeripheral.disconnect();
        }

        mTNTBLEMgr.cancelConnection();
        LoadingDialog.dismiss(mLoadingDialog);
        dismessContactDialog();
        initData();
        showDisconnectViews();
    }

    /**
     * Returns null when nothing is stored, otherwise each comma-separated address as one array
     * element.
     */
    private String[] getAddresses() {
        String tmpAddress = mSharedPreferences.getString("address", "");

        if (!TextUtils.isEmpty(tmpAddress)) {
            if (tmpAddress.contains(ADDRESS_UNIT)) {

                return tmpAddress.split(ADDRESS_UNIT);
            }
            return new String[]{tmpAddress};

        }
        return null;
    }


    /**
     * Ensures an app UUID exists, writes it to the connected scale and adds the current address to
     * the saved list.
     */
    private void saveUUID() {

        String localUUID = getLocalUUID();
        if (TextUtils.isEmpty(localUUID)) {
            saveLocalUUID(UUID.fromString(mTNTBLEMgr.createApplicationUUID().toString()));
        }
        /** 将本地UUID保存到设备 **/
        UUID uuid = UUID.fromString(getLocalUUID());
        if (mPeripheral != null) {
            mPeripheral.saveUUID(uuid);
        }

        /** 保存地址到本地 **/
        saveADDRESS2Local(address);
    }

    private String getLocalUUID() {
        return mSharedPreferences.getString("uuid", "");
    }

    private void saveLocalUUID(UUID uuid) {
        saveString("uuid", uuid.toString());
    }

    /**
     * 保存地址到本地
     *
     * @param addr 设备地址
     */
    private void saveADDRESS2Local(String addr) {
        // Appends the address only if it is not already in the stored string, for example "A" +
        // "B" gives "A,B". An empty store takes the address alone, and null clears the list.
        if (addr != null) {
            String localAddress = mSharedPreferences.getString("address", "");
            if (!TextUtils.isEmpty(localAddress) && !localAddress.contains(addr)) {

                saveString("address", localAddress + ADDRESS_UNIT + addr);
            } else {
                if (TextUtils.isEmpty(localAddress)) {
                    saveString("address", addr);
                }
            }
        } else {
            saveString("address", "");
        }
    }

    /**
     * Does nothing unless the peripheral is ready. Otherwise it swaps the measure button for the
     * on-device prompt and starts the measurement.
     */
    private void startMeasure() {
        if (verifyPeripheralReady()) {
            btnMeasure.setVisibility(View.GONE);
            tvOnTheDevice.setVisibility(View.VISIBLE);
            mPeripheral.startMeasurement();

        }
    }

    /**
     * Asks the scale how many records it holds; the reply arrives as MEASURE_COUNT.
     */
    private void getMeasureCount() {
        if (verifyPeripheralReady()) {
            mPeripheral.retrieveMeasurementCount();
        }
    }

    /**
     * Fetches the record with the given number; the result arrives as MEASURE_FINISH.
     */
    private void getMeasureCount(int number) {
        if (verifyPeripheralReady()) {
            mPeripheral.retrieveMeasurementInformation(number);
        }
    }

    /**
     * Uploads the measurement. Both outcomes disconnect the scale; on success the home refresh
     * flag and the latest weight are stored, and the app goes to MainActivity.
     */
    private void getInfo(final TNTMeasurementInformation info) {

        final String param = getParam(info);

        if (!TextUtils.isEmpty(param)) {
            mLoadingDialog = LoadingDialog.show(this);
            NuskinHttp.post(this, Url.getSaveRecord(), param, new HttpCallBack(this) {
                @Override
                public boolean onError(String errorMessage, int type, Exception e) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    disConnectDevice();
                    initManager();
                    return super.onError(errorMessage, type, e);
                }

                @Override
                public void onSuccess(String response) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    disConnectDevice();

                    saveBoolean("home_info_need_refresh", true);
                    saveString("key_current_weight", info.getWeight());
                    Intent intent = new Intent();
                    intent.setClass(BodyIndicatorsSyncActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                    finish();
                }

            });
        }
    }

    /**
     * Builds the upload JSON. weighingDate is the phone's time when the JSON is built, and
     * visceral fat goes through getOrgans. If a put fails, the fields added before it are still
     * returned.
     */
    private String getParam(TNTMeasurementInformation info) {
        if (info == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            String value;
            long date = System.currentTimeMillis();
            json.put("weighingDate", date);
            value = info.getWeight();
            json.put("currentWeight", value);
            value = info.getBodyFat();
            json.put("fatRatio", value);

            String tmpVF = info.getVisceralFat();
            json.put("lactone", getOrgans(tmpVF));

            value = info.getBoneMass();
            json.put("skeletalRatio", value);

            value = info.getMuscleMass();
            json.put("muscleRatio", value);
            value = info.getBasalMetabolicRate();
            json.put("metabolism", value);
            value = info.getBodyMassIndex();
            json.put("bmi", value);
            value = info.getBodyWater();
            json.put("moisture", value);

            value = Integer.toString(info.getMetabolicAge());
            json.put("bodyAge", value);

            json.put("isAuto", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    /**
     * 内脏脂肪等级
     *
     * @param organs
     * @return
     */
    private String getOrgans(String organs) {

        // Empty becomes "0"; otherwise the value is multiplied by 10 and truncated, for example
        // "7.5" gives "75" and "12.34" gives "123".
        if (TextUtils.isEmpty(organs)){
            organs = "0";
        }else{
            Double organsInt= Double.valueOf(organs);

            organs = String.valueOf((int)(organsInt*10));

        }
        return organs;
    }
    /**
     * 验证蓝牙是否已开启，未开启时请求开启
     *
     * @return boolean
     */
    private boolean verifyBtEnabled() {
        // When Bluetooth is off this returns false and asks the system to enable it;
        // onActivityResult runs isFirstConnect again if the user agrees.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean ret = adapter.isEnabled();
        if (!ret) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_BT_ENABLE);
        }
        return ret;
    }

    public static boolean verifyPeripheralReady() {
        // 设备状态为2表示已连接
        return (mPeripheral != null) && (mPeripheral.getState() == 2);
    }

    /**
     * Reads the user record stored in the current slot on the scale; the reply comes back as
     * SELECT_USER.
     */
    private void connectSuccess() {
        mPeripheral.retrieveUserInformation(currentUser);
    }

    /**
     * Compares the signed-in profile with the scale slot. Sex codes count as a match when they
     * differ, because editUserInformation writes |sex − 1| (app 1 is stored as 0). A match writes
     * the profile straight away; a mismatch asks before overwriting the slot.
     */
    private void isDiffUser(Bundle bundle) {
        dismessContactDialog();
        LoadingDialog.dismiss(mLoadingDialog);
        String userBirth = user.getFormatBirthDay(this);
        String userSex = user.sex;
        // Float.valueOf throws NumberFormatException if the stored height is not numeric.
        float userHeight = Float.valueOf(user.tall);

        String deviceBirth = TimeUtil.format(bundle.getLong("birthday"), getString(R.string.date_format));
        String deviceSex = bundle.getInt("sex")+"";
        float deviceHeight = Float.valueOf(bundle.getString("tall"));

        if (userBirth.equals(deviceBirth) && (!userSex.equals(deviceSex)) && (userHeight == deviceHeight)) {
            boolean isFinished = editUserInformation(manager.getUserList().get(Integer.toString(currentUser)));

            if (isFinished && verifyPeripheralReady()) {
                mPeripheral.saveUserInformation(manager.getUserList().get(Integer.toString(currentUser)), currentUser);

            }
        } else {

            mUserDialog = new BaseDialog.Builder(this, R.style.myDialogTheme).create();
            mUserDialog.setCancelable(false);
            mUserDialog.show();
            mUserDialog.getWindow().setContentView(R.layout.dialog_weight_device_user_tip);
            // The one-based slot number fills both placeholders of the prompt.
            String contentStr =getString(R.string.str_weight_device_user_tip_label,(currentUser + 1)+"",(currentUser + 1)+"");

            TextView tvYes = (TextView)mUserDialog.getWindow().findViewById(R.id.tv_yes);
            TextView tvNo = (TextView)mUserDialog.getWindow().findViewById(R.id.tv_no);
            TextView tvContent = (TextView) mUserDialog.getWindow().findViewById(R.id.tv_content);
            tvContent.setText(contentStr);

            tvYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mUserDialog.dismiss();
                    boolean isFinished = editUserInformation(manager.getUserList().get(Integer.toString(currentUser)));

                    if (isFinished && verifyPeripheralReady()) {
                        mPeripheral.saveUserInformation(manager.getUserList().get(Integer.toString(currentUser)), currentUser);

                    }
                }
            });

            tvNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mUserDialog.dismiss();
                    Intent intent = new Intent(BodyIndicatorsSyncActivity.this, WeightDevicePersonInfoActivity.class);
                    // Forces the picker to choose a slot; its result comes back through
                    // onActivityResult with SAVE_USER_CODE.
                    intent.putExtra("is_force", true);
                    startActivityForResult(intent, SAVE_USER_CODE);

                }
            });
        }
    }

    /**
     * 根据当前用户资料填写设备用户信息
     *
     * @param userInfo
     * @return boolean
     */
    public boolean editUserInformation(TNTUserInformation userInfo) {
        // Fills the slot's record from the profile and stores it back in the manager's user list
        // under the slot key. It returns false without storing if reading the sex code throws.
        boolean result = true;
        long currentTime = System.currentTimeMillis();
        userInfo.setDate(new Date(currentTime));
        userInfo.setNickname((currentUser + 1)+"");
        String[] years = user.getFormat4BirthDay().split(DATE_UNIT);
        int year = Integer.parseInt(years[0]);
        // Calendar months start at 0, so "1990-05-20" becomes set(1990, 4, 20); the time of day
        // stays at the current time.
        int month = Integer.parseInt(years[1]) - 1;
        int day = Integer.parseInt(years[2]);
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        userInfo.setDateOfBirth(cal.getTime());

        int gender;
        try {
            // Maps 1 to 0 and 0 to 1; any other value gives its distance from 1.
            gender = Math.abs(user.getSex() - 1);
        } catch (Exception e) {
            return false;
        }
        userInfo.setGender(gender);
        userInfo.setHeight(user.tall);
        manager.setUserList(userInfo, Integer.toString(currentUser));
        return result;
    }

    /**
     * Shows the saved-device picker from the bottom; choosing an entry connects to that address
     * with the stored app UUID.
     */
    private void showUUIDSDialog(final String[] arrays) {
        dismessContactDialog();

        BaseDialog dialog = new BaseDialog.Builder(this, R.style.Dialog_Bottom_NewLine).setItems(arrays, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        address = uuidMap.get(arrays[which]);
                        UUID uuid = UUID.fromString(getLocalUUID());
                        deviceName = arrays[which];

                        if (!TextUtils.isEmpty(address) && uuid != null) {
                            mLoadingDialog = LoadingDialog.show(BodyIndicatorsSyncActivity.this);
                            mTNTBLEMgr.connect(address, uuid, mTargetDeviceType, false);
                        } else {
                            dismessContactDialog();
                            toast(R.string.str_weight_device_no_device);
                        }
                    }
                }).isShowFromBottom(true).create();
        dialog.show();
    }

    /**
     * Dismisses the contact dialog only when it is showing, so the many paths that call this can
     * do so repeatedly.
     */
    private void dismessContactDialog() {
        if (contactDialog != null && contactDialog.isShowing()) {
            contactDialog.dismiss();
        }
    }

    /**
     * Connected state: shows the device name, the one-based slot, the measure button and a
     * disconnect label on the connect button.
     */
    private void showConnectViews() {
        tvDeviceNumber.setText(deviceName);
        tvUserNumber.setText((currentUser + 1)+"");
        ivConnectStatus.setImageResource(R.drawable.connect_cheng_success);
        tvConnectStatus.setText(getString(R.string.str_weight_device_connect_success));
        tvOnTheDevice.setVisibility(View.GONE);
        rlConnect.setVisibility(View.VISIBLE);
        mWebViewTip.setVisibility(View.GONE);
        btnMeasure.setVisibility(View.VISIBLE);
        btnConnect.setText(getString(R.string.str_weight_device_disconnect));
    }

    /**
     * Disconnected state: closes any slot prompt, hides the device row and measure button, and
     * shows the tip again.
     */
    private void showDisconnectViews() {
        if (mUserDialog != null && mUserDialog.isShowing()) {
            mUserDialog.dismiss();
        }
        ivConnectStatus.setImageResource(R.drawable.connect_cheng_fail);
        tvConnectStatus.setText(getString(R.string.str_weight_device_connect_fail));
        tvOnTheDevice.setVisibility(View.GONE);
        rlConnect.setVisibility(View.GONE);
        mWebViewTip.setVisibility(View.VISIBLE);
        btnMeasure.setVisibility(View.GONE);
        btnConnect.setText(getString(R.string.str_weight_device_connect));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
        更改测量用户
         */
        if(requestCode==SAVE_USER_CODE && data!=null){
            // A changed slot runs the full reconnect cycle with the newly stored slot. Otherwise
            // the handler is passed back to MeasureManager so its messages reach this activity,
            // and the connected views are restored.
            boolean isRefresh = data.getBooleanExtra("is_refresh", false);
            if(isRefresh){
                disConnectDevice();
                initManager();
                initUserNum();
                isFirstConnect();

            }else{
                manager.setHandler(handler);

                showConnectViews();
            }


        }
        /** 表示用户打开蓝牙功能 **/
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_BT_ENABLE) {

            isFirstConnect();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the top-bar left button: it saves the UUID first if needed, and the
        // default handling then runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (connectStatus && !isSaveUUID) {
                isBack = true;
                saveUUID();
            } else {
                disConnectDevice();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
