/*
 * Drives the handshake that runs right after a connection. onStart sends verifyUuid when a UUID
 * was given and writeDate otherwise. Each successful response triggers the next request: verify
 * UUID, then write date, then retrieve device info. The device-info response is parsed and stored,
 * and the sequence then completes with -1. The first error, non-zero status or non-zero verify
 * code fails the whole sequence, and no later request is sent.
 */
package jp.co.synonor.comm.ble;

import android.util.Log;

import java.util.Date;
import java.util.UUID;

/**
 * 接続直後に、verifyUUID(UUID指定時)→writeDate→retrieveDeviceInfo
 * と続いていくResponseのハンドリングを同じハンドラーで行う
 *
 */
final class ConnectingSequence extends
        TNTBLEMessageSequence {

    /**
     * Stays null until the retrieve-device-info response arrives, so getDeviceInformation only has
     * a value after the sequence has completed.
     */
    private TNTDeviceInformation deviceInformation;
    private final UUID uuid;

    public ConnectingSequence(final UUID uuid,
                              final TNTBLEPeripheral peripheral,
                              final TNTBLEMessageSequenceListener listener) {
        super(0, peripheral, listener);
        this.uuid = uuid;
    }

    public final TNTDeviceInformation getDeviceInformation() {
        return this.deviceInformation;
    }

    @Override
    public final void onResponse(final TNTBLEMessage message,
                                 final TNTBLEResponse response,
                                 final int error) {
        // -1 means no transport error. It is checked before response.status because response may
        // carry nothing usable when the transport failed. A non-zero status then fails the
        // sequence, with the status itself as the error code.
        if (error != -1) {
            Log.d("TNTBLE", "received error: " + error);
            failSequence(error);
        } else if (response.status != 0) {
            Log.d("TNTBLE", "illegal device status: " + response.status);
            failSequence(response.status);
        } else {
            final byte[] payload = response.payload;
            switch (message.messageType) {
                case 32: {
                    Log.d("TNTBLE", "received retrieve device info response");
                    // This is the last step of the chain. completeSequence(-1) reports success
                    // with the same no-error value that onResponse tests for.
                    deviceInformation = TNTDeviceInformation.parse(
                            this.getPeripheral().getDeviceCode(),
                            payload);
                    Log.d("TNTBLE", "  device: " + this.deviceInformation.getBluetoothAddress());
                    completeSequence(-1);
                    break;
                }
                case 3: {
                    Log.d("TNTBLE", "received verify UUID response");
                    // The verify result is the first payload byte, read as unsigned. Any value
                    // other than 0, for example 0x01, fails the sequence with code 5 and stops the
                    // chain.
                    final int verifyCode = payload[0] & 0xff;
                    if (verifyCode != 0) {
                        failSequence(5);
                    } else {
                        final TNTBLEMessage message1 =
                                TNTBLEMessage.writeDate(
                                        new Date());
                        try {
                            // If the peripheral refuses to send and throws IllegalStateException,
                            // the sequence fails with code 6 instead of stalling while it waits
                            // for a response that will never come.
                            this.getPeripheral().send(message1);
                        } catch (final IllegalStateException e) {
                            failSequence(6);
                        }
                    }
                    break;
                }
                case 16: {
                    Log.d("TNTBLE", "received write date response");
                    final int verifyCode = payload[0] & 0xff;
                    if (verifyCode == 0) {
                        // The device code read from the peripheral is used both in this request
                        // and later when the response is parsed, so both steps use the same value.
                        final TNTBLEMessage message1 = TNTBLEMessage.retrieveDeviceInfo(this.getPeripheral().getDeviceCode());
                        try {
                            this.getPeripheral().send(message1);
                        } catch (final IllegalStateException e) {
                            failSequence(6);
                        }
                    } else {
                        failSequence(5);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected final void onStart() {
        Log.d("TNTBLE", "ConnectingSequence start");
        // With no UUID the verify step is skipped and the chain starts at writeDate. The rest of
        // the flow in onResponse is the same either way.
        if (this.uuid != null) {
            final TNTBLEMessage message =
                    TNTBLEMessage.verifyUuid(this.uuid);
            this.getPeripheral().send(message);
        } else {
            final TNTBLEMessage message1 =
                    TNTBLEMessage.writeDate(new Date());
            this.getPeripheral().send(message1);
        }
    }
}
