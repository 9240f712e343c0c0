/*
 * Turns on notifications from txCharacteristic in two steps. It first enables them locally on the
 * GATT connection. It then looks up the client characteristic configuration descriptor, stores it
 * in the shared configDescriptor field that the descriptor read tasks use, sets it to the
 * notification-enable value and writes it to the device. Any failing step passes 5 to access$4800
 * and ends the task.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

final class NotificationEnableTask implements Runnable{
	private TNTBLEPeripheral peripheral;

	NotificationEnableTask(TNTBLEPeripheral blePeripheral){
		this.peripheral = blePeripheral;
	}

	@Override
	public final void run(){
		peripheral.pendingTasks.remove(this);
		if (peripheral.bluetoothGatt.setCharacteristicNotification(peripheral.txCharacteristic, true) == false) {
			TNTBLEPeripheral.access$4800(peripheral, 5);
			return;
		}
		Log.d("TNTBLE", "enabled notification from Server_Tx");
		// configDescriptor stays stored on the peripheral even if the write below fails to start.
		peripheral.configDescriptor = peripheral.txCharacteristic.getDescriptor(TNTBLEPeripheral.CLIENT_CHAR_CONFIG);
		if(peripheral.configDescriptor == null){
			Log.i("TNTBLE", "desc not found");
			TNTBLEPeripheral.access$4800(peripheral, 5);
			return;
		}
		Log.d("TNTBLE", "found config descriptor");
		Log.d("TNTBLE", "enable notification");
		// The local setCharacteristicNotification call alone does not make the remote device send
		// notifications; this descriptor value must also be written.
		peripheral.configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		if(peripheral.bluetoothGatt.writeDescriptor(peripheral.configDescriptor)){
			Log.d("TNTBLE", "write descriptor");
		}else{
			Log.i("TNTBLE", "failed to write descriptor");
			TNTBLEPeripheral.access$4800(peripheral, 5);
		}
	}
}
