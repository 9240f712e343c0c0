package jp.co.synonor.comm.ble;

/**
 * Callback for sending device information.
 */
public interface TNTInsightClient$OnInfoSentListener {

    /**
     * Called when the information has been sent.
     *
     * @param status result status
     */
    public abstract void onInfoSent(int status);
}
