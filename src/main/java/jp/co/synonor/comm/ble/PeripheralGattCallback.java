/*
 * Adapts Android's BluetoothGattCallback to one TNTBLEPeripheral. Each GATT event is passed
 * unchanged to the matching handle method on that peripheral, so all GATT-level logic lives in the
 * peripheral class and none of it lives here. Callbacks this class does not override keep the
 * empty behaviour of BluetoothGattCallback, and the peripheral never sees them.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

final class PeripheralGattCallback extends BluetoothGattCallback {

    /**
     * Set once in the constructor. Every forwarded event goes to this one peripheral, so a new
     * adapter is needed for each TNTBLEPeripheral.
     */
    private TNTBLEPeripheral peripheral;

    PeripheralGattCallback(TNTBLEPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        this.peripheral.handleCharacteristicChanged(
                gatt, characteristic);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic,
                                            int status) {
        this.peripheral.handleCharacteristicWrite(
                gatt, characteristic, status);
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt,
                                              int status,
                                              int newState) {
        // Status and newState are passed through raw. Any reading of the GATT status codes or
        // connection states is left to the peripheral.
        this.peripheral.handleConnectionStateChange(
                gatt, status, newState);
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor,
                                 int status) {
        this.peripheral.handleDescriptorRead(
                gatt, descriptor, status);
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt,
                                        BluetoothGattDescriptor descriptor,
                                        int status) {
        this.peripheral.handleDescriptorWrite(
                gatt, descriptor, status);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt,
                                       int rssi,
                                       int status) {
        this.peripheral.handleReadRemoteRssi(
                gatt, rssi, status);
    }

    /**
     * The status is forwarded without checking it. The peripheral has to tell a failed discovery
     * apart from a successful one.
     */
    @Override
    public final void onServicesDiscovered(
            final BluetoothGatt gatt, final int status) {
        this.peripheral.handleServicesDiscovered(
                gatt, status);
    }

}
