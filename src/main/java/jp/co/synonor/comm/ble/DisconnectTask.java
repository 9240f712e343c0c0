/*
 * A peripheral callback that the manager uses while it tears down a connection. When the
 * peripheral stops or reports an error, it clears manager.peripheral and then moves the manager to
 * state 0 or state 1, depending on quitOnDisconnect. onConnected does nothing here.
 */
package jp.co.synonor.comm.ble;

final class DisconnectTask implements TNTBLEPeripheral.PeripheralCallback {

    private TNTBLEManager manager;

    private final boolean quitOnDisconnect;

    DisconnectTask(TNTBLEManager manager,
                          final boolean quitOnDisconnect) {
        this.manager = manager;
        this.quitOnDisconnect = quitOnDisconnect;
    }

    @Override
    public final void onStopped(final int id) {
        // The reference is cleared before the state changes, so listeners that react to the new
        // state no longer see the peripheral that was closed.
        this.manager.peripheral = null;
        if (this.quitOnDisconnect) {
            // Quitting the worker looper ends all later work posted to workerHandler. State 0 is
            // reported only on this path, and state 1 when the worker is kept alive.
            this.manager.workerHandler.getLooper().quit();
            this.manager.updateState(0);
        } else {
            this.manager.updateState(1);
        }
    }

    @Override
    public final void onConnected(final TNTBLEPeripheral peripheral,
                                  final TNTDeviceInformation information) {

    }

    @Override
    public final void onError(final TNTBLEPeripheral peripheral,
                              final int error) {
        this.manager.peripheral = null;
        if (this.quitOnDisconnect) {
            this.manager.workerHandler.getLooper().quit();
            this.manager.updateState(0);
        } else {
            this.manager.updateState(1);
        }
    }

}
