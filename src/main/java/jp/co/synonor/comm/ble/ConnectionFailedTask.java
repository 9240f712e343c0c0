/*
 * Tells the manager's listener, if one is set, that a connection attempt failed with the given
 * status. It passes a null peripheral, so listeners must not rely on having one here.
 */
package jp.co.synonor.comm.ble;

final class ConnectionFailedTask implements Runnable {

    private TNTBLEManager manager;

    private final int status;

    ConnectionFailedTask(TNTBLEManager manager, int status) {
        this.manager = manager;
        this.status = status;
    }

    @Override
    public final void run() {
        if (this.manager.listener != null) {
            this.manager.listener.onTNTBLEPeripheralConnectionFailed(
                    manager, null, this.status);
        }
    }

}
