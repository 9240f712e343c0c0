/*
 * Holds a wristband's address, name and status, and builds a display name from the name plus a
 * bracketed tag taken from the end of the address. Key collects the storage keys, the default name
 * and the integer indexes for the step, distance, calorie and sleep data.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;

import com.briroza.common.utils.Utils;

public class Wristband {

    public String address;
    public String name;
    public String flag;
    public int status;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Built from "(", the last two colon-separated parts and ")"; "AA:BB:CC:DD:EE:FF" picks "EE"
     * and "FF". An address without colons passes the whole array instead. String.split drops
     * trailing empty parts, so "AA:" yields one part. Empty or null returns "".
     */
    public String getFlag() {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        String[] strings = address.split(":");
        int length = strings.length;
        if (length >= 2) {
            String _1 = strings[length - 2];
            String _2 = strings[length - 1];
            return Utils.plusString("(", _1, _2, ")");
        } else {
            return Utils.plusString("(", strings, ")");
        }
    }

    /**
     * The flag is computed from address each time.
     */
    public String getShowName() {
        return Utils.plusString(getName(), getFlag());
    }

    public static final class Key {
        public static final String ADDRESS = "wristband_address";
        public static final String NAME = "wristband_name";
        public static final String SYNC_DATE = "synchroDate";
        public static final String STEP = "stepNum";
        public static final String SLEEP_LIGHT_TIME = "lightTime";
        public static final String SLEEP_DEEP_TIME = "deepTime";
        public static final String DEFAULT_NAME = "M6";
        //步数
        public static final int INDEX_STEP = 1;
        //距离
        public static final int INDEX_DISTANCE = 2;
        //卡路里消耗
        public static final int INDEX_CALORIE = 3;
        //睡眠详情
        public static final int INDEX_SLEEP = 4;
    }
}
