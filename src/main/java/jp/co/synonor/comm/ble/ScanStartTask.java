/*
 * Restarts scanning on the manager. It removes itself from the pending list, then stops any
 * running scan before starting a new one, so two scans never overlap.
 */
package jp.co.synonor.comm.ble;

final class ScanStartTask implements Runnable {

    private TNTBLEManager manager;

    ScanStartTask(TNTBLEManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.pendingTasks.remove(this);
        manager.stopScan();
        manager.startScan();
    }

}
