/*
 * Runs on the manager's worker handler to start a connection to a bonded device. It stops any
 * scan, builds a new TNTBLEPeripheral for the device, wires it to the manager's shared peripheral
 * callback and starts the connection.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothDevice;

final class BondedConnectTask implements Runnable {

    private TNTBLEManager manager;

    private final BluetoothDevice device;

    BondedConnectTask(TNTBLEManager manager,
                             final BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public final void run() {
        // The task removes itself from the manager's pending list first, so that list holds only
        // tasks that have not run yet. The callback must be set before connect() so that no early
        // peripheral event is missed.
        this.manager.pendingTasks.remove(this);
        this.manager.stopScan();
        this.manager.peripheral = new TNTBLEPeripheral(this.manager.context, this.manager, this.manager.workerHandler, this.device, this.manager.userNumber);
        this.manager.peripheral.setCallback(this.manager.peripheralCallback);
        this.manager.peripheral.connect(this.manager.applicationUuid);
    }

}
