/*
 * Calls the listener's connected event with the manager, peripheral and device information that
 * were fixed when the notifier was made. The manager is reached through the BtUtil instance.
 */
package jp.co.synonor.comm.ble;

final class PeripheralConnectedNotifier implements Runnable {

    private final TNTBLEPeripheral peripheral;

    private final TNTDeviceInformation information;

    private BtUtil util;

    PeripheralConnectedNotifier(final BtUtil util,
                                final TNTBLEPeripheral peripheral,
                                final TNTDeviceInformation information) {
        this.util = util;
        this.peripheral = peripheral;
        this.information = information;
    }

    @Override
    public final void run() {
        // The listener is read when run() executes, not when the notifier is built, so a listener
        // cleared in between gets no call.
        if (util.manager.listener != null) {
            util.manager.listener.onTNTBLEPeripheralConnected(
                    util.manager,
                    this.peripheral,
                    this.information);
        }
    }

}
