/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte digest as hex.
 */
package com.briroza.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null gives null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask maps the signed byte to 0-255, so -1 gives "ff", not "ffffffff".
                int value = b & 0xFF;
                // toHexString drops leading zeros, so padding keeps two digits per byte, e.g. 10
                // gives "0a".
                if (value < 0x10) {
                    builder.append('0');
                }
                builder.append(Integer.toHexString(value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
