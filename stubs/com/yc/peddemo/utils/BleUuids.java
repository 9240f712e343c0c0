// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.utils.BleUuids (not in the tree,
// can't be had). The UUID values are of this stand-in's own design; GattCallbackHandler,
// WriteCommandToBLE and BluetoothLeService use them for the band's service.
package com.yc.peddemo.utils;

import java.util.UUID;

/**
 * GATT UUIDs of the wristband: one service with a characteristic the band notifies data on and one
 * the phone writes commands to, and the firmware-update status characteristic.
 */
public class BleUuids {

    /** The band's data service. */
    public static final UUID SERVICE_UUID =
            UUID.fromString("66f8a28b-613e-45e3-a71c-c0c1d10df4b6");
    /** Band to phone: step and sleep records arrive here as notifications. */
    public static final UUID NOTIFY_CHARACTERISTIC_UUID =
            UUID.fromString("0a94a6e7-8f49-4122-a737-febdf61a97c1");
    /** Phone to band: commands are written here. */
    public static final UUID WRITE_CHARACTERISTIC_UUID =
            UUID.fromString("3e6e22d8-6f86-4f22-bd48-d9f858489d4a");
    /** Firmware update (SUOTA) status, notified while an update runs. */
    public static final UUID SUOTA_SERV_STATUS_UUID =
            UUID.fromString("24d40922-b4d9-42c0-8eef-2bd480d4e4c6");
    /** Client Characteristic Configuration descriptor. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleUuids() {
    }
}
