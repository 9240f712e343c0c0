// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.DeviceScanInterfacer (not in
// the tree, can't be had), written from WristbandManager, which implements it.
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Hears the devices a BLEServiceOperate scan finds.
 */
public interface DeviceScanInterfacer {

    void LeScanCallback(BluetoothDevice device, int rssi);
}
