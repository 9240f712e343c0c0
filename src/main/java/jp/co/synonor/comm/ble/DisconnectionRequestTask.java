/*
 * A Runnable that, when run, passes the stored status and reason to the peripheral listener's
 * onDisconnectionRequested.
 */
package jp.co.synonor.comm.ble;

final class DisconnectionRequestTask implements Runnable {
    private final int status;
    private final int reason;
    
    private TNTBLEPeripheral peripheral;
    
    DisconnectionRequestTask(TNTBLEPeripheral peripheral, int status, int reason) {
        super();
        this.peripheral = peripheral;
        this.status = status;
        this.reason = reason;
    }
    
    @Override
    public final void run() {
        peripheral.listener.onDisconnectionRequested(peripheral, status, reason);
    }
}
