/*
 * Receives Android GATT events for one BluetoothLeService and turns them into state changes,
 * listener calls, preference updates and result callbacks on that service. A successful connect
 * starts service discovery and posts a DiscoverServicesTimeout on the service handler four seconds
 * later. Successful discovery stores the GATT in the static BluetoothLeService.mBluetoothGatt,
 * hands it to writeCommand, syncs the band's clock and reports CONNECTED_STATUS. Disconnects and
 * failures call handleDisconnect, report DISCONNECT_STATUS and close the GATT. SUOTA, read, write
 * and RSSI events reach bleEventListener only while GlobalVariable.BLE_UPDATE is true.
 */
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.yc.peddemo.utils.BleUuids;
import com.yc.peddemo.utils.GlobalVariable;

import java.util.UUID;

class GattCallbackHandler extends BluetoothGattCallback {

	final BluetoothLeService service;
	
	GattCallbackHandler(BluetoothLeService service) {
		this.service = service;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		// The SUOTA check does not return, so the notify-characteristic check below runs for the
		// same event as well.
		if (characteristic.getUuid().equals(BleUuids.SUOTA_SERV_STATUS_UUID)) {
			if (GlobalVariable.BLE_UPDATE) {
				service.bleEventListener.onSuotaServiceStatusChange(characteristic);
			}
		}
		final byte[] data = characteristic.getValue();
		StringBuilder stringBuilder = null;
		// stringBuilder stays null when the value is null or empty, so handleCharacteristicData
		// can receive a null builder along with a null or empty array.
		if (data != null && data.length > 0) {
			stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("", byteChar));

		}
		if (characteristic.getUuid().equals(
				BleUuids.NOTIFY_CHARACTERISTIC_UUID)) {
			service.handleCharacteristicData(stringBuilder, data);
		}
		
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		final byte[] data = characteristic.getValue();
		StringBuilder stringBuilder = null;
		if (data != null && data.length > 0) {
			stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("", byteChar));
		}
		Log.w("bletrace1",
				"------------->onCharacteristicRead : "
						+ stringBuilder);
		// The value is logged whatever the status, but the listener hears about the read only when
		// it succeeded and BLE_UPDATE is set.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (GlobalVariable.BLE_UPDATE) {
				service.bleEventListener.onCharacteristicRead(characteristic);
			}
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		if (GlobalVariable.BLE_UPDATE) {
			service.bleEventListener.onCharacteristicWriteStatus(status);
		}
		super.onCharacteristicWrite(gatt, characteristic, status);

	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		Log.i("BluetoothLeService", "----------->onConnectionStateChange status: " + status + ",newState="
				+ newState);
		// Every connection change, including a new connect, marks services as not ready until
		// onServicesDiscovered succeeds.
		service.servicesReady = false;
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();

				// The timeout task runs 4000 ms later on the service handler whether or not
				// discovery has finished by then.
				service.handler.postDelayed(new DiscoverServicesTimeout(this, gatt), 4000);

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i("BluetoothLeService", "----------->mBluetoothGatt=" + BluetoothLeService.mBluetoothGatt);
				// Service cleanup runs first, then the DISCONNECT_STATUS callback, then the saved
				// ble_connected flag is cleared, and the GATT is closed last.
				service.handleDisconnect();
				service.callback.OnResult(true, ICallbackStatus.DISCONNECT_STATUS);
				service.editor.putBoolean("ble_connected", false);
				service.editor.commit();
				gatt.close();
				
			}
		} else {
			// A non-success status counts as a disconnect whatever newState reports.
			service.callback.OnResult(true, ICallbackStatus.DISCONNECT_STATUS);
			service.editor.putBoolean("ble_connected", false);
			service.handleDisconnect();
			service.editor.commit();
			gatt.close();
		}
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		final byte[] data = descriptor.getValue();
		if (data != null && data.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("", byteChar));
		}
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		if (GlobalVariable.BLE_UPDATE) {
			service.bleEventListener.onReadRemoteRssi(rssi);
		}
		Bundle bundle = new Bundle();
		// Message what=10 carries the RSSI and the GATT status in a Bundle to messageHandler; it
		// is sent even when BLE_UPDATE keeps the listener from being called.
		Message msg = Message.obtain(service.messageHandler, 10);
		bundle.putInt("RSSI", rssi);
		bundle.putInt("RSSI_STATUS", status);
		msg.setData(bundle);
		msg.sendToTarget();
		super.onReadRemoteRssi(gatt, rssi, status);
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		super.onReliableWriteCompleted(gatt, status);
	}

	@Override
	// New services discovered
	public void onServicesDiscovered(BluetoothGatt mBluetoothGatt, int status) {
		Log.i("BluetoothLeService", "------------->onServicesDiscovered status: " + status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.servicesReady = true;
			// The GATT must reach writeCommand before syncBLETime, because writeChara finds the
			// write characteristic through it and does nothing while it is null.
			BluetoothLeService.mBluetoothGatt = mBluetoothGatt;
			service.writeCommand.initBluetoothGatt(BluetoothLeService.mBluetoothGatt);
			service.writeCommand.syncBLETime();

			// With no saved address the default "0" never equals a real Bluetooth address, so a
			// first connection also resets the server time and the cached calendar strings; these
			// edits are saved by the commit further down.
			String device_address = service.sharedPreferences.getString("last_connect_device_address", "0");
			String bleAddress = mBluetoothGatt.getDevice().getAddress();
			if (!device_address.equals(bleAddress)) {
				service.editor.putString("last_connect_device_address", bleAddress);
				service.editor.putLong("last_access_server_time", 0);
				service.editor.putString("b2fd_calendar_sp", "");
				service.editor.putString("b3fd_calendar_sp", "");
				service.editor.putString("last_rate_calendar_sp", "");
			}
			// CONNECTED_STATUS and ble_connected=true are reported only after handleGattServices
			// has processed the discovered services.
			service.handleGattServices(mBluetoothGatt.getServices(), mBluetoothGatt);
			service.sendBroadcast(new Intent("send_device_info_action"));
			service.callback.OnResult(true, ICallbackStatus.CONNECTED_STATUS);
			service.editor.putBoolean("ble_connected", true);
			service.editor.commit();
		} else {
			// A failed discovery does not write the ble_connected flag, unlike the disconnect
			// paths above.
			service.handleDisconnect();
			service.callback.OnResult(true, ICallbackStatus.DISCONNECT_STATUS);
			mBluetoothGatt.close();
		}
	}
}
