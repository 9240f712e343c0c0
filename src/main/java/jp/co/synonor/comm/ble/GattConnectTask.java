/*
 * A Runnable that removes itself from the peripheral's pendingTasks and then opens a GATT
 * connection with autoConnect false, storing the returned handle in bluetoothGatt.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

final class GattConnectTask implements Runnable {
    private TNTBLEPeripheral peripheral;

    GattConnectTask(TNTBLEPeripheral peripheral) {
        super();
        this.peripheral = peripheral;
    }

    @Override
    public final void run() {
        peripheral.pendingTasks.remove(this);

        Log.d("TNTBLE", "connectGatt to: " + peripheral.device.getName() + "[" + 
                peripheral.device.getAddress() + "]");
        
        peripheral.bluetoothGatt = peripheral.device.connectGatt(peripheral.context, false, peripheral.gattCallback);
    }
}
