/*
 * Callbacks that the GATT callback handler calls to report write status, characteristic reads,
 * SUOTA status changes and RSSI readings.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BleEventListener {
	public void onCharacteristicWriteStatus(int status);
	public void onCharacteristicRead(
			BluetoothGattCharacteristic characteristic);
	public void onSuotaServiceStatusChange(BluetoothGattCharacteristic characteristic);
	public void onReadRemoteRssi(int rssi);
}
