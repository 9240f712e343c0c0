/*
 * Deferred write of one given GATT descriptor on the peripheral's connection. The caller must set
 * the descriptor's value beforehand, because run only removes the task from pendingTasks and calls
 * writeDescriptor. It passes 5 to access$4800 when the write cannot start.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

final class DescriptorWriteTask implements Runnable{
	private final BluetoothGattDescriptor descriptor;
	private TNTBLEPeripheral peripheral;

	DescriptorWriteTask(TNTBLEPeripheral blePeripheral, BluetoothGattDescriptor bluetoothGattDescriptor){
		this.peripheral = blePeripheral;
		this.descriptor = bluetoothGattDescriptor;
	}

	@Override
	public final void run(){
		peripheral.pendingTasks.remove(this);
		if (peripheral.bluetoothGatt.writeDescriptor(descriptor)) {
			Log.d("TNTBLE", "write descriptor");
		} else {
			Log.i("TNTBLE", "failed to write descriptor");
			TNTBLEPeripheral.access$4800(peripheral, 5);
		}
	}

}
