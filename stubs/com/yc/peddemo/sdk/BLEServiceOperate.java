// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.BLEServiceOperate (not in the
// tree, can't be had), written from WristbandManager and WristbandDeviceScanActivity. It scans
// over Android's BluetoothAdapter and binds the SDK's BluetoothLeService.
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

/**
 * Entry point of the wristband SDK: Bluetooth checks, scanning, and the bound
 * {@link BluetoothLeService} that connects to the band.
 */
public class BLEServiceOperate {

    private static final String TAG = "BLEServiceOperate";

    private static BLEServiceOperate instance;

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private volatile DeviceScanInterfacer scanListener;
    private volatile BluetoothLeService bleService;

    private final BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    DeviceScanInterfacer listener = scanListener;
                    if (listener != null && device != null) {
                        listener.LeScanCallback(device, rssi);
                    }
                }
            };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "BluetoothLeService bound");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
    };

    public static synchronized BLEServiceOperate getInstance(Context context) {
        if (instance == null) {
            instance = new BLEServiceOperate(context.getApplicationContext());
        }
        return instance;
    }

    private BLEServiceOperate(Context context) {
        this.context = context;
        BluetoothManager manager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = (manager != null) ? manager.getAdapter() : null;
        context.bindService(new Intent(context, BluetoothLeService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /** Whether the phone has Bluetooth LE (4.0). */
    public boolean isSupportBle4_0() {
        return bluetoothAdapter != null && context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBleEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void setDeviceScanListener(DeviceScanInterfacer listener) {
        this.scanListener = listener;
    }

    /** Starts a scan; each device found goes to the scan listener. */
    public void startLeScan() {
        if (isBleEnabled()) {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    public void stopLeScan() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * @return the bound service, or null until the binding is made
     */
    public BluetoothLeService getBleService() {
        return bleService;
    }
}
