/*
 * An upload-result listener that only writes the result code to the debug log.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

final class InfoSentLogger implements TNTInsightClient.OnInfoSentListener {
    InfoSentLogger(TNTBLEPeripheral tntbleUtil) {
        super();
    }

    @Override
    public final void onInfoSent(int result) {
        Log.d("TNTBLE", "onInfoSent: " + result);
    }
}
