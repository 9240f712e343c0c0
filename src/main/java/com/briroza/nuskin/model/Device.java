/*
 * Names the request keys for device type and id, and the fixed type value sent for this platform.
 */
package com.briroza.nuskin.model;

/**
 * 设备
 */
public class Device {
    public static final class Key {
        /**
         * 设备的类型的key
         */
        public static final String DEVICE_TYPE = "deviceType";

        /**
         * 设备的id的key
         */
        public static final String DEVICE_ID = "deviceId";

    }

    /**
     * 设备的类型--Android
     */
    public static final String TYPE = "android";

}
