/*
 * A Runnable that carries retrieved user information, its index and a status, and passes them to
 * the peripheral listener's onUserInformationRetrieved when run, for example after being posted to
 * a handler.
 */
package jp.co.synonor.comm.ble;

final class UserInfoNotifier implements Runnable {
    private final int status;
    private final int index;
    private final TNTUserInformation information;
    private TNTBLEPeripheral peripheral;
    
    UserInfoNotifier(TNTBLEPeripheral peripheral, TNTUserInformation information,
            int index, int status) {
        super();
        this.peripheral = peripheral;
        this.information = information;
        this.index = index;
        this.status = status;
    }

    @Override
    public final void run() {
        peripheral.listener.onUserInformationRetrieved(peripheral, 
                information, index, status);
    }
}
