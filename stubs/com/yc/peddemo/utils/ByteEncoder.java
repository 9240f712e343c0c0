// Stand-in for the wristband vendor SDK's missing com.yc.peddemo.utils.ByteEncoder (not in the
// tree, can't be had), written from WriteCommandToBLE, which builds reminder commands with it. The
// command layout is this stand-in's own design.
package com.yc.peddemo.utils;

import java.nio.charset.Charset;

/**
 * Builds reminder commands (caller number or name) for the band:
 * [0xC1, type, length, text bytes...], at most one 20-byte write, so the text is cut to 17 bytes.
 */
public class ByteEncoder {

    private static final int COMMAND = 0xC1;
    private static final int MAX_PACKET = 20;
    private static final int HEADER = 3;

    private static ByteEncoder instance;

    public static synchronized ByteEncoder getInstance() {
        if (instance == null) {
            instance = new ByteEncoder();
        }
        return instance;
    }

    private ByteEncoder() {
    }

    /** The text as UTF-8 bytes. */
    public byte[] encodeString(String text) {
        return text == null ? null : text.getBytes(Charset.forName("UTF-8"));
    }

    /** A copy of the bytes, or null when there are none. */
    public byte[] encodeBytes(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    /**
     * @return the command, or null when there is nothing to send
     */
    public byte[] encode(byte[] data, int type) {
        if (data == null || data.length == 0) {
            return null;
        }
        int length = Math.min(data.length, MAX_PACKET - HEADER);
        byte[] command = new byte[HEADER + length];
        command[0] = (byte) COMMAND;
        command[1] = (byte) type;
        command[2] = (byte) length;
        System.arraycopy(data, 0, command, HEADER, length);
        return command;
    }
}
