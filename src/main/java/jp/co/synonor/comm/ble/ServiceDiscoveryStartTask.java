/*
 * Starts service discovery on a given connection. If the request is accepted, it sets the
 * peripheral's state to DISCOVERING; if not, it passes 5 to access$4800. A rejected request leaves
 * the state unchanged.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothGatt;

final class ServiceDiscoveryStartTask implements Runnable{
	private final BluetoothGatt gatt;
	private TNTBLEPeripheral peripheral;

	ServiceDiscoveryStartTask(TNTBLEPeripheral blePeripheral, BluetoothGatt bluetoothGatt){
		this.peripheral = blePeripheral;
		this.gatt = bluetoothGatt;
	}

	@Override
	public final void run(){
		if (gatt.discoverServices()) {
			peripheral.state = TNTBLEPeripheral.State.DISCOVERING;
		} else {
			TNTBLEPeripheral.access$4800(peripheral, 5);
		}
	}

}
