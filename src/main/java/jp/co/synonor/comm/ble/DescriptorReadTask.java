/*
 * Deferred read of the peripheral's shared configDescriptor. The task drops itself from
 * pendingTasks, then asks the GATT connection to read, and passes code 5 to access$4800 when the
 * read cannot be started.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

final class DescriptorReadTask implements Runnable {
    private TNTBLEPeripheral peripheral;

    DescriptorReadTask(TNTBLEPeripheral blePeripheral) {
        this.peripheral = blePeripheral;
    }

    @Override
    public final void run() {
        peripheral.pendingTasks.remove(this);
        // A false result means the request was not started, so no read callback will follow for
        // it.
        if (peripheral.bluetoothGatt.readDescriptor(peripheral.configDescriptor)) {
            Log.d("TNTBLE", "read descriptor");
        } else {
            Log.i("TNTBLE", "failed to read descriptor");
            TNTBLEPeripheral.access$4800(peripheral, 5);
        }
    }

}
