/*
 * A bound client calls initialize and then connect with the scale's address and the user's height.
 * From then on the GATT callback object drives the session. Connecting starts service discovery,
 * discovery fills the step queue, and each read or descriptor-write completion sends the next
 * queued request. Indications then feed publish. The open GATT, the queue, the feature and
 * measurement maps and the unit factors are fields shared by all the callbacks. Each callback
 * first checks that its GATT is the current one. A disconnect, whether asked for or not, ends in
 * close(), so the next connect builds a new GATT.
 */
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
import com.briroza.nuskin.util.TwBodyScaleUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * 体脂秤（台湾）蓝牙服务：连接秤，接收测量结果。
 * <p>
 * Bound by TwBodyIndicatorsSyncActivity. Events go out as broadcasts: ACTION_GATT_CONNECTED,
 * ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED, and ACTION_DATA_AVAILABLE with the
 * reading as BodyIndicators JSON in the "bodyIndicators" extra.
 * <p>
 * The scale speaks the standard Bluetooth Weight Scale (0x181D) and Body Composition (0x181B)
 * services. One GATT request at a time: read Weight Scale Feature (0x2A9E) and Body Composition
 * Feature (0x2A9B), then enable indications (CCC 0x2902) on Weight Measurement (0x2A9D) and Body
 * Composition Measurement (0x2A9C). Packets are parsed with TwBodyScaleUtils; once the body
 * measurement (when the scale has that service) and a weight have arrived, the reading is sent and
 * the link dropped. Masses in lb are turned into kg, basal metabolism from kJ into kcal. What the
 * packets lack is worked out here: BMI from the user's height, body water % from the water mass,
 * bone mass as fat-free minus soft lean mass. Basal metabolism, visceral fat and body age stay 0
 * when the packets don't carry them.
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
    /**
     * The value is a JSON string, not a parcelable, so receivers parse it back into
     * BodyIndicators.
     */
    public static final String EXTRA_BODY_INDICATORS = "bodyIndicators";

    /**
     * Full 128-bit UUIDs are needed so that equals() matches the UUIDs Android reports for the
     * scale's services, characteristics and descriptor.
     */
    public static final UUID WEIGHT_SERVICE = uuid16(0x181D);
    public static final UUID WEIGHT_FEATURE = uuid16(0x2A9E);
    public static final UUID WEIGHT_MEASUREMENT = uuid16(0x2A9D);
    public static final UUID BODY_SERVICE = uuid16(0x181B);
    public static final UUID BODY_FEATURE = uuid16(0x2A9B);
    public static final UUID BODY_MEASUREMENT = uuid16(0x2A9C);
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid16(0x2902);

    /**
     * Example: a reading of 150 lb times this factor gives about 68.04 kg.
     */
    private static final double KG_PER_LB = 0.45359237;

    /**
     * The binder returns this same instance, so a client in the same process calls the public
     * methods directly.
     */
    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;

    /**
     * Height in centimetres. publish divides it by 100 to get metres, and a value of 0 or less
     * leaves BMI at 0 unless the weight packet carries one.
     */
    private int mHeight;

    /** 待做的 GATT 请求：特征值要读，描述符要写（打开指示） */
    private final LinkedList<Object> mSteps = new LinkedList<>();
    /**
     * True when the body-composition steps were queued. publish then holds off until a body packet
     * has arrived, even if a weight packet came first.
     */
    private boolean mWaitBody;
    /**
     * The feature maps come from the reads and are passed to the measurement parsers. The
     * measurement maps hold the latest parsed packet of each kind until publish uses them.
     */
    private Map<String, String> mWeightFeature, mBodyFeature, mWeight, mBody;
    /**
     * Each factor turns that packet's masses into kg: 1 for metric packets, KG_PER_LB for imperial
     * ones.
     */
    private double mWeightUnit = 1, mBodyUnit = 1;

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
        // Closing here keeps the GATT link from outliving its client.
        close();
        return super.onUnbind(intent);
    }

    /**
     * 初始化蓝牙
     *
     * @return 蓝牙不可用时返回 false
     */
    public boolean initialize() {
        // The manager is fetched once and kept, but the adapter is looked up again on every call.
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
     * 连接体脂秤；身高、性别、年龄用来算出秤的测量值里没有的指标
     *
     * @return 无法开始连接时返回 false
     */
    public boolean connect(String address, int height, int sex, int age) {
        // checkBluetoothAddress accepts only upper-case "XX:XX:XX:XX:XX:XX" strings, so any other
        // form is rejected before a connection is tried.
        if (mBluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        mHeight = height;
        if (mBluetoothGatt != null) {
            // 同一设备重连；换了设备则先放掉旧的连接
            if (address.equals(mBluetoothDeviceAddress)) {
                // This reuses the existing GATT. The return value only says whether the reconnect
                // attempt started.
                return mBluetoothGatt.connect();
            }
            close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        Log.d(TAG, "Trying to create a new connection.");
        // autoConnect false asks for a direct connection attempt. All results arrive in
        // mGattCallback, which ignores them unless its gatt equals mBluetoothGatt.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        // connectGatt can return null, and then connect reports failure.
        return mBluetoothGatt != null;
    }

    /** 断开连接 */
    public void disconnect() {
        if (mBluetoothGatt == null) {
            return;
        }
        // The link is not closed here. onConnectionStateChange receives STATE_DISCONNECTED and
        // calls close().
        mBluetoothGatt.disconnect();
    }

    /**
     * Clearing the address as well makes the next connect to the same device build a new GATT
     * instead of reusing a closed one.
     */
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
            // Callbacks from a GATT that close() has already dropped, or that was replaced by
            // connecting to another device, have no effect.
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Services are discovered only once the link is up. onServicesDiscovered continues
                // from there.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server, status " + status);
                // Closing before the broadcast means a receiver that reconnects straight away gets
                // a new GATT rather than the closed one.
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
            // The queue and maps are reset so that nothing from an earlier session is mixed into
            // this one.
            mSteps.clear();
            mWeightFeature = mBodyFeature = mWeight = mBody = null;
            // The body steps are queued first, so the queue runs: body feature read, body CCC
            // write, weight feature read, weight CCC write. The weight addSteps call must stay the
            // left operand of the && below; if it came after !mWaitBody, short-circuiting would
            // skip queuing the weight steps whenever the body service is present.
            mWaitBody = addSteps(gatt.getService(BODY_SERVICE), BODY_FEATURE, BODY_MEASUREMENT);
            if (!addSteps(gatt.getService(WEIGHT_SERVICE), WEIGHT_FEATURE, WEIGHT_MEASUREMENT)
                    && !mWaitBody) {
                Log.w(TAG, "not a supported scale");
                gatt.disconnect();
                return;
            }
            // This sends the first request. Each later one is sent only from a completion
            // callback, so at most one GATT request is in flight.
            nextStep(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "read feature failed: " + status);
                gatt.disconnect();
                return;
            }
            // Each feature read comes before its measurement's indications are enabled, because of
            // the queue order. The feature map is therefore in place before the first measurement
            // packet is parsed.
            if (WEIGHT_FEATURE.equals(characteristic.getUuid())) {
                mWeightFeature = TwBodyScaleUtils.unpackWeightFeature(characteristic.getValue());
            } else if (BODY_FEATURE.equals(characteristic.getUuid())) {
                mBodyFeature = TwBodyScaleUtils.unpackBodyFeature(characteristic.getValue());
            }
            nextStep(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                nextStep(gatt);
            } else {
                Log.w(TAG, "enable indication failed: " + status);
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            // Byte 0 is the flags field of both measurement packets.
            byte[] value = characteristic.getValue();
            // 标志位第 0 位：0 公制（kg），1 英制（lb）
            double unit = (value[0] & 0x01) == 0 ? 1 : KG_PER_LB;
            if (WEIGHT_MEASUREMENT.equals(characteristic.getUuid())) {
                // Parsing depends on the feature map read earlier. Only the latest packet of each
                // kind is kept.
                mWeight = TwBodyScaleUtils.unpackWeightMeasurement(mWeightFeature, value);
                mWeightUnit = unit;
            } else if (BODY_MEASUREMENT.equals(characteristic.getUuid())) {
                mBody = TwBodyScaleUtils.unpackBodyMeasurement(mBodyFeature, value);
                mBodyUnit = unit;
            }
            // publish runs after every packet and returns early until it has what it needs.
            publish();
        }
    };

    /** 服务里有功能值和测量值（带 CCC）时，排上读功能值、打开测量值指示两步 */
    private boolean addSteps(BluetoothGattService service, UUID feature, UUID measurement) {
        // Both the feature characteristic and the measurement's CCC descriptor must exist; if
        // either is missing, nothing is queued for this service. A missing service gives false the
        // same way.
        BluetoothGattCharacteristic f = service == null ? null : service.getCharacteristic(feature);
        BluetoothGattCharacteristic m =
                service == null ? null : service.getCharacteristic(measurement);
        BluetoothGattDescriptor ccc =
                m == null ? null : m.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (f == null || ccc == null) {
            return false;
        }
        mSteps.add(f);
        mSteps.add(ccc);
        return true;
    }

    private void nextStep(BluetoothGatt gatt) {
        // poll returns null when the queue is empty, and null matches neither instanceof test.
        Object step = mSteps.poll();
        boolean ok;
        if (step instanceof BluetoothGattCharacteristic) {
            ok = gatt.readCharacteristic((BluetoothGattCharacteristic) step);
        } else if (step instanceof BluetoothGattDescriptor) {
            BluetoothGattDescriptor ccc = (BluetoothGattDescriptor) step;
            // Short-circuit order: first turn on local delivery of the characteristic's updates,
            // then set the descriptor value, then write it so the scale starts indicating. If an
            // earlier step fails, the later ones are skipped.
            ok = gatt.setCharacteristicNotification(ccc.getCharacteristic(), true)
                    && ccc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                    && gatt.writeDescriptor(ccc);
        } else {
            return; // 准备好了，等秤发测量值
        }
        if (!ok) {
            Log.w(TAG, "gatt request failed");
            gatt.disconnect();
        }
    }

    /** 有了身体成分（秤有这个服务时）和体重，就把结果发出去 */
    private void publish() {
        // An empty map lets every body lookup below return 0 without a null check.
        Map<String, String> body = mBody == null ? Collections.<String, String>emptyMap() : mBody;
        if (mWaitBody && mBody == null) {
            return;
        }
        // A weight inside the body packet wins over the weight packet. Example: body has no
        // "weight" and the weight packet says 150 in lb, giving 150 × 0.45359237 ≈ 68.04 kg. With
        // neither, num returns 0 and publish waits for the next packet.
        double weight = body.containsKey("weight") ? num(body, "weight") * mBodyUnit
                : num(mWeight, "weight") * mWeightUnit;
        if (weight <= 0) {
            return;
        }
        BodyIndicators indicators = new BodyIndicators();
        indicators.currentWeight = weight;
        indicators.fatRatio = num(body, "bodyfatPercentage");
        // Fat is a percentage, so it is not unit-scaled; muscle is a mass and is.
        indicators.muscleRatio = num(body, "muscleMass") * mBodyUnit;
        // 骨量 = 去脂体重 - 软瘦体重
        if (body.containsKey("fatFreeMass") && body.containsKey("softLeanMass")) {
            // Example: fat-free mass 55 and soft lean mass 52 in kg give a bone mass of 3 kg.
            indicators.skeletalRatio =
                    (num(body, "fatFreeMass") - num(body, "softLeanMass")) * mBodyUnit;
        }
        // The water mass becomes a percentage of the final weight. Example: 38 kg of 70 kg gives
        // about 54.3. With no body packet, the result is 0.
        indicators.moisture = num(body, "bodyWaterMass") * mBodyUnit / weight * 100;
        double height = mHeight / 100.0;
        if (mWeight != null && mWeight.containsKey("bmi")) {
            indicators.bmi = num(mWeight, "bmi");
        } else if (mHeight > 0) {
            // Example: 70 kg at 175 cm gives 70 / (1.75 × 1.75) ≈ 22.86.
            indicators.bmi = weight / (height * height);
        }
        // 标准包里基础代谢的单位是 kJ
        if (body.containsKey("basalMetabolosm")) {
            // Example: 6276 kJ / 4.184 gives 1500 kcal.
            indicators.metabolism = num(body, "basalMetabolosm") / 4.184;
        }
        indicators.weighingDate = System.currentTimeMillis();
        // Both maps are cleared, so another publish needs a new pair of packets.
        mWeight = mBody = null;
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_BODY_INDICATORS, JSON.toJSONString(indicators));
        // The intent is a plain broadcast, so any registered receiver for ACTION_DATA_AVAILABLE
        // gets the JSON reading.
        sendBroadcast(intent);
        // 测量完成，秤的工作结束
        disconnect();
    }

    /** 表里的数值（String.format 按默认语言，可能用逗号作小数点）；没有时为 0 */
    private static double num(Map<String, String> map, String key) {
        String value = map == null ? null : map.get(key);
        // A value that is still not a number after the comma swap makes parseDouble throw
        // NumberFormatException.
        return value == null ? 0 : Double.parseDouble(value.replace(',', '.'));
    }

    /** 16 位的标准 UUID 套上蓝牙基础 UUID 0000xxxx-0000-1000-8000-00805f9b34fb */
    private static UUID uuid16(int uuid) {
        // Example: 0x2A9D becomes 00002a9d-0000-1000-8000-00805f9b34fb. The 16-bit value is
        // shifted into bits 32–47 of the high half, and 0x1000 fills its low bits.
        return new UUID(((long) uuid << 32) | 0x1000L, 0x800000805f9b34fbL);
    }
}
