/*
 * Fires when a scan has run too long. It drops itself from the pending list, logs the retry, and
 * restarts the scan by stopping it and starting it again.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

final class ScanTimeoutTask implements Runnable {

    private TNTBLEManager manager;

    ScanTimeoutTask(TNTBLEManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.pendingTasks.remove(this);
        Log.i("TNTBLE", "LeScan timed out. retry");
        this.manager.stopScan();
        this.manager.startScan();
    }

}
