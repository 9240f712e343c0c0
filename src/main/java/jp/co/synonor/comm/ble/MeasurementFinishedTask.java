/*
 * When run, reports the stored index and count with the peripheral to the listener's
 * onMeasurementFinished. The listener must be non-null at that time.
 */
package jp.co.synonor.comm.ble;

final class MeasurementFinishedTask implements Runnable{
	private TNTBLEPeripheral peripheral;
	private final int index;
	private final int count;

	MeasurementFinishedTask(TNTBLEPeripheral blePeripheral, int index, int count){
		this.peripheral = blePeripheral;
		this.index = index;
		this.count = count;
	}

	@Override
	public final void run(){
		peripheral.listener.onMeasurementFinished(peripheral, index, count);
	}

}
