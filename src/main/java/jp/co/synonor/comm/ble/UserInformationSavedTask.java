/*
 * Reports to the peripheral's listener that saving user information finished. It passes the
 * information, error code and user index that were fixed when the task was made. It runs as a
 * Runnable, so the report can be posted to a handler.
 */
package jp.co.synonor.comm.ble;

final class UserInformationSavedTask implements Runnable {

    private TNTBLEPeripheral peripheral;

    private final TNTUserInformation information;

    private final int errorCode;

    private final int userIndex;

    UserInformationSavedTask(TNTBLEPeripheral peripheral,
                                    final TNTUserInformation information,
                                    final int errorCode,
                                    final int userIndex) {
        this.peripheral = peripheral;
        this.information = information;
        this.errorCode = errorCode;
        this.userIndex = userIndex;
    }

    @Override
    public final void run() {
        // Unlike the manager notifiers, this calls the listener directly without a null check, so
        // peripheral.listener must be set before the task runs.
        this.peripheral.listener.onUserInformationSaved(
                this.peripheral,
                this.information,
                this.errorCode,
                this.userIndex);
    }

}
