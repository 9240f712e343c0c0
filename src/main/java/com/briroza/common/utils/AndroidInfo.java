package com.briroza.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class AndroidInfo {

    public static String modom() {
        return Build.MODEL;
    }

    public static String version() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Needs the phone state permission; a null or empty id becomes the fixed string "000000000".
     */
    public static String deviceId(Context context) {
        // TelephonyManager is an abstract class to implemented by an instance
        // that
        // communicate with the SIM card or telephony service.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceid)) {
            deviceid = "000000000";
        }
        return deviceid;
    }
}
