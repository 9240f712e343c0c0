/*
 * Provides static helpers for the BLE link, plus callbacks that connect a peripheral to its
 * manager. The readers take big-endian unsigned integers, version codes and zero-terminated
 * strings from streams or arrays. The writers put two to four big-endian bytes on an OutputStream
 * and return a byte sum for a checksum. The date helpers turn a Date into a seconds-of-day code or
 * a day count. buildInfoJson builds the upload record from app, device, user and measurement data
 * using the JsonWriter helpers. As a PeripheralCallback, an instance passes connection, error and
 * stop events to its manager, posting them to the manager's callbackHandler when one is set.
 */
package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

class BtUtil implements TNTBLEPeripheral.PeripheralCallback {
	/**
	 * Manager whose state, listener and callbackHandler the three callbacks read and change; it is
	 * set once at construction.
	 */
	final TNTBLEManager manager;

	BtUtil(TNTBLEManager manager) {
		this.manager = manager;
	}

	/**
	 * Holds the name taken from a BLE advertisement; instances are created only by parse.
	 */
	public static class AdvertiseData {

		/**
		 * アドバタイズデータからローカル名を取得する.
		 * 
		 * @return ローカル名
		 */
		public final String localName;

		/**
		 * コンストラクタ
		 * 
		 * @param flags
		 *            Flags
		 * @param localName
		 *            ローカル名
		 */
		private AdvertiseData(final int flags, final String localName) {
			this.localName = localName;
		}

		/**
		 * アドバタイズデータを解析する.
		 * 
		 * @param data
		 *            アドバタイズデータ
		 * @return このクラスのインスタンス
		 */
		public static AdvertiseData parse(final byte[] data) {
			// The advertisement is a run of structures, each made of one length byte (counting the
			// type byte plus content), then a type byte, then content; for example 05 09 41 42 43
			// 44 gives localName "ABCD".
			int flags = 0;
			String localName = null;
			String localShortName = null;

			if (data != null) {
				final ByteArrayInputStream str = new ByteArrayInputStream(data);
				while (str.available() > 0) {
					final int length = str.read();
					// A zero length is padding: only the length byte is consumed, and scanning
					// goes on.
					if (length <= 0) {
						continue;
					}
					final int type = str.read();
					// Length 1 means a type with no content, so the type byte is consumed and
					// skipped.
					if (length <= 1) {
						continue;
					}
					final byte[] content = new byte[length - 1];
					str.read(content, 0, content.length);

					// A later structure of the same type overwrites an earlier one, and names are
					// decoded with the platform default charset.
					switch (type) {
						case 1:
							// Flags
							flags = content[0] & 0xff;
							break;

						case 8:
							// Shortened Local Name
							localShortName = new String(content);
							break;
						case 9:
							// Normal Local Name
							localName = new String(content);
							break;
						default:
							break;
					}
				}
			}

			// The complete name wins when it is non-empty; otherwise the shortened name is used,
			// which is null if neither appeared or if data was null.
			return !TextUtils.isEmpty(localName) ? //
					new AdvertiseData(flags, localName)
					: new AdvertiseData(flags, localShortName);
		}
	}

	/**
	 * Writes the low np bytes of val, most significant first, and adds them up as signed bytes;
	 * for example val 0x12FF with np 2 writes 12 FF and returns 18 + (-1) = 17. Bits above the low
	 * np bytes are dropped.
	 */
	private static int writeIntBytes(int val, int np, OutputStream ostr)
			throws IOException {
		int sum = 0;
		byte[] data = new byte[np];
		for (int i = 0; i < np; i++) {
			byte value = (byte) (val >> (i * 8));
			data[np - i - 1] = value;
			sum += value;
		}

		ostr.write(data, 0, data.length);
		return sum;
	}

	/**
	 * <p>
	 * 2アンサインデータの書き込みを行います。 上位バイトから順に書き込みを行います。
	 * </p>
	 * 
	 * @param val
	 *            値
	 * @param ostr
	 *            OutputStream
	 * @return checksum用のバイト合計
	 * @throws IOException
	 */
	public static int writeShort(int val, OutputStream ostr) throws IOException {
		return writeIntBytes(val, 2, ostr);
	}

	/**
	 * <p>
	 * 3アンサインデータの書き込みを行います。 上位バイトから順に書き込みを行います。
	 * </p>
	 * 
	 * @param val
	 *            値
	 * @param ostr
	 *            OutputStream
	 * @return checksum用のバイト合計
	 * @throws IOException
	 */
	public static int writeInt24(int val, OutputStream ostr) throws IOException {
		return writeIntBytes(val, 3, ostr);
	}

	/**
	 * <p>
	 * 4アンサインデータの書き込みを行います。 上位バイトから順に書き込みを行います。
	 * </p>
	 * 
	 * @param val
	 *            値
	 * @param ostr
	 *            OutputStream
	 * @return checksum用のバイト合計
	 * @throws IOException
	 */
	public static int writeInt32(int val, OutputStream ostr) throws IOException {
		return writeIntBytes(val, 4, ostr);
	}

	/**
	 * <p>
	 * 時刻(時・分・秒)をコードで取得します。
	 * </p>
	 * <p>
	 * その日の経過秒数を1ビット左シフトした値をコードとします。
	 * </p>
	 * 
	 * @param date
	 *            日付データ
	 * @return コードデータ
	 */
	public static int timeOfDayCode(Date date) {
		// Counts seconds since local midnight in the default time zone and doubles the count with
		// the shift; for example 01:00:30 is 3630 seconds and gives code 7260, and the largest
		// code, 172798, fits easily in an int.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		int time = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60)
				+ (cal.get(Calendar.MINUTE) * 60);
		time = time + cal.get(Calendar.SECOND);

		return time = (int) ((long) time << 1);
	}

	/**
	 * <p>
	 * 日付をコードで取得します。
	 * </p>
	 * <p>
	 * 基準日（2000年1月1日）からの差分を日付コードに変換します。 差分が負数の場合は0とします。
	 * </p>
	 * 
	 * @param date
	 *            日付データ
	 * @return コードデータ
	 */
	public static int daysSince2000(Date date) {
		// The base is local midnight at the start of 2000; Calendar months are zero-based, so 0
		// means January. A date two and a half days after the base gives 2, and dates before the
		// base clamp to 0.
		Calendar base = Calendar.getInstance();
		// The milliseconds field of base is cleared so it starts exactly at midnight.
		base.set(2000, 0, 1, 0, 0, 0);
		base.set(Calendar.MILLISECOND, 0);

		int v = BtUtil.daysBetween(date, base);
		return Math.max(0, v);
	}

	/**
	 * <p>
	 * 日付をコードで取得します。
	 * </p>
	 * <p>
	 * 基準日（1900年1月1日）からの差分を日付コードに変換します。 差分が負数の場合は0とします。
	 * </p>
	 * 
	 * @param date
	 *            日付データ
	 * @return コードデータ
	 */
	public static int daysSince1900(Date date) {
		// Counts the base day itself as day 1, so the base gives 1 and the next day gives 2, while
		// dates more than a day earlier give 0.
		Calendar base = Calendar.getInstance();
		base.set(1900, 0, 1, 0, 0, 0);
		base.set(Calendar.MILLISECOND, 0);

		int v = BtUtil.daysBetween(date, base);
		return Math.max(0, (v + 1)); // +1して返す。
	}

	/**
	 * 0xffff marks an error. Otherwise the last decimal digit is the minor part, so 123 reads
	 * "12.3". Throws IOException when fewer than two bytes are available.
	 */
	public static String readVersion(InputStream istr) throws IOException {
		int rev = readUInt16(istr);
		return rev == 0xffff ? "Error" : String.format("%d.%d", rev / 10,
				rev % 10);
	}

	/**
	 * Uses two zero-padded minor digits, so 105 reads "1.05" and 1234 reads "12.34".
	 */
	public static String readFixedVersion(InputStream istr) throws IOException {
		int rev = readUInt16(istr);
		return rev == 0xffff ? "Error" : String.format("%d.%02d", rev / 100,
				rev % 100);
	}

	/**
	 * Looks up getAlias by reflection among the device class's declared methods. If that method is
	 * absent, throws, or returns null, the result falls back to getName; a null device gives null.
	 */
	public static String getDeviceAlias(BluetoothDevice device) {
		String deviceName = null;

		if (device != null) {
			for (Method m : device.getClass().getDeclaredMethods()) {
				if ("getAlias".equals(m.getName())) {
					try {
						deviceName = (String) m.invoke(device);
					} catch (Exception ex) {
						deviceName = null;
					}

					break;
				}
			}

			if (deviceName == null) {
				deviceName = device.getName();
			}
		}
		return deviceName;
	}

	/**
	 * Only tries when the alias is non-empty and differs from the device name. Returns true only
	 * when a setAlias method was found and invoked without throwing.
	 */
	public static boolean setDeviceAlias(BluetoothDevice device, String alias) {
		boolean result = false;

		if (device != null && alias != null && alias.length() > 0
				&& !alias.equals(device.getName())) {
			for (Method m : device.getClass().getDeclaredMethods()) {
				if ("setAlias".equals(m.getName())) {
					try {
						m.invoke(device, alias);
						result = true;
					} catch (Exception ex) {
						result = false;
					}

					break;
				}
			}
		}

		return result;
	}

	/**
	 * The three readers give big-endian unsigned values of 2, 3 or 4 bytes; two bytes give a range
	 * of 0 to 65535.
	 */
	public static int readUInt16(InputStream istr) throws IOException {
		return readUnsigned(istr, 2);
	}

	public static int readUInt24(InputStream istr) throws IOException {
		return readUnsigned(istr, 3);
	}

	public static int readUInt32(InputStream istr) throws IOException {
		return readUnsigned(istr, 4);
	}

	/**
	 * Reads exactly len bytes and keeps the non-zero ones where they sit, then builds the string
	 * from the first nzcount positions. For example "AB" followed by two zero bytes with len 4
	 * gives "AB", and an all-zero field gives null.
	 */
	public static String readString(InputStream istr, int len)
			throws IOException {
		byte[] data = new byte[len];
		int nzcount = 0;
		for (int i = 0; i < len; i++) {
			int c = istr.read();
			if (c != 0) {
				data[i] = (byte) c;
				nzcount++;
			}
		}

		return nzcount > 0 ? new String(data, 0, nzcount) : null;
	}

	/**
	 * Takes the bytes up to the first zero, or the whole array if there is no zero. Returns null
	 * for a null or empty array or a leading zero.
	 */
	public static String readCString(byte[] data) {
		if (data != null && data.length > 0) {
			int nzcount = 0;
			for (int i = 0; i < data.length; i++) {
				if (data[i] != 0) {
					nzcount++;
				} else {
					break;
				}
			}
			if (nzcount > 0) {
				return new String(data, 0, nzcount);
			}
		}

		return null;
	}

	/**
	 * Checks available() first, so a short stream throws IOException instead of giving a partial
	 * value. Bytes are added most significant first, so 01 02 gives 258.
	 */
	private static int readUnsigned(InputStream str, int octets)
			throws IOException {
		if (str.available() >= octets) {
			int val = 0;
			for (int i = 0; i < octets; i++) {
				if (i > 0) {
					val <<= 8;
				}
				val += (str.read() & 0xff);
			}
			return val;
		} else {
			throw new IOException("not enough data in stream");
		}
	}

	/**
	 * Counts whole days from base to date. Integer division truncates toward zero, so partial days
	 * drop, and a date less than a day before the base gives 0. A null date throws
	 * IllegalArgumentException.
	 */
	private static int daysBetween(Date date, Calendar base) {
		if (date == null) {
			throw new IllegalArgumentException("date is null.");
		}

		long time = base.getTimeInMillis();
		int days = (int) ((date.getTime() - time) / (1000 * 60 * 60 * 24));

		return days;
	}

	/**
	 * Writes one object with keys "t", "u" and "v"; "t" is left out when null, as buildInfoJson
	 * does for height and tare.
	 */
	static void writeKeyValue(String t, String u, String v, JsonWriter jw)
			throws IOException {
		jw.beginObject();
		if (t != null) {
			jw.name("t").value(t);
		}
		jw.name("u").value(u);
		jw.name("v").value(v);
		jw.endObject();
	}

	/**
	 * Works like writeKeyValue, except that "v" is an array of the list's elements, which are cast
	 * to String as they are read, and "t" is always written.
	 */
	static void writeKeyList(String t, String u, List val, JsonWriter jw)
			throws IOException {
		jw.beginObject();
		jw.name("t").value(t);
		jw.name("u").value(u);
		JsonWriter valueWriter = jw.name("v").beginArray();
		for (String value : (List<String>) val) {
			valueWriter.value(value);
		}
		valueWriter.endArray();
		jw.endObject();
	}

	/**
	 * Formats local time as year, month, day, hour, minute and second with no separators; MONTH is
	 * zero-based, hence the 1 +, so a month index of 2 is written as 03.
	 */
	private static String formatTimestamp(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return String.format("%d%02d%02d%02d%02d%02d", cal.get(Calendar.YEAR),
				1 + cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND));
	}

	/**
	 * The output is an array holding one object, whose keys appInfo, deviceInfo, userInfo and
	 * measData each hold a one-element array of objects. Missing device or user info is written as
	 * empty strings, so those keys are always present. Returns null if the writer throws
	 * IOException, and the indented text otherwise.
	 */
	static String buildInfoJson(Context context, UUID uuid,
			TNTDeviceInformation devInfo, TNTUserInformation userInfo,
			TNTMeasurementInformation measInfo) {
		String json = null;
		StringWriter sr = new StringWriter();
		JsonWriter jw = new JsonWriter(sr);
		jw.setIndent("    ");

		boolean success = false;
		try {
			jw.beginArray();
			// appInfo.
			{
				jw.beginObject();

				jw.name("appInfo");
				{
					jw.beginArray();

					jw.beginObject();
					jw.name("appid").value(context.getPackageName());
					jw.name("uuid").value(String.valueOf(uuid));
					jw.name("accessDate").value(formatTimestamp(new Date()));

					jw.name("jsonRev").value("1.2.0");
					jw.name("libRev").value(TNTBLE.getVersion());
					jw.name("osRev").value(Build.VERSION.RELEASE);
					jw.name("device").value(Build.MODEL);

					TimeZone tz = TimeZone.getDefault();
					jw.name("timezone").value(tz.getID());
					// The offset from UTC at the current instant, including daylight saving, in
					// whole seconds; UTC+9 gives 32400.
					int seconds = tz.getOffset(System.currentTimeMillis())
							/ (1000);
					jw.name("timeDiff").value(String.valueOf(seconds));

					jw.name("osCategory").value("1"); // Android:1.
					jw.endObject();

					jw.endArray();
				}
			}

			// deviceInfo.
			{
				jw.name("deviceInfo");
				{
					jw.beginArray();
					jw.beginObject();

					if (devInfo != null) {
						// Vendor and model are joined with no separator.
						jw.name("ismn").value(devInfo.getISMNVendor() + devInfo.getISMNModel());
						jw.name("myhNo").value(devInfo.getMYHSerialNumber());
						jw.name("bdAdr").value(devInfo.getBluetoothAddress());
						jw.name("softRev").value(devInfo.getSoftwareVersion());
						jw.name("firmRev").value(devInfo.getFirmwareVersion());
						jw.name("country").value("" + devInfo.getCountry());
					} else {
						jw.name("ismn").value("");
						jw.name("myhNo").value("");
						jw.name("bdAdr").value("");
						jw.name("softRev").value("");
						jw.name("firmRev").value("");
						jw.name("country").value("");
					}

					jw.endObject();
					jw.endArray();
				}
			}

			// userInfo
			{
				jw.name("userInfo");
				{
					jw.beginArray();
					jw.beginObject();

					if (userInfo != null) {
						jw.name("nickname").value(userInfo.getNickname());
						Date dob = userInfo.getDateOfBirth();
						Calendar cal = Calendar.getInstance();
						cal.setTime(dob);
						// dob is written as year, month and day in local time, with the month
						// shifted from zero-based.
						jw.name("dob").value(String.format("%d%02d%02d",
								cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH) + 1,
								cal.get(Calendar.DATE)));
						jw.name("gender").value("" + userInfo.getGender());
						jw.name("figure").value("" + userInfo.getFigure());
						jw.name("height");
						// Height and tare are nested unit and value objects with no "t" key.
						writeKeyValue(null, userInfo.getHeightUnit(),
								userInfo.getHeight(), jw);
						jw.name("tare");
						writeKeyValue(null, userInfo.getTareUnit(),
								userInfo.getTare(), jw);
						jw.name("stepsLevel").value("" + userInfo.getStepsDistinctionLevel());
						jw.name("area").value("" + userInfo.getArea());
					} else {
						jw.name("nickname").value("");
						jw.name("dob").value("");
						jw.name("gender").value("");
						jw.name("figure").value("");
						jw.name("height");
						writeKeyValue(null, "", "", jw);
						jw.name("tare");
						writeKeyValue(null, "", "", jw);
						jw.name("stepsLevel").value("");
						jw.name("area").value("");
					}

					jw.endObject();
					jw.endArray();
				}
			}

			// measData
			{
				jw.name("measData");
				// devInfo may be null, as in the deviceInfo block; then no device code applies.
				int code = devInfo != null ? devInfo.getDeviceId() : -1;
				{
					jw.beginArray();
					jw.beginObject();

					if (measInfo != null) {
						jw.name("date").value(formatTimestamp(measInfo.getDate()));
						jw.name("data");
						// Only codes 0 and 1 write measurement data. Other codes write a null
						// value.
						switch (code) {
						case 0:
							measInfo.writeBodyComposition(jw);
							break;
						case 1:
							measInfo.writeActivity(jw);
							break;
						default:
							jw.nullValue();
							break;
						}
					} else {
						// Without measurement info, only an empty date is written and the "data"
						// key is left out.
						jw.name("date").value("");
					}

					jw.endObject();
					jw.endArray();
				}
			}

			jw.endObject();

			jw.endArray();

			success = true;
		} catch (IOException ex) {
			success = false;
		} finally {
			try {
				jw.close();
			} catch (IOException ignore) {
			}
		}
		// json is still null here when writing failed.
		return !success ? json : sr.toString();
	}

	@Override
	public void onError(TNTBLEPeripheral p, int error) {
		// Cancels the connection first, then passes the error code unchanged to the manager's
		// failure notification.
		Log.d("TNTBLE", "onPeripheralConnectionFailed");

		manager.cancelConnection();
		manager.notifyConnectionFailed(error);
	}

	@Override
	public void onStopped(int reason) {
		Log.d("TNTBLE", "onPeripheralDisconnected");

		// The peripheral is read before cancelConnection runs, so the listener gets the value held
		// when the stop was reported.
		final TNTBLEPeripheral p = manager.peripheral;
		manager.cancelConnection();
		if (manager.listener != null) {
			// With a callbackHandler, the listener runs on that handler's thread through
			// PeripheralDisconnectedNotifier; otherwise it runs directly on the calling thread.
			// With no listener, only the cancel happens.
			if (manager.callbackHandler != null) {
				manager.callbackHandler.post(new PeripheralDisconnectedNotifier(
						this, p, reason));
			} else {
				manager.listener
						.onTNTBLEPeripheralDisconnected(manager, p, reason);
			}
		}
	}

	@Override
	public void onConnected(TNTBLEPeripheral p, TNTDeviceInformation info) {
		Log.d("TNTBLE", "onPeripheralConnected");

		// The state is updated before the listener is told, whether the notice is posted to
		// callbackHandler or delivered on this thread.
		manager.updateState(1);
		if (manager.listener != null) {
			if (manager.callbackHandler != null) {
				manager.callbackHandler.post(new PeripheralConnectedNotifier(
						this, p, info));
			} else {
				manager.listener.onTNTBLEPeripheralConnected(manager, p, info);
			}
		}
	}
}
