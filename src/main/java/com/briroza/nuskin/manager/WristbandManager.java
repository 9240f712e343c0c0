/*
 * Manages a Bluetooth wristband: it scans for the band, connects to it, pulls its sleep and step
 * records, and uploads them to a server. After the band connects, a single Handler runs the steps
 * in order: vibrate the band, sync sleep data, then sync step data. The SDK's sleep and step
 * listeners set the readiness flags and debounce the upload messages. Two uploads run only after
 * both sleep and step data have arrived: today's totals and a batch for the six previous days. The
 * batch is posted once per connection. Both uploads retry after 15 seconds on failure.
 */
package com.briroza.nuskin.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.ListWristbandData;
import com.briroza.nuskin.model.WristbandData;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;
import com.yc.peddemo.sdk.BLEServiceOperate;
import com.yc.peddemo.sdk.BluetoothLeService;
import com.yc.peddemo.sdk.DataProcessing;
import com.yc.peddemo.sdk.DeviceScanInterfacer;
import com.yc.peddemo.sdk.ICallback;
import com.yc.peddemo.sdk.ICallbackStatus;
import com.yc.peddemo.sdk.SleepChangeListener;
import com.yc.peddemo.sdk.StepChangeListener;
import com.yc.peddemo.sdk.UTESQLOperate;
import com.yc.peddemo.sdk.WriteCommandToBLE;
import com.yc.peddemo.utils.CalendarUtils;
import com.yc.peddemo.utils.GlobalVariable;
import com.yc.pedometer.info.SleepTimeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the SDK's scan listener in the constructor, and as the service callback once the
 * Handler obtains the BLE service.
 */
public class WristbandManager implements DeviceScanInterfacer, ICallback {

    /**
     * Values passed to CallBack.onConnectStatusChanged and held in mStatus.
     */
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_DISCONNECT = 3;

    /**
     * Milliseconds after startScan() before the scan is stopped automatically.
     */
    private static final int SCAN_PERIOD = 15000;
    private static final int UPLOAD_DELAY = 1000; // 1 second

    private static final String TAG = "WristbandManager";
    private static final String DEBUG = "debug";

    private CallBack mCallBack;
    private static WristbandManager sInstance;
    private Context mContext;
    private BluetoothLeService mBluetoothLeService;
    private BLEServiceOperate mBLEServiceOperate;
    private WriteCommandToBLE mWriteCommand;
    private String mConnectingAddress;

    /**
     * One of the STATUS_ constants. It is written on connect, disconnect and service results, but
     * isConnected() reads a SharedPreferences flag instead of this field.
     */
    private int mStatus;

    /**
     * Set to true when the sleep sync starts. Cleared on disconnect or after today's upload
     * succeeds.
     */
    private boolean isSyncing;

    /**
     * Static and replaced on every getInstance call. Upload callbacks are built from it, so it
     * stays null if only init() was ever called.
     */
    private static Context mActivityContext;
    private UTESQLOperate mUTESQLOperate;

    /**
     * Set by the sleep and step listeners and reset on each new connection. Both uploads wait
     * until both flags are true.
     */
    private boolean isSleepDataReady;
    private boolean isStepDataReady;

    private SharedPreferences mSharedPreferences;

    /**
     * Message codes for mHandler. Several of them are removed and re-sent so that bursts of events
     * collapse into one delayed run.
     */
    private static final int HANDLER_GET_SERVICE = 10000;
    private static final int HANDLER_SAVE_DATA = 10001;
    private static final int HANDLER_SYNC_SLEEP_DATA = 10003;
    private static final int HANDLER_SYNC_STEP_DATA = 10002;
    private static final int HANDLER_UPLOAD_DATA = 10004;
    private static final int HANDLER_UPLOAD_MULTI_DATA = 10006;
    private static final int HANDLER_VIBRATION_BAND = 10005;

    /**
     * Allows the six-day batch upload. It is cleared after a successful batch and set again on
     * connect or through setCanUploadMultiData.
     */
    private boolean canUploadMultiData;
    /**
     * Stops a repeated step sync within one connection. Only a new CONNECTED result resets it.
     */
    private boolean isSyncingStep;
    /**
     * Latest step count from the step listener. It is reset to 0 on connect and disconnect.
     */
    private int mSteps;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that first
     * builds the manager. All sync and upload steps run serially there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SAVE_DATA:
                    mHandler.sendEmptyMessage(HANDLER_UPLOAD_DATA);
                    break;
                // Polls once a second until the SDK exposes its service. It then registers this
                // manager for connection results. Until that happens, connect and disconnect calls
                // only reschedule this poll.
                case HANDLER_GET_SERVICE:
                    mBluetoothLeService = mBLEServiceOperate.getBleService();
                    if (mBluetoothLeService == null) {
                        mHandler.sendEmptyMessageDelayed(HANDLER_GET_SERVICE, 1000);
                    } else {
                        mHandler.removeMessages(HANDLER_GET_SERVICE);
                        mBluetoothLeService.setICallback(WristbandManager.this);
                    }
                    break;
                case HANDLER_SYNC_STEP_DATA:
                    Log.i(TAG, " handleMessage: sync step data");
                    // Step sync is started by the sleep listener 10 seconds after the last sleep
                    // change. This guard keeps it to one request per connection.
                    if (isSyncingStep) {
                        Log.i(TAG, "handleMessage: already sync step");
                        break;
                    }
                    mWriteCommand.syncAllStepData(); //同步计步数据
                    isSyncingStep = true;
                    break;
                case HANDLER_SYNC_SLEEP_DATA:
                    Log.i(TAG, " handleMessage: sync sleep data");
                    isSyncing = true;
                    if (mCallBack != null) {
                        mCallBack.onSyncStatusChanged(true);
                    }
                    mWriteCommand.syncAllSleepData(); //同步睡眠数据
                    break;
                case HANDLER_UPLOAD_DATA:
                    uploadSportData();
                    break;
                case HANDLER_UPLOAD_MULTI_DATA:
                    uploadMultiData();
                    break;
                // First step after a connection. The band vibrates, and 500 ms later the sleep
                // sync begins.
                case HANDLER_VIBRATION_BAND:
                    Log.i(TAG, "handleMessage: 振动了");
                    mWriteCommand.findBand(1); //震动手环
                    mHandler.sendEmptyMessageDelayed(HANDLER_SYNC_SLEEP_DATA, 500);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Double-checked lazy creation on the application context. Unlike getInstance, it does not set
     * mActivityContext.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (WristbandManager.class) {
                if (sInstance == null) {
                    sInstance = new WristbandManager(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Stores the given context for later HTTP callbacks before returning the shared instance.
     */
    public static WristbandManager getInstance(Context context) {
        mActivityContext = context;
        if (sInstance == null) {
            synchronized (WristbandManager.class) {
                if (sInstance == null) {
                    sInstance = new WristbandManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private WristbandManager(Context context) {
        this.mContext = context;
        mBLEServiceOperate = BLEServiceOperate.getInstance(mContext);
        // The scan listener is registered only when BLE 4.0 is supported. Otherwise LeScanCallback
        // is never invoked.
        if (mBLEServiceOperate.isSupportBle4_0()) {
            mBLEServiceOperate.setDeviceScanListener(this);
        }
        mWriteCommand = new WriteCommandToBLE(mContext);
        mUTESQLOperate = new UTESQLOperate(mContext);

        DataProcessing dataProcessing = DataProcessing.getInstance(mContext);
        dataProcessing.setOnStepChangeListener(mStepChangeListener);
        dataProcessing.setOnSleepChangeListener(mSleepChangeListener);

        // Starts the one-second service poll. connectWristband fails to connect until that poll
        // succeeds.
        mHandler.sendEmptyMessageDelayed(HANDLER_GET_SERVICE,1000);

        mSharedPreferences = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);

        // A fresh instance is allowed one batch upload and one step sync.
        canUploadMultiData = true;
        isSyncingStep = false;
    }

    /**
     * Schedules the stop before starting, so every scan ends after 15 seconds. Each call adds
     * another stop timer.
     */
    public void startScan() {
        Log.i(TAG, "startScan");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, SCAN_PERIOD);
        mBLEServiceOperate.startLeScan();
        if (mCallBack != null) {
            mCallBack.onScanStatusChanged(true);
        }
    }

    /**
     * Starts a full scan after a delay of time ms. The scan still lasts SCAN_PERIOD after that.
     */
    public void startScan(int time) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, time);
    }

    public void stopScan() {
        mBLEServiceOperate.stopLeScan();
        if (mCallBack != null) {
            mCallBack.onScanStatusChanged(false);
        }
    }

    /**
     * Returns "" when no address is saved, so connectWristband() then does nothing.
     */
    public String getLastAddress() {
        return mSharedPreferences.getString("last_connect_device_address", "");
    }

    public void removeAddress() {
        mSharedPreferences
                .edit()
                .remove("last_connect_device_address")
                .commit();
    }

    /**
     * Reads a flag from the SDK's settings preferences file rather than mStatus, so it reflects
     * the value last stored there.
     */
    public boolean isConnected() {
        return mSharedPreferences.getBoolean("ble_connected", false);
    }

    /**
     * Reconnects to the last saved address only when the preferences flag says the band is not
     * connected.
     */
    public void connectWristband() {
        if (!isConnected()) {
            connectWristband(getLastAddress());
        }
    }

    /**
     * Empty or null addresses are ignored. If the service is not ready yet, the address is kept
     * but no connection is attempted; only the poll is rescheduled.
     */
    public void connectWristband(String address) {

        Log.i(TAG, "connectWristband address = " + address);
        if (!TextUtils.isEmpty(address)) {
            mConnectingAddress = address;
            if (mBluetoothLeService == null) {
                Log.i(TAG, "mBluetoothLeService is null ");
                mHandler.sendEmptyMessageDelayed(HANDLER_GET_SERVICE, 1000);
            } else {
                mBluetoothLeService.connect(mConnectingAddress);
                mStatus = STATUS_CONNECTING;
                if (mCallBack != null) {
                    mCallBack.onConnectStatusChanged(mConnectingAddress, STATUS_CONNECTING);
                }
            }
        }
    }

    /**
     * The listener is notified with the last address passed to connectWristband, which may be null
     * if none was ever set.
     */
    public void disConnectWristband() {
        if (mBluetoothLeService == null) {
            Log.i(TAG, "mBluetoothLeService is null ");
            mHandler.sendEmptyMessageDelayed(HANDLER_GET_SERVICE, 1000);
        } else {
            mBluetoothLeService.disconnect();
            mStatus = STATUS_DISCONNECT;
            if (mCallBack != null) {
                mCallBack.onConnectStatusChanged(mConnectingAddress, STATUS_DISCONNECT);
            }
        }
    }

    @Override
    public void LeScanCallback(BluetoothDevice bluetoothDevice, int rssi) {
        String logStr = Utils.plusString(new String[]{"LeScanCallback, device name= ", bluetoothDevice.getName(),
                "  ,device address = ", bluetoothDevice.getAddress()});
        Log.i(TAG, logStr);
        if (mCallBack != null) {
            mCallBack.onScanChanged(bluetoothDevice, rssi);
        }
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Handles the SDK's connection results. Statuses other than disconnect and connect are only
     * logged.
     */
    @Override
    public void OnResult(boolean result, int status) {
        if (status == ICallbackStatus.DISCONNECT_STATUS) {
            Log.i(TAG, "OnResult , DISCONNECT_STATUS");
            // On disconnect, any running sync is marked finished, but pending Handler messages are
            // left queued.
            mSteps = 0;
            mStatus = STATUS_DISCONNECT;
            isSyncing = false;
            if (mCallBack != null) {
                mCallBack.onSyncStatusChanged(false);
            }
            if (mCallBack != null) {
                mCallBack.onConnectStatusChanged(mConnectingAddress, mStatus);
            }
        } else if (status == ICallbackStatus.CONNECTED_STATUS) {
            Log.i(TAG, "OnResult ,CONNECTED_STATUS");
            mSteps = 0;
            mStatus = STATUS_CONNECTED;
            // Each new connection resets the sync and upload state, so one full sync and one batch
            // upload run again.
            isSyncingStep = false;
            isSleepDataReady = false;
            isStepDataReady = false;
            canUploadMultiData = true;
            if (mCallBack != null) {
                mCallBack.onConnectStatusChanged(mConnectingAddress, mStatus);
            }
            // Begins the chain: vibrate at 500 ms, sleep sync at 1000 ms, then step sync 10 s
            // after the last sleep change.
            mHandler.sendEmptyMessageDelayed(HANDLER_VIBRATION_BAND, 500);
        }
        String logStr = "OnResult" + " ,status = " + status;
        Log.i(DEBUG, logStr);
    }

    /**
     * Receives scan, connection and sync events on the Handler's thread or the SDK's callback
     * threads, whichever raised them.
     */
    public static interface CallBack {
        public void onScanChanged(BluetoothDevice bluetoothDevice, int rssi);

        public void onScanStatusChanged(boolean isStart);

        public void onConnectStatusChanged(String address, int type);

        public void onSyncStatusChanged(boolean isSyncing);
    }

    public BLEServiceOperate getBLEServiceOperate() {
        return mBLEServiceOperate;
    }

    /**
     * Each step update replaces mSteps and restarts both one-second upload timers. A burst of
     * updates leads to one upload each, one second after the last update.
     */
    public StepChangeListener mStepChangeListener = new StepChangeListener() {
        @Override
        public void onStepChange(int stepValue, float distanceValue, int calValue) {
            Log.i(TAG, "==============================================");
            Log.i(TAG, "+++++ StepChangeListener: steps = " + stepValue);
            mSteps = stepValue;
            isStepDataReady = true;
            mHandler.removeMessages(HANDLER_UPLOAD_DATA);
            mHandler.removeMessages(HANDLER_UPLOAD_MULTI_DATA);
            mHandler.sendEmptyMessageDelayed(HANDLER_UPLOAD_DATA, UPLOAD_DELAY);
            mHandler.sendEmptyMessageDelayed(HANDLER_UPLOAD_MULTI_DATA, UPLOAD_DELAY);
        }
    };

    /**
     * Each sleep change marks sleep data ready and pushes the step sync 10 seconds past this
     * event. It also restarts both upload timers.
     */
    public SleepChangeListener mSleepChangeListener = new SleepChangeListener() {
        @Override
        public void onSleepChange() {
            Log.i(TAG, "==============================================");
            Log.i(TAG, "***** SleepChangeListener ");
            isSleepDataReady = true;
            mHandler.removeMessages(HANDLER_SYNC_STEP_DATA);
            mHandler.sendEmptyMessageDelayed(HANDLER_SYNC_STEP_DATA, 10000);
            mHandler.removeMessages(HANDLER_UPLOAD_DATA);
            mHandler.removeMessages(HANDLER_UPLOAD_MULTI_DATA);
            mHandler.sendEmptyMessageDelayed(HANDLER_UPLOAD_DATA, UPLOAD_DELAY);
            mHandler.sendEmptyMessageDelayed(HANDLER_UPLOAD_MULTI_DATA, UPLOAD_DELAY);
        }
    };

    /**
     * Posts today's totals. It needs the preferences connection flag and both readiness flags, so
     * it stays silent until the sleep and step listeners have both fired.
     */
    public void uploadSportData() {

        if (!isConnected()) {
            Log.i(TAG, "uploadSportData: device un connected");
            return;
        }

        if (!(isSleepDataReady && isStepDataReady)) {
            Log.d(TAG, "uploadSportData data is not ready");
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("stepNum", mSteps);
            json.put("lightTime", getLightTime(0));
            json.put("deepTime", getDeepTime(0));
            // Today's record is stamped with the upload time. The batch records use
            // midnight-offset dates from makeData instead.
            json.put("synchroDate", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "uploadSportData: json = " + json);

        NuskinHttp.post(Url.uploadSportRecord(), json.toString(), new HttpCallBack(mActivityContext) {


            @Override
            public boolean onError(String errorMessage, int errorId, Exception exception) {
                Log.i(TAG, "upload sport record failed.");
                // Error id 1 leads to the login dialog with no retry. Any other error schedules
                // another attempt in 15 seconds, which reruns the full readiness checks.
                if (errorId == 1) {
                    dialogTogoLogin();
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_UPLOAD_DATA, 15000);//上传失败重新上传
                }
                return true;
            }

            @Override
            public void onSuccess(String data) {
                // A successful upload of today's totals ends the visible sync state.
                isSyncing = false;
                if (mCallBack != null) {
                    mCallBack.onSyncStatusChanged(false);
                }
                Log.i(TAG, "upload sport record success.");
            }
        });
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * Posts records for the six days before today. Unlike uploadSportData, it does not check the
     * connection flag.
     */
    public void uploadMultiData() {

        if (!(isSleepDataReady && isStepDataReady)) {
            Log.d(TAG, "data is not ready");
            return;
        }

        if (!canUploadMultiData) {
            Log.d(TAG, "uploadMultiData: canUploadMultiData is false");
            return;
        }
        List<WristbandData> arrayList = new ArrayList<>();
        // Offsets run from -1 (yesterday) to -6, so today is never included here.
        arrayList.add(makeData(-1));
        arrayList.add(makeData(-2));
        arrayList.add(makeData(-3));
        arrayList.add(makeData(-4));
        arrayList.add(makeData(-5));
        arrayList.add(makeData(-6));

        ListWristbandData list = new ListWristbandData();
        list.list = arrayList;
        String params = JSON.toJSONString(list);

        NuskinHttp.post(Url.uploadMultiSportRecord(), params, new HttpCallBack(mActivityContext) {

            @Override
            public boolean onError(String errorMessage, int errorId, Exception exception) {
                Log.i(TAG, "upload  multi sport record failed.");
                if (errorId == 1) {
                    dialogTogoLogin();
                } else {
                    mHandler.sendEmptyMessageDelayed(HANDLER_UPLOAD_MULTI_DATA, 15000); //如果上传失败,隔15秒再上传一次
                }
                return true;
            }

            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "upload multi sport record success.");
                // The flag is cleared only if both readiness flags are still set. A reconnect that
                // reset them in the meantime allows another batch.
                if (!(isSleepDataReady && isStepDataReady)) {
                    return;
                }
                canUploadMultiData = false;
            }
        });
    }

    /**
     * Builds one record for the date day days from now. For example, day -1 on a date of 10 March
     * gives "20240309"-style yyyyMMdd for 9 March, used as the step query key, with sleep taken
     * from getLightTime and getDeepTime.
     */
    public WristbandData makeData(int day) {
        Calendar mCalendar = Calendar.getInstance();
        Date date = new Date();
        mCalendar.setTime(date);
        // The date is shifted by calendar days, so month and year boundaries are handled by
        // Calendar.
        mCalendar.add(Calendar.DATE, day);
        date = mCalendar.getTime();


        // The SQL step query is keyed by this eight-digit string, so the pattern must match what
        // the SDK stores.
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMdd");
        String res = formater.format(date);

        WristbandData data = new WristbandData();
        data.debugTime = res;
        data.synchroDate = date.getTime();

        // The step count comes from the local database for that date, not from the live value in
        // mSteps.
        data.stepNum = mUTESQLOperate.queryStepDate(res);
        data.lightTime = getLightTime(day);
        data.deepTime = getDeepTime(day);

        return data;
    }

    /**
     * Setting this to true allows another six-day upload before the next reconnect.
     */
    public void setCanUploadMultiData(boolean canUploadMultiData) {
        this.canUploadMultiData = canUploadMultiData;
    }

    /**
     * Queries the sleep record spanning the calendar day before day up to day. For example, day 0
     * covers yesterday to today. Returns 0 when no record exists.
     */
    private int getDeepTime(int day) {
        SleepTimeInfo sleepTimeInfo = mUTESQLOperate.querySleepInfo(CalendarUtils.getCalendar(day - 1), CalendarUtils.getCalendar(day));
        return (sleepTimeInfo == null) ? 0 : sleepTimeInfo.getDeepTime();
    }

    /**
     * Uses the same query window as getDeepTime, so both values come from the same sleep record.
     * Returns 0 when none is found.
     */
    private int getLightTime(int day) {
        SleepTimeInfo sleepTimeInfo = mUTESQLOperate.querySleepInfo(CalendarUtils.getCalendar(day - 1), CalendarUtils.getCalendar(day));
        return (sleepTimeInfo == null) ? 0 : sleepTimeInfo.getLightTime();
    }
}
