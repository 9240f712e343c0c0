/*
 * Sends one SPP payload by writing it into the peripheral's SPP characteristic when run. A write
 * that is turned down is reported to the active message sequence as packet loss.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

final class SppWriteTask implements Runnable {
    private final byte[] payload;
    
    private TNTBLEPeripheral peripheral;
    
    SppWriteTask(TNTBLEPeripheral peripheral, byte[] payload) {
        super();
        this.peripheral = peripheral;
        this.payload = payload;
    }
    
    @Override
    public final void run() {
        // Removing itself first leaves pendingTasks holding only tasks that have not yet run.
        peripheral.pendingTasks.remove(this);
        
        // setValue and writeCharacteristic must both return true; a false from either counts as a
        // lost packet.
        if (peripheral.sppCharacteristic.setValue(payload) && peripheral.bluetoothGatt.writeCharacteristic(peripheral.sppCharacteristic)) {
            Log.d("TNTBLE", "sent SPP packet");

            String packetBinary = "";
            for (int i = 0; i < payload.length; i++) {
                // Each byte becomes two lowercase hex digits and a space, so the bytes 01 and AB
                // log as "01 ab ".
                packetBinary = packetBinary + String.format("%02x", payload[i]) + " ";
            }
            Log.d("TNTBLE", "sent SPP packet binary:" + packetBinary);
        } 
        else {
            // With no active sequence, a failed write is dropped without notice.
            if (peripheral.messageSequence != null) {
                TNTBLEMessageSequence sequence = peripheral.messageSequence;
                TNTBLEMessage message = peripheral.currentMessage;
                sequence.onResponse(message, null, TNTBLEError.PACKET_LOSS);
            }
        }
    }
}
