/*
 * Builds the request frames sent to the peripheral. Static factories pair a TNTBLEMessageType code
 * with a payload, and serialize() lays it out as a two-byte length, a two-byte type, the payload
 * bytes and a one-byte checksum. No method changes an instance after construction, so callers pick
 * a factory and then call serialize() for the bytes to write. The checksum rule is the one
 * TNTBLEResponse.parse checks on replies.
 */
package jp.co.synonor.comm.ble;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import jp.co.synonor.comm.ble.util.DebugLog;

/**
 * A class that represents the requests sent to the peer.
 *
 *
 */
final class TNTBLEMessage {
	
	/**
	 * Two-byte request codes that serialize() writes as the type field; each reply code in
	 * TNTBLEResponse.ResponseType is the same code with 0x8000 set, so MEASURE 0x2010 pairs with
	 * 0xA010.
	 */
	public static class TNTBLEMessageType {
		public final static int SAVE_UUID = 0x02;
		public final static int VERIFY_UUID = 0x03;
		public final static int DISCONNECT = 0x01;
		public final static int WRITE_DATE = 0x10;
		public final static int MEASURE = 0x2010;
		public final static int RETRIEVE_DEVICE_INFO = 0x20;
		public final static int RETRIEVE_USER_INFO = 0x1000;
		public final static int EXCHANGE_USER_INFO = 0x1002;
		public final static int RETRIEVE_MEASUREMENT_COUNT = 0x3000;
		public final static int RETRIEVE_MEASUREMENT_INFO = 0x3010;
	}
	
	/**
	 * Commands without an argument still carry a single 0x00 payload byte, so their serialized
	 * frame is 6 bytes long.
	 */
	public final static TNTBLEMessage measure() {
		return new TNTBLEMessage(TNTBLEMessageType.MEASURE, new byte[]{0x00});
	}

	public final static TNTBLEMessage writeDate(Date archiveDate) {
		byte[] payload;
		try {
			// The payload is two tagged fields: 2 tag bytes and a 2-byte day count, then 2 tag
			// bytes and a 3-byte time code, 9 bytes in all, which the check below asserts.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(9);
			// date tag 0x6A32
			buffer.write(0x6A);
			buffer.write(0x32);
			BtUtil.writeShort(BtUtil.daysSince2000(archiveDate), buffer);
			// time tag 0x6A33
			buffer.write(0x6A);
			buffer.write(0x33);
			BtUtil.writeInt24(BtUtil.timeOfDayCode(archiveDate), buffer);
			payload = buffer.toByteArray();
			DebugLog.check(payload.length == 9, null);
		} catch (IOException e) {
			// The stream writes to memory, so the IOException declared by the BtUtil writers is
			// not expected here.
			throw new RuntimeException("not occurs");
		}
		return new TNTBLEMessage(TNTBLEMessageType.WRITE_DATE, payload);
	}
	
	public final static TNTBLEMessage disconnect() {
		return new TNTBLEMessage(TNTBLEMessageType.DISCONNECT, new byte[] { 0x00 });
	}

	public final static TNTBLEMessage saveUuid(UUID uuid) {
		// UUID.toString() gives the 36-character hyphenated hex form, so the payload is those 36
		// characters in the platform default charset.
		byte[] u = uuid.toString().getBytes();
		return new TNTBLEMessage(TNTBLEMessageType.SAVE_UUID, u);
	}

	public final static TNTBLEMessage verifyUuid(UUID uuid) {
		byte[] u = uuid.toString().getBytes();
		return new TNTBLEMessage(TNTBLEMessageType.VERIFY_UUID, u);
	}

	public final static TNTBLEMessage retrieveDeviceInfo(int deviceId) {
		// The cast keeps only the low 8 bits, so a deviceId of 0x123 is sent as 0x23.
		return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_DEVICE_INFO, new byte[]{ (byte)deviceId });
	}
	
	public final static TNTBLEMessage retrieveUserInfo(int deviceId) {
		return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_USER_INFO, new byte[]{ (byte)deviceId });
	}
	
	public final static TNTBLEMessage exchangeUserInfo(int deviceId, TNTUserInformation info, int maxPersonMemory) {
		byte[] payload = TNTUserInformation.serialize(deviceId, info, maxPersonMemory);
		return new TNTBLEMessage(TNTBLEMessageType.EXCHANGE_USER_INFO, payload);
	}
	
	public final static TNTBLEMessage retrieveMeasurementCount() {
		return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_MEASUREMENT_COUNT, new byte[]{0x00});
	}
	
	public final static TNTBLEMessage retrieveMeasurementInfo(int index) {
		// Same 8-bit truncation as the device id: an index of 300 is sent as 44.
		return new TNTBLEMessage(TNTBLEMessageType.RETRIEVE_MEASUREMENT_INFO, new byte[]{(byte)index});
	}

	public final int messageType;

	private byte[] payload;

	private TNTBLEMessage(int messageType, byte[] payload) {
		this.messageType = messageType;
		this.payload = payload;
	}

	public final byte[] serialize() {
		// Frame size is 2 length bytes, 2 type bytes, the payload and 1 checksum byte, so a 1-byte
		// payload gives 6.
		final int serializedLength = (Short.SIZE / Byte.SIZE) * 2 + payload.length + 1;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(serializedLength);
		// The length field is 2 less than the whole frame, so the 6-byte frame above declares 4.
		final int totalLengthWithoutCRLF = serializedLength - 2;
		int digest = 0x00;
		try {
			// digest adds up whatever the BtUtil writers return and then each payload byte as 0 to
			// 255. The last byte is the low 8 bits of that sum inverted, so a sum of 0x1234 gives
			// 0x34 ^ 0xFF = 0xCB.
			digest += BtUtil.writeShort(totalLengthWithoutCRLF, buffer);
			digest += BtUtil.writeShort(messageType, buffer);
		} catch (IOException e) {
			DebugLog.check(false, "not occurs");
		}
		for (int i = 0; i < payload.length; i++) {
			byte b = payload[i];
			buffer.write(b);
			int checkSumTmp = checkSum(b);
			digest += checkSumTmp;
		}
		int checksum = digest;
		checksum &= 0xff;
		checksum ^= 0xff;
		buffer.write((byte) checksum);
		byte[] serialized = buffer.toByteArray();
		DebugLog.check(serialized.length == serializedLength, null);
		return serialized;
	}

	/**
	 * Masks the sign-extended byte back into 0 to 255, so 0xFF counts as 255 rather than -1.
	 */
	private int checkSum(int b) {
		return (b & 0xff);
	}

}
