/*
 * When run, always reports the constant RSSI -1 to the peripheral's listener, not a reading.
 */
package jp.co.synonor.comm.ble;

final class RssiUpdateTask implements Runnable{
	private TNTBLEPeripheral peripheral;

	RssiUpdateTask(TNTBLEPeripheral blePeripheral){
		this.peripheral = blePeripheral;
	}

	@Override
	public final void run(){
		peripheral.listener.onRssiUpdated(peripheral, -1);
	}
}
