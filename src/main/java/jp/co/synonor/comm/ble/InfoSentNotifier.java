/*
 * A Runnable that delivers an upload result code to a listener; InsightPostTask posts it to a
 * handler so the callback runs on that handler's thread.
 */
package jp.co.synonor.comm.ble;

final class InfoSentNotifier implements Runnable {
    private final int status;
    private final TNTInsightClient.OnInfoSentListener listener;
    
    InfoSentNotifier(InsightPostTask insightUploader, 
            TNTInsightClient.OnInfoSentListener listener, int result) {
        super();
        this.listener = listener;
        status = result;
    }

    @Override
    public final void run() {
        listener.onInfoSent(status);
    }
}
