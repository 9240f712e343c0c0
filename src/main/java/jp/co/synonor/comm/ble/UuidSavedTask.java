/*
 * Keeps an index, count and flags. When run, it forwards them with the peripheral to the
 * listener's onUUIDSaved, so the listener must be set by then.
 */
package jp.co.synonor.comm.ble;

final class UuidSavedTask implements Runnable{
	private final int index;
	private final int count;
	private final int flags;
	private TNTBLEPeripheral peripheral;

	UuidSavedTask(TNTBLEPeripheral blePeripheral, int index, int count, int flags){
		this.peripheral = blePeripheral;
		this.index = index;
		this.count = count;
		this.flags = flags;
	}

	@Override
	public final void run(){
		peripheral.listener.onUUIDSaved(peripheral, index, count, flags);
	}

}
