/*
 * Base for a multi-step exchange with one TNTBLEPeripheral. A subclass implements onStart() and
 * may override onResponse() to react to each reply. It ends by calling completeSequence or
 * failSequence, which forward to the listener given at construction when that listener is not
 * null. start() may run only once per instance.
 */
package jp.co.synonor.comm.ble;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class TNTBLEMessageSequence {

    public static class TNTBLEMessageSequenceType {
        public static final int CONNECT_TO_PERIPHERAL = 0;
    }

    public static interface TNTBLEMessageSequenceListener {

        public void onSequenceCanceled(int reason);

        public void onSequenceComplete(int reason);

        public void onSequenceFailed(int tntbleErrorCode);
    }

    private final TNTBLEMessageSequenceListener listener;

    private final TNTBLEPeripheral peripheral;

    /**
     * Set by the first start(). compareAndSet lets exactly one caller, even across threads, run
     * onStart(), and every later call throws IllegalStateException.
     */
    private AtomicBoolean started = new AtomicBoolean();

    private final int sequenceType;

    protected TNTBLEMessageSequence(int sequenceType, TNTBLEPeripheral peripheral, TNTBLEMessageSequenceListener listener) {
        this.sequenceType = TNTBLEMessageSequenceType.CONNECT_TO_PERIPHERAL;
        this.peripheral = peripheral;
        this.listener = listener;
    }

	protected final synchronized void completeSequence(int reason) {
        if (this.listener != null) {
            this.listener.onSequenceComplete(-1);
        }
    }

    /**
     * Does nothing by default; subclasses override it to get each request together with its parsed
     * reply and an error code.
     */
    public void onResponse(TNTBLEMessage request,
            TNTBLEResponse lastResponse, int tntbleErrorCode) {}

    protected abstract void onStart();

    protected final synchronized void failSequence(int tntbleErrorCode) {
        if (this.listener != null) {
            this.listener.onSequenceFailed(tntbleErrorCode);
        }
    }

    public final void start() {
        if (started.compareAndSet(false, true)) {
            onStart();
            return;
        }
        throw new IllegalStateException();
    }

    public final int getSequenceType() {
        return this.sequenceType;
    }

    protected final TNTBLEPeripheral getPeripheral() {
        return this.peripheral;
    }
}
