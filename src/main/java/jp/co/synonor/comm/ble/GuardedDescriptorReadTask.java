/*
 * Deferred read of configDescriptor that first removes itself from pendingTasks. When
 * bluetoothGatt is null the task stops there and does nothing else. A read that fails to start
 * passes 5 to access$4800.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

final class GuardedDescriptorReadTask implements Runnable{
	private TNTBLEPeripheral peripheral;

	GuardedDescriptorReadTask(TNTBLEPeripheral blePeripheral){
		this.peripheral = blePeripheral;
	}

	@Override
	public final void run(){
		peripheral.pendingTasks.remove(this);
		if (peripheral.bluetoothGatt != null) {
			if (peripheral.bluetoothGatt.readDescriptor(peripheral.configDescriptor)) {
				Log.d("TNTBLE", "read descriptor");
			} else {
				Log.i("TNTBLE", "failed to read descriptor");
				TNTBLEPeripheral.access$4800(peripheral, 5);
			}
		}
	}
}
