/*
 * Calls the listener's disconnected event with the peripheral and reason that were fixed when the
 * notifier was made. It reads the listener through the BtUtil manager at run time and does nothing
 * if no listener is set.
 */
package jp.co.synonor.comm.ble;

final class PeripheralDisconnectedNotifier implements Runnable {

    private final TNTBLEPeripheral peripheral;

    private final int reason;

    private BtUtil util;

    PeripheralDisconnectedNotifier(final BtUtil util,
                                   final TNTBLEPeripheral peripheral,
                                   final int reason) {
        this.util = util;
        this.peripheral = peripheral;
        this.reason = reason;
    }

    @Override
    public final void run() {

        if (util.manager.listener != null) {
            util.manager.listener.onTNTBLEPeripheralDisconnected(
                    util.manager,
                    this.peripheral,
                    this.reason);
        }
    }

}
