/*
 * Models a region with its name, dialing code and links, and gathers the region constants and
 * phone prefixes used to tell regions apart. Identity rests on the id alone: equality compares
 * ids, and a missing id falls back to the mainland constant.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;

/**
 * Area
 */
public class Area {
    public String id;
    public String name;
    public String code;
    public String url;

    public String url_en;
    public String tsz_url;

    /**
     * The Hong Kong and Macao prefix arrays hold the same two codes in opposite order.
     */
    public static final class Key {
        /** 本地语言为中文时，中国大陆的手机号码前缀 */
        public static final String[] PHONE_CODE_ZH = {"86"};
        /** 本地语言为繁体中文时，中国台湾的手机号码前缀 */
        public static final String[] PHONE_CODE_TW = {"886"};
        /** 本地语言为繁体中文时，中国香港的手机号码前缀 */
        public static final String[] PHONE_CODE_HK = {"852", "853"};
        /** 本地语言为繁体中文时，中国澳门的手机号码前缀 */
        public static final String[] PHONE_CODE_MO = {"853", "852"};

        /** 未知地区 -- 0 */
        public static final int UNKNOWN = 0;
        /** 中国大陆 -- 1 */
        public static final int MAINLAND = 1;
        /** 香港地区 -- 2 */
        public static final int HONGKONG = 2;
        /** 台湾地区 -- 3 */
        public static final int TAIWAN = 3;
        /** 澳门地区 -- 4 */
        public static final int MACAO = 4;
        /** 英文 -- 4 */
        public static final int ENGLISH = 4;

        public static final String KEY_ALL_AREA = "key_all_area";
        public static final String ARER_ID = "areaId";
        public static final String KEY_AREA = "key_area";

    }

    public String getId() {
        // A null or empty id reads as "1", the string form of Key.MAINLAND, so callers always get
        // a non-null id.
        return TextUtils.isEmpty(id) ? String.valueOf(Area.Key.MAINLAND) : id;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null && o instanceof  Area) {
            Area area = (Area) o;
            // TextUtils.equals treats two null ids as equal, so two areas without ids compare
            // equal; name, code and urls play no part.
            return TextUtils.equals(area.id, id);
        }
        return false;
    }

    @Override
    public String toString() {
        return "Area{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", url='" + url + '\'' +
                ", tsz_url='" + tsz_url + '\'' +
                '}';
    }
}
