/*
 * Deferred task that removes itself from the peripheral's pendingTasks and reissues a read of
 * configDescriptor, ignoring whether the read starts.
 */
package jp.co.synonor.comm.ble;

final class DescriptorReadRetryTask implements Runnable{
	private TNTBLEPeripheral peripheral;

	DescriptorReadRetryTask(TNTBLEPeripheral blePeripheral){
		this.peripheral = blePeripheral;
	}

	@Override
	public final void run(){
		peripheral.pendingTasks.remove(this);
		peripheral.bluetoothGatt.readDescriptor(peripheral.configDescriptor);
	}
}
