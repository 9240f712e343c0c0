// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.BluetoothLeService (not in
// the tree, can't be had), written from ConnectGattTask, GattCallbackHandler, WristbandManager and
// BLEServiceOperate. It connects to the band over Android's BluetoothGatt; GattCallbackHandler
// drives it.
package com.yc.peddemo.sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yc.peddemo.utils.BleUuids;
import com.yc.peddemo.utils.GlobalVariable;

import java.util.List;

/**
 * The wristband connection. Data the band notifies goes to {@link DataProcessing}; connection
 * results go to the {@link ICallback} set with {@link #setICallback(ICallback)}; the connection
 * flag ("ble_connected") and last address are kept in the SDK's settings preferences.
 * <p>
 * The band (UUIDs in BleUuids) takes commands on its write characteristic (WriteCommandToBLE):
 * 0xA3 time, 0xA9 user info, 0xC4 sync steps (answered with DataProcessing's 0xF1 hour and 0xF2
 * day records), 0xC5 sync sleep (answered with 0xF3 sleep records), 0xD6 n find the band
 * (vibrate). Records arrive as notifications on the notify characteristic.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";
    private static final long CONNECT_DELAY = 200L;
    private static final long NOTIFICATION_DELAY = 300L;
    private static final int MSG_RSSI = 10;

    /** The connected band's GATT, set once its services are discovered. */
    static BluetoothGatt mBluetoothGatt;

    Context context;
    GattCallbackHandler gattCallback;
    BleEventListener bleEventListener;
    volatile boolean servicesReady;
    // counts ended connections, so a late timeout can tell it belongs to an old one
    volatile int connectionCount;
    Handler handler;
    Handler messageHandler;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    WriteCommandToBLE writeCommand;
    volatile ICallback callback = new ICallback() {
        @Override
        public void OnResult(boolean result, int status) {
            Log.i(TAG, "OnResult without callback, status " + status);
        }
    };

    private BluetoothAdapter bluetoothAdapter;
    private ConnectGattTask pendingConnect;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        handler = new Handler(Looper.getMainLooper());
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_RSSI) {
                    Log.d(TAG, "RSSI " + msg.getData().getInt("RSSI") + ", status "
                            + msg.getData().getInt("RSSI_STATUS"));
                }
            }
        };
        sharedPreferences = getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        writeCommand = new WriteCommandToBLE(this);
        gattCallback = new GattCallbackHandler(this);
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = (manager != null) ? manager.getAdapter() : null;
        // a connection cannot outlive the service, so the saved flag starts false
        editor.putBoolean("ble_connected", false).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        handleDisconnect();
        super.onDestroy();
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Connects to the band with the given address; the result comes through the ICallback.
     *
     * @return false when Bluetooth is not available or the address is not valid
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "cannot connect to " + address);
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (pendingConnect != null) {
            handler.removeCallbacks(pendingConnect);
        }
        pendingConnect = new ConnectGattTask(this, device);
        handler.postDelayed(pendingConnect, CONNECT_DELAY);
        return true;
    }

    /** Ends the connection; the result comes through the ICallback once the link is down. */
    public void disconnect() {
        if (pendingConnect != null) {
            handler.removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /** The link went down: forget it. */
    void handleDisconnect() {
        servicesReady = false;
        connectionCount++;
        mBluetoothGatt = null;
        if (writeCommand != null) {
            writeCommand.initBluetoothGatt(null);
        }
    }

    /** Turns on the notifications the band sends its data with. */
    void handleGattServices(List<BluetoothGattService> services, final BluetoothGatt gatt) {
        if (services == null) {
            return;
        }
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (BleUuids.NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())
                        || BleUuids.SUOTA_SERV_STATUS_UUID.equals(characteristic.getUuid())) {
                    enableNotification(gatt, characteristic);
                }
            }
        }
    }

    private void enableNotification(final BluetoothGatt gatt,
            final BluetoothGattCharacteristic characteristic) {
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            Log.w(TAG, "setCharacteristicNotification failed: " + characteristic.getUuid());
            return;
        }
        final BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(BleUuids.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return;
        }
        // the time sync written just before must finish first: one GATT operation at a time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == mBluetoothGatt) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }, NOTIFICATION_DELAY);
    }

    /** Data notified by the band (text is its hex form for logging). */
    void handleCharacteristicData(StringBuilder text, byte[] data) {
        Log.d(TAG, "data from band: " + text);
        DataProcessing.getInstance(this).processData(data);
    }
}
