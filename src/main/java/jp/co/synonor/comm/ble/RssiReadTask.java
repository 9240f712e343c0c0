/*
 * A Runnable that removes itself from pendingTasks and asks the current GATT connection for its
 * RSSI, doing nothing when there is no connection.
 */
package jp.co.synonor.comm.ble;

final class RssiReadTask implements Runnable {
    private TNTBLEPeripheral peripheral;

    RssiReadTask(TNTBLEPeripheral peripheral) {
        super();
        this.peripheral = peripheral;
    }

    @Override
    public final void run() {
        peripheral.pendingTasks.remove(this);
        if (peripheral.bluetoothGatt != null) {
            peripheral.bluetoothGatt.readRemoteRssi();
        }
    }
}
