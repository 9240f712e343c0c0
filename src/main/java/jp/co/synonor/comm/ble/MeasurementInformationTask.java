/*
 * Carries one TNTMeasurementInformation with its index, count and flags. On run it forwards all of
 * them with the peripheral to onMeasurementInformationRetrieved. The constructor's parameter order
 * matches the callback's, so the values pass straight through.
 */
package jp.co.synonor.comm.ble;

final class MeasurementInformationTask implements Runnable{
	private final int index;
	private final int count;
	private final int flags;
	private final TNTMeasurementInformation information;
	private TNTBLEPeripheral peripheral;

	MeasurementInformationTask(TNTBLEPeripheral blePeripheral, int index, TNTMeasurementInformation info, int count, int flags){
		this.peripheral = blePeripheral;
		this.index = index;
		this.information = info;
		this.count = count;
		this.flags = flags;
	}

	@Override
	public final void run(){
		peripheral.listener.onMeasurementInformationRetrieved(peripheral, index, information, count, flags);
	}

}
