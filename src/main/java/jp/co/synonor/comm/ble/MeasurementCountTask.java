/*
 * Holds an index, count and flags captured at construction. When run, it passes them unchanged,
 * together with the peripheral, to the listener's onMeasurementCountRetrieved.
 */
package jp.co.synonor.comm.ble;

final class MeasurementCountTask implements Runnable{
	private final int index;
	private final int count;
	private final int flags;
	private TNTBLEPeripheral peripheral;

	MeasurementCountTask(TNTBLEPeripheral blePeripheral, int index, int count, int flags){
		this.peripheral = blePeripheral;
		this.index = index;
		this.count = count;
		this.flags = flags;
	}

	@Override
	public final void run(){
		// listener is used without a null check, so it must be set by the time the task runs.
		peripheral.listener.onMeasurementCountRetrieved(peripheral, index, count, flags);
	}

}
