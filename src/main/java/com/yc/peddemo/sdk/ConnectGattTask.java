/*
 * A Runnable that, when run, logs the device and opens a GATT connection to it with autoConnect
 * off, using the service's context and sending every GATT event to the service's gattCallback.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

class ConnectGattTask implements Runnable {

	private final BluetoothDevice device;
	final BluetoothLeService service;
	
	ConnectGattTask(BluetoothLeService service,BluetoothDevice device) {
		this.service = service;
		this.device = device;
	}

	@Override
	public void run() {
		Log.w("BluetoothLeService","postDelayed,device ="+device);

		device.connectGatt(service.context, false, service.gattCallback);
	}

}
