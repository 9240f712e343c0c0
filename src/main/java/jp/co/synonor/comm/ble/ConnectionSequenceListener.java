/*
 * Applies the outcome of a connection message sequence to one peripheral. Every outcome first
 * passes null to access$7100. Cancel and failure then pass a code to access$4800. Completion
 * instead stores the device information gathered by the sequence, tries to rename the device to
 * its model name, passes 2 to access$7500 and notifies the connection callback.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

final class ConnectionSequenceListener implements TNTBLEMessageSequence.TNTBLEMessageSequenceListener{
	private TNTBLEPeripheral peripheral;

	ConnectionSequenceListener(TNTBLEPeripheral blePeripheral){
		this.peripheral = blePeripheral;
	}

	@Override
	public final void onSequenceCanceled(int arg){
		// Cancellation always passes the fixed code 5, while onSequenceFailed forwards the
		// sequence's own code.
		TNTBLEPeripheral.access$7100(peripheral, null);
		TNTBLEPeripheral.access$4800(peripheral, 5);
	}

	@Override
	public final void onSequenceComplete(int arg){
		Log.d("TNTBLE", "conn sequence compl");
		// The cast requires the current messageSequence to be a ConnectingSequence; any other
		// sequence type here throws ClassCastException.
		peripheral.deviceInformation = ((ConnectingSequence)peripheral.messageSequence).getDeviceInformation();
		TNTBLEPeripheral.access$7100(peripheral, null);
		Log.d("TNTBLE", "connection established");

		// The alias step is skipped when no device information was obtained, and its result only
		// changes what is logged.
		if (peripheral.deviceInformation != null) {
			if (BtUtil.setDeviceAlias(peripheral.device, peripheral.deviceInformation.getModelName()) == true) {
				Log.i("TNTBLE", "updated device alias to " + peripheral.deviceInformation.getModelName());
			} else {
				Log.i("TNTBLE", "failed to update BLE device alias(or no need to update)");
			}
		}

		TNTBLEPeripheral.access$7500(peripheral, 2);
		// connectionCallback is optional, and onConnected may receive a null deviceInformation.
		if (peripheral.connectionCallback != null) {
			peripheral.connectionCallback.onConnected(peripheral, peripheral.deviceInformation);
		}
	}

	@Override
	public final void onSequenceFailed(int arg){
		TNTBLEPeripheral.access$7100(peripheral, null);
		TNTBLEPeripheral.access$4800(peripheral, arg);
	}
}
