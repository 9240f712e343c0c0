// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.utils.GlobalVariable (not in the
// tree, can't be had), written from GattCallbackHandler, UTESQLOperate, WriteCommandToBLE and
// WristbandManager.
package com.yc.peddemo.utils;

public class GlobalVariable {

    /** True while a firmware update runs; GATT events then also go to the update listener. */
    public static boolean BLE_UPDATE = false;

    /** Name of the SDK's settings preferences (connection flag, last address, step counters). */
    public static final String SettingSP = "yc_pedometer_settings";

    private GlobalVariable() {
    }
}
