package jp.co.synonor.comm.ble;

final class StateUpdateTask implements Runnable {

    private TNTBLEManager manager;

    StateUpdateTask(TNTBLEManager manager) {
        this.manager = manager;
    }


    @Override
    public final void run() {
        if (this.manager.listener != null) {
            // Reads manager.state when it runs, not when it is queued, so it reports the current
            // state.
            this.manager.listener.onTNTBLEManagerStateUpdated(this.manager.state);
        }
    }

}
