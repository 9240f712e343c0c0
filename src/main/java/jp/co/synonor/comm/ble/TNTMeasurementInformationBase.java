/*
 * Decodes a binary record of 16-bit tags, each followed by a value whose width and decoding depend
 * on the tag, into one keyed property map, and writes selected values back out as JSON arrays.
 * parse walks the bytes once. It stores each value through typed setters or putInt, putString and
 * putList, and hands tags it does not decode itself to BleFrame. The measurement time is kept
 * apart in a Calendar that the date and time tags build up in order. writeBodyComposition and
 * writeActivity read the map back and pair each value with a TNTUnit label chosen by the unit
 * system fixed at construction.
 */
package jp.co.synonor.comm.ble;

import android.util.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.synonor.comm.ble.util.DebugLog;

class TNTMeasurementInformationBase {
	
	/**
	 * Key names for the values map, shared by parse, the getters and the setters; the JSON writers
	 * use their own shorter keys instead.
	 */
	public static class Properties {
		public static final String WEIGHT = "Weight";
		public static final String STRIDE_LENGTH_RUNNING = "StrideLengthRunning";
		public static final String STRIDE_LENGTH_WALKING = "StrideLengthWalking";
		public static final String HEIGHT = "Height";
		public static final String ACTIVITY_LEVEL = "ActivityLevel";
		public static final String BODY_FAT = "BodyFat";
		public static final String BODY_FAT_JUDGEMENT = "BodyFatJudgement";
		public static final String BODY_MASS_INDEX = "BodyMassIndex";
		public static final String BODY_MASS_INDEX_JUDGE = "BodyMassIndexJudgement";
		public static final String FIGURE = "Figure";
		public static final String MUSCLE_MASS = "MuscleMass";
		public static final String BODY_WATER = "BodyWater";
		public static final String BONE_MASS = "BoneMass";
		public static final String BONE_MASS_JUDGEMENT = "BoneMassJudgement";
		public static final String MUSCLE_QUALITY = "MuscleQuality";
		public static final String MUSCLE_QUALITY_JUDGEMENT = "MuscleQualityJudgement";
		public static final String VISCERAL_FAT = "VisceralFat";
		public static final String VISCERAL_FAT_JUDGEMENT = "VisceralFatJudgement";
		public static final String BASAL_METABOLIC_RATE = "BasalMetabolicRate";
		public static final String BASAL_METABOLIC_RATE_JUDGEMENT = "BasalMetabolicRateJudgement";
		public static final String MUSCLE_MASS_JUDGEMENT = "MuscleMassJudgement";
		public static final String METABOLIC_AGE = "MetabolicAge";
		public static final String MUSCLE_MASS_SCORE = "MuscleMassScore";
		public static final String TEMPERATURE = "Temperature";
		public static final String WEIGHT_ZERO = "WeightZero";
		public static final String IMPEDANCE_FOOT_50KHZ_R = "ImpedanceFoot50KHzR";
		public static final String IMPEDANCE_FOOT_50KHZ_X = "ImpedanceFoot50KHzX";
		public static final String IMPEDANCE_FOOT_6250HZ_R = "ImpedanceFoot6250HzR";
		public static final String IMPEDANCE_FOOT_6250HZ_X = "ImpedanceFoot6250HzX";
		public static final String STEPS_RUNNING_ARRAY = "StepsRunningArray";
		public static final String STEPS_WALKING_ARRAY = "StepsWalkingArray";
		public static final String ACTIVITY_ENERGY_EXPENDITURE_RUNNING_ARRAY = "ActivityEnergyExpenditureRunningArray";
		public static final String ACTIVITY_ENERGY_EXPENDITURE_WALKING_ARRAY = "ActivityEnergyExpenditureWalkingArray";
		public static final String ACTIVITY_ENERGY_EXPENDITURE_LIVING_ARRAY = "ActivityEnergyExpenditureLivingArray";
		public static final String RESTING_METABOLISM_ARRAY = "RestingMetabolismArray";
		public static final String BURNING_FAT_RUNNING_ARRAY = "BurningFatRunningArray";
		public static final String BURNING_FAT_WALKING_ARRAY = "BurningFatWalkingArray";
		public static final String BURNING_FAT_LIVING_ARRAY = "BurningFatLivingArray";
		public static final String TIME_RUNNING_ARRAY = "TimeRunningArray";
		public static final String TIME_WALKING_ARRAY = "TimeWalkingArray";
		public static final String TIME_LIVING_ARRAY = "TimeLivingArray";
		
		protected Properties() {}
	}
	
	// signed 16-bit value in tenths, formatted with one decimal place
	private static String readDecimal(InputStream in) throws IOException {
		String str;
		
		int value = BtUtil.readUInt16(in);
		// Below 0x8000 the value is positive and split into whole and tenth digits, so 1234 prints
		// "123.4".
		if (value < 0x8000) {
			str = String.format("%d.%d",
				value / 10,
				value % 10);
		} else {
			// From 0x8000 up the value is negative in two's complement, and 0x8000 minus the low
			// 15 bits is its magnitude: 0xFFFF gives 1 and prints "-0.1", and 0x8000 gives 32768
			// and prints "-3276.8".
			value = 0x8000 - (value & 0x7FFF);
			str = String.format("-%d.%d",
				value / 10,
				value % 10);
		}
		return str;
	}
	
	/**
	 * Returns null, dropping anything already decoded, if a read throws IOException or an unknown
	 * tag is met; empty data yields an object with no values set. The loop ends only when the
	 * stream runs out, so each tag's value width has to match the record layout or every later tag
	 * is read out of step.
	 */
	static TNTMeasurementInformation parse(int unitSystem, byte[] data) {
		TNTMeasurementInformation info = new TNTMeasurementInformation(unitSystem);
		
		final ByteArrayInputStream in = new ByteArrayInputStream(data);
		try {
			while (in.available() > 0) {
				final int type = BtUtil.readUInt16(in);
				switch (type) {
				
				// Resets the calendar to midnight on the base day in the default time zone before
				// adding the count, so this tag wipes out any time added earlier and has to come
				// before the time tag.
				case 0x6A32: { // days since 2000-01-01
					final int dayOfYear = BtUtil.readUInt16(in);
					final Calendar calendar = info.calendar;
					calendar.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
					calendar.add(Calendar.DAY_OF_YEAR, dayOfYear);
					break;
				}
				case 0x6A33: { // time, in half seconds
					// Integer division drops an odd half second: 7 half seconds add 3 seconds.
					final int seconds = BtUtil.readUInt24(in) / 2;
					final Calendar calendar = info.calendar;
					// Adds to whatever the calendar already holds; with no date tag before it, the
					// offset lands on the clock time taken at construction.
					calendar.add(Calendar.SECOND, seconds);
					break;
				}
				
				case 0x6021:
					info.setWeight(BtUtil.readFixedVersion(in));
					break;
					
				case 0x633B:
					info.setStrideLengthRunning(BtUtil.readVersion(in));
					break;
					
				case 0x633A:
					info.setStrideLengthWalking(BtUtil.readVersion(in));
					break;

				case 0x6A3E:
					info.setHeight(BtUtil.readVersion(in));
					break;
					
				case 0x6A3B:
					// in.read() gives -1 once the stream is empty, and that value is stored as it
					// is.
					info.setActivityLevel(in.read());
					break;
					
				case 0x6022:
					info.setBodyFat(BtUtil.readVersion(in));
					break;
					
				case 0x6070: {
					final int value = in.read();
					// 0xFF in a one-byte judgement means no result and is stored as 0; the other
					// judgement tags below follow the same rule.
					info.setBodyFatJudgement(value == 0xFF? 0: value);
					break;
				}
					
				case 0x6024: {
					// Sign-and-magnitude byte: bit 7 marks a negative value, so 0x83 becomes -3
					// and 0x03 stays 3, while 0xFF is stored as 0 rather than -127.
					int value = in.read();
					if (value == 0xFF) {
						value = 0;
					} else if ((value & 0x80) != 0) {
						value = -(value & 0x7F);
					}
					info.putInt(Properties.MUSCLE_MASS_SCORE, value);
					break;
				}
					
				case 0x6056:
					info.setBodyMassIndex(BtUtil.readVersion(in));
					break;
					
				case 0x6076: {
					final int value = in.read();
					info.setBodyMassIndexJudgement(value == 0xFF? 0: value);
					break;
				}
				
				case 0x6A38:
					info.setFigure(in.read());
					break;
					
				case 0x6023:
					info.putString(Properties.MUSCLE_MASS, BtUtil.readFixedVersion(in));
					break;
					
				case 0x602B:
					info.putString(Properties.BODY_WATER, BtUtil.readVersion(in));
					break;
					
				case 0x6029:
					info.putString(Properties.BONE_MASS, BtUtil.readFixedVersion(in));
					break;

				case 0x605A: {
					final int value = in.read();
					info.putInt(Properties.BONE_MASS_JUDGEMENT, value == 0xFF? 0: value);
					break;
				}
				
				case 0x6025:
					info.putString(Properties.VISCERAL_FAT, BtUtil.readVersion(in));
					break;
					
				case 0x607D: {
					final int value = in.read();
					info.putInt(Properties.VISCERAL_FAT_JUDGEMENT, value == 0xFF? 0: value);
					break;
				}
					
				case 0x6027: {
					// 0xFFFF is stored as the text "Error", so readers of this key have to accept
					// a non-numeric string.
					final int value = BtUtil.readUInt16(in);
					info.putString(Properties.BASAL_METABOLIC_RATE,
						value == 0xFFFF? "Error": String.format("%d", value));
					break;
				}
				case 0x602F: {
					// Unlike the other judgements this one is two bytes wide, and 0xFFFF maps to
					// 0.
					final int value = BtUtil.readUInt16(in);
					info.putInt(Properties.BASAL_METABOLIC_RATE_JUDGEMENT, value == 0xFFFF? 0: value);
					break;
				}
				case 0x6077: {
					final int value = in.read();
					info.putInt(Properties.MUSCLE_MASS_JUDGEMENT, value == 0xFF? 0: value);
					break;
				}
				case 0x6028: {
					final int value = in.read();
					info.putInt(Properties.METABOLIC_AGE, value == 0xFF? 0: value);
					break;
				}
				case 0x6F21:
					// Stored as the raw unsigned number without scaling; writeBodyComposition
					// labels it with the count unit.
					info.putString(Properties.TEMPERATURE, String.format("%d", BtUtil.readUInt16(in)));
					break;
					
				case 0x6F22:
					info.putString(Properties.WEIGHT_ZERO, String.format("%d", BtUtil.readUInt16(in)));
					break;
					
				case 0x614B:
					info.putString(Properties.IMPEDANCE_FOOT_50KHZ_R, readDecimal(in));
					break;
					
				case 0x614C:
					info.putString(Properties.IMPEDANCE_FOOT_50KHZ_X, readDecimal(in));
					break;
					
				case 0x6152:
					info.putString(Properties.IMPEDANCE_FOOT_6250HZ_R, readDecimal(in));
					break;
					
				case 0x6151:
					info.putString(Properties.IMPEDANCE_FOOT_6250HZ_X, readDecimal(in));
					break;
					
				case 0x6347:
					// Fills the list already held in the map, reached through the getter, instead
					// of building a new one as the other array tags do.
					readIntList(in, info.getStepsRunningArray());
					break;
					
				case 0x6348:
					readIntList(in, info.getStepsWalkingArray());
					break;
					
				case 0x633D: {
					// Built locally and then copied by putList into the map's own list, so list
					// references handed out earlier by getList show the new contents.
					final List list = new ArrayList();
					readDecimalList(in, list);
					info.putList(Properties.ACTIVITY_ENERGY_EXPENDITURE_RUNNING_ARRAY, list);
					break;
				}
					
				case 0x633E: {
					final List list = new ArrayList();
					readDecimalList(in, list);
					info.putList(Properties.ACTIVITY_ENERGY_EXPENDITURE_WALKING_ARRAY, list);
					break;
				}
					
				case 0x633F: {
					final List list = new ArrayList();
					readDecimalList(in, list);
					info.putList(Properties.ACTIVITY_ENERGY_EXPENDITURE_LIVING_ARRAY, list);
					break;
				}
				
				case 0x6340: {
					final List list = new ArrayList();
					readDecimalList(in, list);
					info.putList(Properties.RESTING_METABOLISM_ARRAY, list);
					break;
				}
					
				case 0x6341: {
					final List list = new ArrayList();
					readByteList(in, list);
					info.putList(Properties.BURNING_FAT_RUNNING_ARRAY, list);
					break;
				}
					
				case 0x6342: {
					final List list = new ArrayList();
					readByteList(in, list);
					info.putList(Properties.BURNING_FAT_WALKING_ARRAY, list);
					break;
				}
					
				case 0x6343: {
					final List list = new ArrayList();
					readByteList(in, list);
					info.putList(Properties.BURNING_FAT_LIVING_ARRAY, list);
					break;
				}
					
				case 0x6344: {
					final List list = new ArrayList();
					readDecimalList(in, list);
					info.putList(Properties.TIME_RUNNING_ARRAY, list);
					break;
				}
					
				case 0x6345: {
					final List list = new ArrayList();
					readDecimalList(in, list);
					info.putList(Properties.TIME_WALKING_ARRAY, list);
					break;
				}
					
				case 0x6346: {
					final List list = new ArrayList();
					readDecimalList(in, list);
					info.putList(Properties.TIME_LIVING_ARRAY, list);
					break;
				}
					
				default: {
					// A tag not handled above goes to BleFrame only if BleFrame recognises it; any
					// other tag aborts the parse with IllegalStateException, caught below, since
					// no value width is known for it here.
					if (!BleFrame.isSupportedCode(type)) {
						throw new IllegalStateException(String.format("found unsupported tag: %02X", type));
					}
					final BleFrame frame = BleFrame.parse(in);
					if (frame != null) {
						final int bleType = frame.getType();
						final byte[] payload = frame.getPayload();

						switch (bleType) {
						case 0x605B:
							// Only one-byte payloads are kept. The byte is signed, so 0xFF maps to
							// 0 and 0x80 to 0xFE become negative numbers. Frames of other types
							// are read and dropped.
							if (payload != null && payload.length == 1) {
								final byte value = payload[0];
								info.putInt(Properties.MUSCLE_QUALITY, value == -1 ? 0 : (int) value);
							}
							break;
						case 0x607E:
							if (payload != null && payload.length == 1) {
								final byte value = payload[0];
								info.putInt(Properties.MUSCLE_QUALITY_JUDGEMENT, value == -1 ? 0 : (int) value);
							}
						}
					}
					break;
				}
				}
			}
		} catch (IOException e) {
			// Both failure paths log and return null, so callers get either a full parse or
			// nothing.
			DebugLog.log(e, "failed to parse measurement information");
			return null;
		} catch (IllegalStateException e) {
			DebugLog.log(e, "failed to parse measurement information");
			return null;
		} finally {
			// Closing a ByteArrayInputStream has no effect; the try only satisfies the checked
			// exception.
			try { in.close(); } catch (IOException ignore) {}
		}
		
		return info;
	}
	
	/**
	 * Each list reader clears its target and then reads exactly 24 entries, so a repeated tag
	 * replaces the list instead of appending to it. Here each entry is an unsigned 16-bit value
	 * kept as a decimal string: 0x01F4 becomes "500".
	 */
	private static void readIntList(final InputStream in, final List outList) throws IOException {
		outList.clear();
		for (int i = 0; i < 24; i++) {
			outList.add(String.format("%d", BtUtil.readUInt16(in)));
		}
	}
	
	/**
	 * Entries are the strings BtUtil.readVersion returns, appended as they come.
	 */
	private static void readDecimalList(final InputStream in, final List outList) throws IOException {
		outList.clear();
		for (int i = 0; i < 24; i++) {
			outList.add(BtUtil.readVersion(in));
		}
	}
	
	/**
	 * Reads each of the 24 entries with BtUtil.readFixedVersion, the same reader used for weight.
	 */
	private static void readByteList(final InputStream in, final List outList) throws IOException {
		outList.clear();
		for (int i = 0; i < 24; i++) {
			outList.add(BtUtil.readFixedVersion(in));
		}
	}
	
	/**
	 * Single store for every decoded value, keyed by Properties names and kept in insertion order.
	 * Entries hold Integer, String or List, and the typed getters check the runtime type, so a key
	 * written with another type reads as empty.
	 */
	private final Map values = new LinkedHashMap();
	protected final int unitSystem;
	/**
	 * Starts at the construction instant, so getDate returns that moment unless a date tag was
	 * parsed.
	 */
	protected Calendar calendar;
	
	protected TNTMeasurementInformationBase(int unitSystem) {
		this.unitSystem = unitSystem;
		this.calendar = Calendar.getInstance();
	}
	
	/**
	 * Yields the stored Integer, or 0 when the key is absent or holds another type.
	 */
	protected final int getInt(String propName, int defaultValue) {
		if (values.containsKey(propName)
			&& values.get(propName) instanceof Integer) {
			return (Integer) values.get(propName);
		}
		return 0;
	}
	
	/**
	 * Yields the stored String, or null when the key is absent or holds another type.
	 */
	protected final String getString(String propName, String defaultValue) {
		if (values.containsKey(propName)
			&& values.get(propName) instanceof String) {
			return (String) values.get(propName);
		}
		return null;
	}
	
	/**
	 * Never returns null: a missing or non-list entry is replaced by a new empty ArrayList stored
	 * under the key. A mere read therefore adds the key, and callers change the stored list
	 * directly.
	 */
	protected final List getList(String propName) {
		List list;
		if (values.containsKey(propName)
			&& values.get(propName) instanceof List) {
			list = (List) values.get(propName);
		} else {
			list = new ArrayList();
			values.put(propName, list);
		}
		return list;
	}
	
	protected final void putInt(String propName, int value) {
		values.put(propName, value);
	}
	
	protected final void putString(String propName, String value) {
		values.put(propName, value);
	}
	
	protected final void putList(String propName, List value) {
		// Copies into the stored list rather than storing value, so the caller's list stays
		// separate from the map.
		final List prev = getList(propName);
		prev.clear();
		prev.addAll(value);
	}
	
	final void writeBodyComposition(JsonWriter out) throws IOException {
		// JsonWriter.beginArray returns the same writer, so obj is out itself. All eight entries
		// go into one JSON array, and values never parsed are passed on as null.
		final JsonWriter obj = out.beginArray();
		BtUtil.writeKeyValue("Weight", getWeightUnit(), getWeight(), obj);
		BtUtil.writeKeyValue("BodyFat", getBodyFatUnit(), getBodyFat(), obj);
		BtUtil.writeKeyValue("Temp", TNTUnit.COUNT_UNIT, getString(Properties.TEMPERATURE, null), obj);
		BtUtil.writeKeyValue("WeightZero", TNTUnit.COUNT_UNIT, getString(Properties.WEIGHT_ZERO, null), obj);
		BtUtil.writeKeyValue("ImpFoot50R", TNTUnit.getImpedanceUnit(unitSystem), getString(Properties.IMPEDANCE_FOOT_50KHZ_R, null), obj);
		BtUtil.writeKeyValue("ImpFoot50X", TNTUnit.getImpedanceUnit(unitSystem), getString(Properties.IMPEDANCE_FOOT_50KHZ_X, null), obj);
		BtUtil.writeKeyValue("ImpFoot6.25R", TNTUnit.getImpedanceUnit(unitSystem), getString(Properties.IMPEDANCE_FOOT_6250HZ_R, null), obj);
		BtUtil.writeKeyValue("ImpFoot6.25X", TNTUnit.getImpedanceUnit(unitSystem), getString(Properties.IMPEDANCE_FOOT_6250HZ_X, null), obj);
		obj.endArray();
	}
	
	final void writeActivity(JsonWriter out) throws IOException {
		// The getList calls here insert empty lists for any array tag that was not parsed, so
		// writing activity data adds those keys to values.
		final JsonWriter obj = out.beginArray();
		BtUtil.writeKeyValue("StrideRun", getStrideLengthRunningUnit(), getStrideLengthRunning(), obj);
		BtUtil.writeKeyValue("StrideWalk", getStrideLengthWalkingUnit(), getStrideLengthWalking(), obj);
		BtUtil.writeKeyList("StepsRun", getStepsRunningUnit(), getStepsRunningArray(), obj);
		BtUtil.writeKeyList("StepsWalk", getStepsWalkingUnit(), getStepsWalkingArray(), obj);
		BtUtil.writeKeyList("EnergyRun", TNTUnit.getEnergyUnit(unitSystem), getList(Properties.ACTIVITY_ENERGY_EXPENDITURE_RUNNING_ARRAY), obj);
		BtUtil.writeKeyList("EnergyWalk", TNTUnit.getEnergyUnit(unitSystem), getList(Properties.ACTIVITY_ENERGY_EXPENDITURE_WALKING_ARRAY), obj);
		BtUtil.writeKeyList("EnergyLive", TNTUnit.getEnergyUnit(unitSystem), getList(Properties.ACTIVITY_ENERGY_EXPENDITURE_LIVING_ARRAY), obj);
		BtUtil.writeKeyList("RestMetabo", TNTUnit.getEnergyUnit(unitSystem), getList(Properties.RESTING_METABOLISM_ARRAY), obj);
		BtUtil.writeKeyList("BurnFatRun", TNTUnit.getBurningFatUnit(unitSystem), getList(Properties.BURNING_FAT_RUNNING_ARRAY), obj);
		BtUtil.writeKeyList("BurnFatWalk", TNTUnit.getBurningFatUnit(unitSystem), getList(Properties.BURNING_FAT_WALKING_ARRAY), obj);
		BtUtil.writeKeyList("BurnFatLive", TNTUnit.getBurningFatUnit(unitSystem), getList(Properties.BURNING_FAT_LIVING_ARRAY), obj);
		BtUtil.writeKeyList("TimeRun", TNTUnit.getTimeUnit(unitSystem), getList(Properties.TIME_RUNNING_ARRAY), obj);
		BtUtil.writeKeyList("TimeWalk", TNTUnit.getTimeUnit(unitSystem), getList(Properties.TIME_WALKING_ARRAY), obj);
		BtUtil.writeKeyList("TimeLive", TNTUnit.getTimeUnit(unitSystem), getList(Properties.TIME_LIVING_ARRAY), obj);
		obj.endArray();
	}
	
	public Date getDate() {
		return calendar.getTime();
	}
	
	public void setDate(Date date) {
		// Replaces the whole instant, including any time added by the time tag.
		calendar.setTime(date);
	}
	
	public String getWeight() {
		return getString(Properties.WEIGHT, null);
	}
	
	public void setWeight(String weight) {
		values.put(Properties.WEIGHT, weight);
	}
	
	public String getWeightUnit() {
		// The label follows the unit system given at construction and is empty for a code TNTUnit
		// does not list.
		return TNTUnit.getWeightUnit(unitSystem);
	}
	
	public String getHeight() {
		return getString(Properties.HEIGHT, null);
	}
	
	public void setHeight(String height) {
		values.put(Properties.HEIGHT, height);
	}
	
	public String getHeightUnit() {
		return TNTUnit.getLengthUnit(unitSystem);
	}
	
	public int getActivityLevel() {
		return getInt(Properties.ACTIVITY_LEVEL, 0);
	}
	
	public void setActivityLevel(int activityLevel) {
		values.put(Properties.ACTIVITY_LEVEL, activityLevel);
	}

	public String getBodyMassIndex() {
		return getString(Properties.BODY_MASS_INDEX, null);
	}
	
	public void setBodyMassIndex(String bodyMassIndex) {
		values.put(Properties.BODY_MASS_INDEX, bodyMassIndex);
	}
	
	public int getBodyMassIndexJudgement() {
		return getInt(Properties.BODY_MASS_INDEX_JUDGE, 0);
	}
	
	public void setBodyMassIndexJudgement(int bmiJudge) {
		values.put(Properties.BODY_MASS_INDEX_JUDGE, bmiJudge);
	}
	
	public String getBodyFat() {
		return getString(Properties.BODY_FAT, null);
	}
	
	public void setBodyFat(String bodyFat) {
		values.put(Properties.BODY_FAT, bodyFat);
	}
	
	public String getBodyFatUnit() {
		return TNTUnit.getRatioUnit(unitSystem);
	}

	public int getBodyFatJudgement() {
		return getInt(Properties.BODY_FAT_JUDGEMENT, 0);
	}
	
	public void setBodyFatJudgement(int bfJudge) {
		values.put(Properties.BODY_FAT_JUDGEMENT, bfJudge);
	}
	
	public String getStrideLengthRunning() {
		return getString(Properties.STRIDE_LENGTH_RUNNING, null);
	}
	
	public void setStrideLengthRunning(String strideLength) {
		values.put(Properties.STRIDE_LENGTH_RUNNING, strideLength);
	}
	
	public String getStrideLengthRunningUnit() {
		return TNTUnit.getLengthUnit(unitSystem);
	}
	
	public String getStrideLengthWalking() {
		return getString(Properties.STRIDE_LENGTH_WALKING, null);
	}
	
	public void setStrideLengthWalking(String strideLength) {
		values.put(Properties.STRIDE_LENGTH_WALKING, strideLength);
	}
	
	public String getStrideLengthWalkingUnit() {
		return TNTUnit.getLengthUnit(unitSystem);
	}
	
	public List getStepsRunningArray() {
		return getList(Properties.STEPS_RUNNING_ARRAY);
	}
	
	public String getStepsRunningUnit() {
		return TNTUnit.STEP_UNIT;
	}
	
	public List getStepsWalkingArray() {
		return getList(Properties.STEPS_WALKING_ARRAY);
	}
	
	public String getStepsWalkingUnit() {
		return TNTUnit.STEP_UNIT;
	}
	
	public int getFigure() {
		return getInt(Properties.FIGURE, 0);
	}
	
	public void setFigure(int figure) {
		values.put(Properties.FIGURE, figure);
	}
	
}
