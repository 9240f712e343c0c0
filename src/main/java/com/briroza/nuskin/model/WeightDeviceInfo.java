/*
 * Holds a device's uuid and address. TNNITA_KEY groups the string keys for these values, for their
 * sets, and for the refresh, force, name and user-number flags.
 */
package com.briroza.nuskin.model;

public class WeightDeviceInfo {

    public String uuid;
    public String address;

    public static final class TNNITA_KEY {

        public static final String IS_REFRESH = "is_refresh";
        public static final String DEVICE_NAME = "device_name";
        public static final String IS_FORCE = "is_force";
        public static final String USER_NUMBER = "user_number";

        public static final String ADDRESS_SET = "address_set";
        public static final String UUID_SET = "uuid_set";

        public static final String UUID = "uuid";
        public static final String ADDRESS = "address";
    }
}
