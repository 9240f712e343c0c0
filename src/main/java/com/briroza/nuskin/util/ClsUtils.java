package com.briroza.nuskin.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙配对工具: calls the device's hidden bond methods through reflection.
 */
public class ClsUtils {

    /**
     * 与设备配对. btClass is the device's class (device.getClass()); returns what createBond
     * returned, i.e. whether bonding was started.
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        // getMethod finds only public methods. NoSuchMethodException, and anything createBond
        // throws, reach the caller.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        // A null return counts as false.
        return returnValue != null && returnValue;
    }
}
