package com.briroza.common.utils;

import java.util.regex.Pattern;

/**
 * 手机号码校验, for numbers typed without the area code.
 */
public class PhoneNumberUtils {
    /** 中国大陆: 11 位, 1 开头, 第二位 3-9 */
    private static final Pattern MAINLAND = Pattern.compile("^1[3-9]\\d{9}$");
    /** 香港: 8 位, 4-9 开头 */
    private static final Pattern HONG_KONG = Pattern.compile("^[4-9]\\d{7}$");
    /** 澳门: 8 位, 6 开头 */
    private static final Pattern MACAU = Pattern.compile("^6\\d{7}$");
    /** 台湾: 09 加 8 位, or the same without the leading 0 */
    private static final Pattern TAIWAN = Pattern.compile("^0?9\\d{8}$");

    public static boolean isValidNumber(String phone) {
        return matches(MAINLAND, phone);
    }

    public static boolean isValidHKNumber(String phone) {
        return matches(HONG_KONG, phone);
    }

    /**
     * Any number this accepts also passes isValidHKNumber, since 6 lies within 4-9.
     */
    public static boolean isValidMCNumber(String phone) {
        return matches(MACAU, phone);
    }

    /**
     * Accepts both the 10-digit form 09xxxxxxxx and the 9-digit form 9xxxxxxxx.
     */
    public static boolean isValidTWNumber(String phone) {
        return matches(TAIWAN, phone);
    }

    /**
     * Only outer whitespace is trimmed. Inner spaces, dashes or a country prefix make the match
     * fail.
     */
    private static boolean matches(Pattern pattern, String phone) {
        return phone != null && pattern.matcher(phone.trim()).matches();
    }
}
