/*
 * Decodes a frame received from the peripheral. parse() first checks the trailing checksum, then
 * reads a two-byte length, a two-byte response type, a status byte and the payload the length
 * covers. It returns null when the frame is too short, fails the checksum or declares more payload
 * than it holds. The checksum rule matches TNTBLEMessage.serialize.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import jp.co.synonor.comm.ble.util.DebugLog;

/**
 * A class that represents a response for a request from peer device.
 *
 *
 */
final class TNTBLEResponse {

	/**
	 * Each reply code is the matching TNTBLEMessageType code with 0x8000 set.
	 */
	public static class ResponseType {
		public final static int SAVE_UUID              = 0x8002;
		public final static int VERIFY_UUID            = 0x8003;
		public final static int DISCONNECT             = 0x8001;		
		public final static int WRITE_DATE             = 0x8010;	
		public final static int MEASURE                = 0xA010;
		public final static int RETRIEVE_DEVICE_INFO   = 0x8020;
		public final static int RETRIEVE_USER_INFO     = 0x9000;
		public final static int EXCHANGE_USER_INFO     = 0x9002;
		public final static int RETRIEVE_MEASUREMENT_COUNT        = 0xB000;
		public final static int RETRIEVE_MEASUREMENT_INFO         = 0xB010;
	}
	
	public final int responseType;
	public final byte[] payload;
	final int status;

	private TNTBLEResponse(int responseType, int status, byte[] payload) {
		this.responseType = responseType;
		this.status = status;
		this.payload = payload;
	}
	
	public final static TNTBLEResponse parse(byte[] data) {
		// Frames of 6 bytes or fewer are rejected, so at least one byte lies between the 5 header
		// bytes and the checksum.
		if (data == null || data.length <= 6) { return null; }
		int digest = 0x00;
		for (int i = 0; i < data.length - 1; i++) {
			int b = data[i];
			digest += TNTBLEResponse.checkSum(b);
		}
		// The frame is valid when the low byte of the sum of every byte but the last, inverted,
		// equals the last byte; a sum of 0x1234 needs a final 0xCB.
		int chksum = (digest & 0xff) ^ 0xff;
		if (chksum != (data[data.length - 1] & 0xff)) {
			return null;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		try {
			final int totalLength = BtUtil.readUInt16(stream);
			final int responseType = BtUtil.readUInt16(stream);
			final int status = stream.read();
			// The length field counts the 4 length and type bytes, so a value of 5 means a 1-byte
			// payload. Any bytes after the payload are left unread.
			final int payloadLength = totalLength - (Short.SIZE / Byte.SIZE) * 2;
			if (payloadLength >= 0 && payloadLength <= stream.available()) {
				final byte[] payload = new byte[payloadLength];
				stream.read(payload, 0, payloadLength);
				return new TNTBLEResponse(responseType, status, payload);
			}
		} catch (IOException e) {
			DebugLog.log(e, "failed to parse response.");
		} finally {
			try {
				stream.close();
			} catch (IOException e) {}
		}
		return null;
	}

	private static int checkSum(int b) {
		return (b & 0xff);
	}


}
