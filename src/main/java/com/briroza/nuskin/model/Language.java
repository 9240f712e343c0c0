/*
 * Int codes for languages; an unset int field defaults to 0, which matches UNKONWN.
 */
package com.briroza.nuskin.model;

public class Language {

    public static final class Key {
        public static final int UNKONWN = 0;
        public static final int CHINESE = 1;
        public static final int CHINESE_HK = 2;
        public static final int CHINESE_TW = 3;
        public static final int ENGLISH = 4;
    }
}
