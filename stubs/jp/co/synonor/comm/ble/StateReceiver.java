// Stand-in for the scale vendor SDK's missing jp.co.synonor.comm.ble.StateReceiver (not in the tree,
// can't be had). Written from TNTBLEManager, which registers it for adapter state changes.
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the Bluetooth adapter: when it comes on the manager becomes READY, when it goes off
 * scanning stops, the peripheral is let go and the manager becomes NOT_READY.
 */
final class StateReceiver extends BroadcastReceiver {

    private final TNTBLEManager manager;

    StateReceiver(TNTBLEManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        final int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR);
        synchronized (manager) {
            switch (adapterState) {
                case BluetoothAdapter.STATE_ON:
                    if (manager.state == TNTBLEManager.TNTBLEManagerState.NOT_READY) {
                        manager.updateState(TNTBLEManager.TNTBLEManagerState.READY);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    if (manager.state != TNTBLEManager.TNTBLEManagerState.NOT_READY) {
                        manager.stopScan();
                        final TNTBLEPeripheral peripheral = manager.peripheral;
                        manager.peripheral = null;
                        if (peripheral != null) {
                            peripheral.disconnect();
                        }
                        manager.updateState(TNTBLEManager.TNTBLEManagerState.NOT_READY);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
