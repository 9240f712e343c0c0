// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.utils.DeviceSettings (not in the
// tree, can't be had), written from WriteCommandToBLE, which only creates it.
package com.yc.peddemo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The band's settings, kept in the SDK's settings preferences.
 */
public class DeviceSettings {

    private final SharedPreferences preferences;

    public DeviceSettings(Context context) {
        preferences = context.getSharedPreferences(GlobalVariable.SettingSP, Context.MODE_PRIVATE);
    }
}
