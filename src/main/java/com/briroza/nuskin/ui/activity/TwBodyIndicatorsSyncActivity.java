package com.briroza.nuskin.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.briroza.common.widget.NoScrollListView;
import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.YToast;
import com.briroza.common.widget.loading.LoadingDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.constant.Url;
import com.briroza.nuskin.model.BodyIndicators;
import com.briroza.nuskin.model.User;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.LeDeviceListAdapter;
import com.briroza.nuskin.ui.service.BluetoothLeService;
import com.briroza.nuskin.util.ClsUtils;
import com.briroza.nuskin.util.http.HttpCallBack;
import com.briroza.nuskin.util.http.NuskinHttp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台湾人体指标同步界面
 */
public class TwBodyIndicatorsSyncActivity extends NuskinActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "TwBodyIndicatorsSync";
    private static final int REQUEST_ENABLE_BT = 1;

    //可连接设备的名称
    private static final String[] FILTER_DATAS = new String[]{"FTG-315", "FLG-756", "BTG-305"};
    private NoScrollListView mListView;
    private LeDeviceListAdapter mAdapter;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Only one connect call may be in flight; set once the service is asked to connect and cleared
     * on failure or disconnect.
     */
    private boolean isConnecting;
    /**
     * Set once a reading has arrived, so the disconnect that follows it is not reported as a lost
     * connection.
     */
    private boolean isUploading;
    private Button mConnectButton;
    private LoadingDialog mLoadingDialog;
    private BluetoothDevice mConnectDevice;

    private BluetoothLeService mBluetoothLeService;

    private int mHeight;
    private int mSex;
    private int mAge;
    //自动连接时间 （ms）
    private static final long MIN_SCAN_PERIOD = 2000;
    //设备扫描的时间（ms）
    private static final long SCAN_PERIOD = 10000;
    /**
     * Time the current scan began; a device found after MIN_SCAN_PERIOD triggers the single-device
     * auto-connect check at once.
     */
    private long mStartScan;
    private ArrayList<BluetoothDevice> mScanDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twbody_inficator_sync);
        //检查蓝牙是否可用
        isSupport();
        validateUserData();
        // mHandler is created after isSupport and validateUserData, which may already have called
        // finish; onCreate still runs to the end in that case.
        mHandler = new Handler();
        mScanDatas = new ArrayList<>();
        //绑定蓝牙service
        Intent bindService = new Intent(this, BluetoothLeService.class);
        // The service connects asynchronously, so mBluetoothLeService stays null until
        // onServiceConnected; connect() fails the attempt if it is still null.
        bindService(bindService, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        TopBar topBar = findViewById(R.id.top_bar);
        topBar.setOnTopBarListener(this);
        mConnectButton = findViewById(R.id.btn_connect);
        mConnectButton.setOnClickListener(this);
        WebView tip = findViewById(R.id.tip);
        // The tip is static HTML from a string resource, so no base URL or history URL is needed.
        tip.loadDataWithBaseURL("null", getString(R.string.ocare_body_indicators_sync_tip),
                "text/html", "utf-8", null);
        mAdapter = new LeDeviceListAdapter(this);
        mListView = findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.briroza.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.briroza.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.briroza.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.briroza.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered in onStart and unregistered in onStop, so bond and GATT events are missed
        // while the screen is not visible.
        registerReceiver(mGattUpdateReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If onCreate finished early because the device has no Bluetooth LE, mBluetoothAdapter is
        // null here.
        if (!mBluetoothAdapter.isEnabled()) {
            Log.i(TAG, "onResume: bt is un enable try open it");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * 布局不可见确定对话框已经消失
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Scanning stops without result checks here, so the "no device" toast and the button reset
        // never fire in the background.
        LoadingDialog.dismiss(mLoadingDialog);
        //取消扫描
        stopScan(false);
        try {
            // The receiver may not be registered if start and stop do not pair up; the exception
            // is swallowed so onStop always completes.
            unregisterReceiver(mGattUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消连接
        if (mBluetoothLeService != null) {
            // Drops any GATT link before unbinding, so the service does not keep a connection to a
            // scale after the screen is gone.
            mBluetoothLeService.disconnect();
        }
        //解绑
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    /**
     * 是否支持蓝牙的判断
     */
    private void isSupport() {
        //判断手机是否支持蓝牙功能
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            YToast.makeText(this, R.string.str_not_support_ble, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            //检查手机是否支持蓝牙
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            //手机是否支持蓝牙判断
            if (mBluetoothAdapter == null) {
                YToast.makeText(this, R.string.str_not_support_bluetooth, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * 用户信息的校验
     */
    private void validateUserData() {
        // Height, sex and age are sent to the scale when connecting, so the screen closes if any
        // of them is out of range.
        User user = getNuskinApplication().getUser_2();
        //校验身高
        if (user.getTall() <= 0 || user.getTall() > 300) {
            toast(R.string.modify_right_height);
            finish();
        } else {
            mHeight = user.getTall();
            mSex = user.getSex();
            // Age counted in whole 365-day years, ignoring leap days: about 30 × 365 days of
            // milliseconds gives 30.
            int age = (int) ((System.currentTimeMillis() - user.getBirthDay()) / 1000 / 60 / 60 /
                    24 / 365);
            if (age < 0 || age > 80) {
                toast(R.string.modify_right_age);
                finish();
            } else {
                mAge = age;
            }
        }
    }

    /**
     * 扫描蓝牙设备
     */
    private void scanLeDevice() {
        Log.i(TAG, "scanLeDevice");
        isUploading = false;
        // Each new scan starts with an empty result list and clears the upload flag, so the next
        // disconnect is reported again.
        startScan();
        mStartScan = System.currentTimeMillis();
        // After SCAN_PERIOD the scan always stops; if nothing matched, the connect button comes
        // back.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan(true);
            }
        }, SCAN_PERIOD);
        //如果只有一台设备自动连接
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAutoConnect();
            }
        }, MIN_SCAN_PERIOD);
    }

    /**
     * 开始搜索蓝牙设备
     */
    private void startScan() {
        Log.i(TAG, "startScan");
        mScanDatas.clear();
        mConnectButton.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * 停止扫描
     *
     * @param checkData 是否要去检查扫描结果
     */
    private synchronized void stopScan(boolean checkData) {
        Log.i(TAG, "stopScan: checkData = " + checkData +
                "  ,size = " + mScanDatas.size());
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if (!checkData) {
            Log.i(TAG, "stopScan: not need check");
            return;
        }
        // Only the empty case changes the UI; with results the list stays visible so the user can
        // pick one.
        if (mScanDatas.size() <= 0) {
            //没有找到设备
            toast(R.string.str_weight_device_no_device);
            mConnectButton.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            LoadingDialog.dismiss(mLoadingDialog);
        }

    }

    /**
     * 检测是否可以自动连接
     */
    private void checkAutoConnect() {
        // Auto-connect happens only when exactly one matching device was found; with two or more
        // the user picks from the list.
        if (mScanDatas != null && mScanDatas.size() == 1) { //自动连接
            BluetoothDevice device = mScanDatas.get(0);
            connect(device);
        }
    }

    /**
     * 连接设备
     *
     * @param device 要连接设备的对象
     */
    private void connect(BluetoothDevice device) {
        Log.i(TAG, "connect, isConnecting = " + isConnecting);
        // Stored before the checks so onServiceConnected can retry this device once the service
        // binds.
        mConnectDevice = device;
        if (mConnectDevice == null) {
            Log.i(TAG, "connect: device is null ");
            updateUIbyConnectFailed();
            return;
        }

        if (mBluetoothLeService == null) {
            Log.i(TAG, "connect: mBluetoothLeService is null");
            updateUIbyConnectFailed();
            return;
        }
        int state = mConnectDevice.getBondState();
        Log.i(TAG, "connect: state = " + state);
        // An unpaired device only starts bonding here; the connection is made later when
        // ACTION_BOND_STATE_CHANGED reports bonding has ended.
        if (state == BluetoothDevice.BOND_NONE) { //没有配对
            boolean isOk = false;
            //尝试配对
            try {
                isOk = ClsUtils.createBond(device.getClass(), device);
            } catch (Exception e) {
                Log.i(TAG, "updateUI: e = " + e);
                e.printStackTrace();
            }
            Log.i(TAG, "updateUI: isOk = " + isOk);
            // A device still BOND_BONDING falls through both branches and waits for the bond-state
            // broadcast.
            if (!isOk) { //如果配对不成功
                updateUIbyConnectFailed();
                return;
            }
        } else if (state == BluetoothDevice.BOND_BONDED) {//如果配对成功
            // Guards against a second connect when both the timed check and a later scan result
            // call checkAutoConnect.
            if (!isConnecting) {
                //可以开始连接设备了
                Log.i(TAG, "connect: mHeight = " + mHeight + "  ,mSex = " + mSex + " ," +
                        "mAge = " + mAge + " , " + "btaddress = " + mConnectDevice.getAddress());
                mBluetoothLeService.connect(mConnectDevice.getAddress(), mHeight, mSex, mAge);
                isConnecting = true;
            }
        }
    }

    private void updateUIbyConnectFailed() {
        YToast.makeText(this, R.string.str_weight_device_connect_failed, Toast.LENGTH_SHORT).show();
        isConnecting = false;
        LoadingDialog.dismiss(mLoadingDialog);
        mConnectButton.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void updateUIbyDisconnect() {
        // Runs on the UI thread because the caller cannot be assumed to be on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isConnecting = false;
                //切换UI
                mListView.setVisibility(View.GONE);
                mConnectButton.setVisibility(View.VISIBLE);
                YToast.makeText(TwBodyIndicatorsSyncActivity.this, R.string.body_scale_already_disconnect, Toast.LENGTH_SHORT).show();
                LoadingDialog.dismiss(mLoadingDialog);
            }
        });
    }

    //搜索到设备的回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device == null) {
                Log.i(TAG, "onLeScan: device is null");
            } else {
                String name = device.getName();
                if (TextUtils.isEmpty(name)) {
                    Log.i(TAG, "onLeScan: device name is empty just return");
                } else { //名字不为空
                    name = name.trim();
                    // The same device is reported many times during a scan; duplicates are dropped
                    // so the list and the one-device check stay correct.
                    if (mScanDatas.contains(device)) {
                        Log.i(TAG, "onLeScan: have already add");
                    } else {
                        for (String filter_data : FILTER_DATAS) {
                            // Names are matched after trimming and without case against
                            // FILTER_DATAS; any other device is ignored.
                            if (filter_data.equalsIgnoreCase(name)) {
                                mScanDatas.add(device);
                                mAdapter.setData(mScanDatas);
                                // A second match means the user must choose, so the waiting dialog
                                // is closed to show the list.
                                if (mScanDatas.size() > 1) {
                                    //连接机器界面消失
                                    LoadingDialog.dismiss(mLoadingDialog);
                                }
                                // Before MIN_SCAN_PERIOD the delayed check handles auto-connect;
                                // after it a new match checks right away.
                                if (System.currentTimeMillis() - mStartScan > MIN_SCAN_PERIOD) {
                                    checkAutoConnect();
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    //蓝牙服务
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            // Without a usable service the screen cannot work, so it closes.
            if (!mBluetoothLeService.initialize()) { //如果初始化不可用
                finish();
            } else if (mConnectDevice != null) { //等待连接的设备不为null
                mLoadingDialog = LoadingDialog.show(TwBodyIndicatorsSyncActivity.this);
                connect(mConnectDevice);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive: action =" + action);
            if ("com.briroza.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) { //如果蓝牙断开连接
                isConnecting = false;
                //如果不是上传数据时的断开连接，则认为是连接意外中断
                if (!isUploading) {
                    Log.i(TAG, "onReceive: not receive data");
                    updateUIbyDisconnect();
                }
            } else if ("com.briroza.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) { //接收到发过来的数据
                String indicators_string =
                        intent.getStringExtra("bodyIndicators");
                if (TextUtils.isEmpty(indicators_string)) {
                    Log.i(TAG, "onReceive: indicators string is emptry return ");
                    return;
                }
                Log.d(TAG, "onReceive: indicators = " + indicators_string);
                BodyIndicators bodyIndicators = null;
                try {
                    bodyIndicators = JSON.parseObject(indicators_string,
                            BodyIndicators.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onReceive: e = " + e);
                }
                if (bodyIndicators == null) {
                    Log.d(TAG, "onReceive: bodyIndicators is null just return ");
                    return;
                }
                //不再接收连接断开的后的提示
                isUploading = true;
                //上传数据
                uploadData(bodyIndicators);
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_BOND_STATE_CHANGED)) { //如果是配对状态改变
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice current_device = mConnectDevice;
                //判断是否是同一个设备才做状态改变
                if (current_device == null || !current_device.equals(device)) {
                    Log.i(TAG, "onReceive: device is not same can not changed state");
                    return;
                }
                int state =
                        intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                                BluetoothDevice.BOND_NONE);
                Log.i(TAG, "onReceive: bondState == " + state);
                //配对过程已结束（成功或失败）
                if (state == BluetoothDevice.BOND_BONDED) {
                    //连接设备
                    connect(current_device);
                } else if (state != BluetoothDevice.BOND_BONDING) {
                    updateUIbyConnectFailed();
                }
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) { //如果是蓝牙状态改变了
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) { //如果不可用
                    finish();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_connect: //点击后开始扫描
                mLoadingDialog = LoadingDialog.show(this);
                scanLeDevice();
                break;
        }
    }

    /**
     * 当等待开启蓝牙的时候
     * 判断结果 RESULT_CANCELED
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT &&
                resultCode == RESULT_CANCELED) { //用户拒绝开启蓝牙
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = mScanDatas.get(position);
        if (device == null) {
            Log.i(TAG, "onItemClick: device is null");
        } else {
            //连接设备
            mLoadingDialog = LoadingDialog.show(this);
            connect(device);
        }
    }

    /**
     * 上传数据
     */
    private void uploadData(final BodyIndicators bodyIndicators) {
        String param = getParam(bodyIndicators);
        if (TextUtils.isEmpty(param)) {
            Log.i(TAG, "uploadData: param is empty ");
        } else {
            Log.i(TAG, "uploadData: upload data");
            NuskinHttp.post(this, Url.getSaveRecord(), param, new HttpCallBack(this) {
                @Override
                public boolean onError(String errorMessage, int type, Exception e) {
                    Log.i(TAG, "uploadData: upload failed");
                    LoadingDialog.dismiss(mLoadingDialog);
                    mConnectButton.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    return super.onError(errorMessage, type, e);
                }

                @Override
                public void onSuccess(String response) {
                    LoadingDialog.dismiss(mLoadingDialog);
                    mConnectButton.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    TwBodyIndicatorsSyncActivity.this.saveBoolean("home_info_need_refresh", true);
                    TwBodyIndicatorsSyncActivity.this.saveString("key_current_weight", bodyIndicators.getCurrentWeightString());
                    Intent i = new Intent();
                    i.setClass(TwBodyIndicatorsSyncActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
        }
    }


    /**
     * 转换体质指标返回为json数据格式
     *
     * @param bodyIndicators 体质指标对象
     * @return 转换的json字符串
     */
    private String getParam(BodyIndicators bodyIndicators) {
        if (bodyIndicators == null) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                long date = System.currentTimeMillis();
                jsonObject.put("weighingDate", date);
                //当前体重
                String mCurrentWeightS = bodyIndicators.getCurrentWeightString();
                jsonObject.put("currentWeight", mCurrentWeightS);
                //脂肪率
                String mFatRatioS = bodyIndicators.getFatRatioString();
                jsonObject.put("fatRatio", mFatRatioS);
                //内脏脂肪
                double lactone = bodyIndicators.formatLactone * 10.0;
                jsonObject.put("lactone", lactone);

                //骨骼率
                String skeletalRatio = bodyIndicators.getSkeletalRatioString();
                jsonObject.put("skeletalRatio", skeletalRatio);
                //肌肉率
                String muscleRatio = bodyIndicators.getMuscleRatioString();
                jsonObject.put("muscleRatio", muscleRatio);

                //基础代谢
                String bms = bodyIndicators.getMetabolism();
                jsonObject.put("metabolism", bms);
                //BMI
                String bmi = bodyIndicators.getBmiString();
                jsonObject.put("bmi", bmi);
                //水分
                String moisture = bodyIndicators.getMoistureString();
                jsonObject.put("moisture", moisture);
                //身体年龄
                String bodyAge = Integer.toString(bodyIndicators.getBodyAge());
                jsonObject.put("bodyAge", bodyAge);
                // Marks the record as a device reading, 0, unlike the other fields that come from
                // the scale.
                jsonObject.put("isAuto", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException leaves the fields that were put before it, so a partial object can
            // still be sent.
            return jsonObject.toString();
        }
    }

}
