package com.briroza.nuskin.ui.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.briroza.nuskin.model.BodyIndicators;

import java.util.UUID;

/**
 * 体脂秤（台湾）蓝牙服务：连接秤，发送用户资料，接收测量结果。
 * <p>
 * Bound by TwBodyIndicatorsSyncActivity. Events go out as broadcasts: ACTION_GATT_CONNECTED,
 * ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED, and ACTION_DATA_AVAILABLE with the
 * reading as BodyIndicators JSON in the "bodyIndicators" extra.
 * <p>
 * The scale has one service with a notify and a write characteristic. Once notifications are on,
 * the user profile is written: [0xFE, sex, age, height in cm]. A reading arrives as
 * [0xCF, weight (2 bytes, 0.1 kg), body fat (2, 0.1 %), body water (2, 0.1 %),
 * muscle (2, 0.1 kg), bone (1, 0.1 kg), visceral fat level (1), basal metabolism (2, kcal),
 * body age (1)], big-endian; [0xCE, weight (2)] frames while the weight settles are only logged.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED =
            "com.briroza.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED =
            "com.briroza.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED =
            "com.briroza.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE =
            "com.briroza.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_BODY_INDICATORS = "bodyIndicators";

    /** 体脂秤的服务 */
    public static final UUID SERVICE_UUID =
            UUID.fromString("18417b31-3002-44a2-9c13-0814d6136277");
    /** 秤发送数据（通知） */
    public static final UUID NOTIFY_UUID =
            UUID.fromString("c845c63e-2408-4125-a09c-751b75aab93c");
    /** 向秤写数据 */
    public static final UUID WRITE_UUID =
            UUID.fromString("fc936573-3ec9-4f17-8321-25ff5c91acab");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int FRAME_USER = 0xFE;
    private static final int FRAME_RESULT = 0xCF;
    private static final int FRAME_WEIGHING = 0xCE;
    private static final int RESULT_LENGTH = 14;

    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;

    private int mHeight;
    private int mSex;
    private int mAge;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    /**
     * 初始化蓝牙
     *
     * @return 蓝牙不可用时返回 false
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * 连接体脂秤，连接后把用户的身高、性别、年龄发给秤
     *
     * @return 无法开始连接时返回 false
     */
    public boolean connect(String address, int height, int sex, int age) {
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        mHeight = height;
        mSex = sex;
        mAge = age;
        if (mBluetoothGatt != null) {
            // 同一设备重连；换了设备则先放掉旧的连接
            if (address.equals(mBluetoothDeviceAddress)) {
                return mBluetoothGatt.connect();
            }
            close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    /** 断开连接 */
    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    private void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    private void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server, status " + status);
                close();
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onServicesDiscovered received: " + status);
                gatt.disconnect();
                return;
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notify =
                    service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            if (notify == null || !gatt.setCharacteristicNotification(notify, true)) {
                Log.w(TAG, "not a supported scale");
                gatt.disconnect();
                return;
            }
            BluetoothGattDescriptor descriptor =
                    notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                writeUserInfo(gatt);
                return;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                gatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writeUserInfo(gatt);
            } else {
                Log.w(TAG, "enable notification failed: " + status);
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            if (gatt == mBluetoothGatt && NOTIFY_UUID.equals(characteristic.getUuid())) {
                handleData(characteristic.getValue());
            }
        }
    };

    /** 发送用户资料：[0xFE, 性别, 年龄, 身高] */
    private void writeUserInfo(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic write =
                service == null ? null : service.getCharacteristic(WRITE_UUID);
        if (write == null) {
            Log.w(TAG, "write characteristic not found");
            gatt.disconnect();
            return;
        }
        write.setValue(new byte[]{(byte) FRAME_USER, (byte) mSex, (byte) mAge, (byte) mHeight});
        if (!gatt.writeCharacteristic(write)) {
            Log.w(TAG, "write user info failed");
        }
    }

    private void handleData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        int type = data[0] & 0xff;
        if (type == FRAME_WEIGHING && data.length >= 3) {
            Log.d(TAG, "weighing: " + unsigned(data, 1, 2) / 10.0 + "kg");
        } else if (type == FRAME_RESULT && data.length >= RESULT_LENGTH) {
            BodyIndicators indicators = parseResult(data);
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_BODY_INDICATORS, JSON.toJSONString(indicators));
            sendBroadcast(intent);
            // 测量完成，秤的工作结束
            disconnect();
        } else {
            Log.w(TAG, "unknown data from scale, type " + type);
        }
    }

    private BodyIndicators parseResult(byte[] data) {
        BodyIndicators indicators = new BodyIndicators();
        indicators.currentWeight = unsigned(data, 1, 2) / 10.0;
        indicators.fatRatio = unsigned(data, 3, 2) / 10.0;
        indicators.moisture = unsigned(data, 5, 2) / 10.0;
        indicators.muscleRatio = unsigned(data, 7, 2) / 10.0;
        indicators.skeletalRatio = unsigned(data, 9, 1) / 10.0;
        int visceralFat = unsigned(data, 10, 1);
        // 内脏脂肪等级按十倍保存（BodyIndicators.lactone）
        indicators.lactone = visceralFat * 10.0;
        indicators.formatLactone = visceralFat;
        indicators.metabolism = unsigned(data, 11, 2);
        indicators.bodyAge = unsigned(data, 13, 1);
        if (mHeight > 0) {
            double height = mHeight / 100.0;
            indicators.bmi = indicators.currentWeight / (height * height);
        }
        indicators.weighingDate = System.currentTimeMillis();
        return indicators;
    }

    private static int unsigned(byte[] data, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (data[offset + i] & 0xff);
        }
        return value;
    }
}
