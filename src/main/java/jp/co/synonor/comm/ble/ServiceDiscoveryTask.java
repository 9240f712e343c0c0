/*
 * Deferred service discovery. After removing itself from pendingTasks, the task starts discovery
 * only while connectionState equals 2. It passes 5 to access$4800 if discoverServices is rejected.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

final class ServiceDiscoveryTask implements Runnable{
	private final BluetoothGatt gatt;
	private TNTBLEPeripheral peripheral;

	ServiceDiscoveryTask(TNTBLEPeripheral blePeripheral, BluetoothGatt bluetoothGatt){
		this.peripheral = blePeripheral;
		this.gatt = bluetoothGatt;
	}

	@Override
	public final void run(){
		peripheral.pendingTasks.remove(this);
		// With any other connectionState the task ends silently, neither starting discovery nor
		// passing a code to access$4800.
		if (peripheral.connectionState == 2) {
			if (gatt.discoverServices()) {
				Log.d("TNTBLE", "start discoverServices");
			} else {
				Log.i("TNTBLE", "failed to start discoverServices");
				TNTBLEPeripheral.access$4800(peripheral, 5);
			}
		}
	}

}
