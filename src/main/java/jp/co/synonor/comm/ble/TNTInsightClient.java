package jp.co.synonor.comm.ble;

/**
 * Client of the insight log service: InsightPostTask posts the info JSON and reports the result
 * to an {@link OnInfoSentListener}.
 */
public final class TNTInsightClient {

    /**
     * Never instantiated. The class only holds the listener type.
     */
    private TNTInsightClient() {
    }

    /**
     * Callback for sending device information.
     */
    public interface OnInfoSentListener {

        /**
         * Called when the information has been sent.
         *
         * @param status result status
         */
        public abstract void onInfoSent(int status);
    }
}
