/*
 * A BroadcastReceiver that forwards every received intent, together with its context, to the
 * peripheral's onBroadcastReceived; it keeps no other state.
 */
package jp.co.synonor.comm.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PeripheralReceiver extends BroadcastReceiver {
    private TNTBLEPeripheral peripheral;

    PeripheralReceiver(TNTBLEPeripheral peripheral) {
        super();
        this.peripheral = peripheral;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        peripheral.onBroadcastReceived(context, intent);
    }
}
