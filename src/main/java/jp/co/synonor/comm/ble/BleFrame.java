package jp.co.synonor.comm.ble;

import java.io.IOException;
import java.io.InputStream;

final class BleFrame {
    private final int type;
    private final byte[] payload;

    private BleFrame(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public final int getType() {
        return type;
    }

    public final byte[] getPayload() {
        return payload;
    }

    public static BleFrame parse(InputStream istr) throws IOException {
        BleFrame frame = null;

        // The first byte is the length of the type plus the payload. At end of stream it is -1,
        // and no frame is parsed.
        final int payloadLen = istr.read();
        if (payloadLen >= 0 && istr.available() >= payloadLen) {
            final int type = BtUtil.readUInt16(istr);
            byte[] payload = null;
            // A length of 2 or less carries only the 2-byte type, so payload stays null.
            if (payloadLen > 2) {
                payload = new byte[payloadLen - 2];
                istr.read(payload, 0, payload.length);
            }

            frame = new BleFrame(type, payload);
        }
        // Returns null when fewer bytes are available than the length claims.
        return frame;
    }

    public static boolean isSupportedCode(int code) {
        // Accepts codes from 0x7e21 to 0x7e7e inclusive.
        return (0x7e21 <= code && code <= 0x7e7e);
    }
}
