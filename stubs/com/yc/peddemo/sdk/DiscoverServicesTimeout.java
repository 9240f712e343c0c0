// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.sdk.DiscoverServicesTimeout (not
// in the tree, can't be had), written from GattCallbackHandler, which posts it 4 s after the link
// comes up.
package com.yc.peddemo.sdk;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

/**
 * Ends a connection whose services were not discovered in time.
 */
class DiscoverServicesTimeout implements Runnable {

    private final GattCallbackHandler handler;
    private final BluetoothGatt gatt;
    private final int connection;

    DiscoverServicesTimeout(GattCallbackHandler handler, BluetoothGatt gatt) {
        this.handler = handler;
        this.gatt = gatt;
        this.connection = handler.service.connectionCount;
    }

    @Override
    public void run() {
        BluetoothLeService service = handler.service;
        // a link that ended in the meantime, or whose services came, is left alone
        if (service.servicesReady || service.connectionCount != connection) {
            return;
        }
        Log.i("BluetoothLeService", "discoverServices timed out");
        gatt.disconnect();
        gatt.close();
        service.handleDisconnect();
        service.callback.OnResult(true, ICallbackStatus.DISCONNECT_STATUS);
        service.editor.putBoolean("ble_connected", false);
        service.editor.commit();
    }
}
