/*
 * Maps a unit-system code to the unit labels attached to exported values. The three codes are
 * separate bit values, but each switch compares exact values, so a combined code such as 3 gets an
 * empty label.
 */
package jp.co.synonor.comm.ble;

public class TNTUnit {
	public static final int NONE = 0;
	public static final int KILOGRAM = 1;
	public static final int POUND = 1 << 1;
	public static final int ST_POUND = 1 << 2;
	
	public static final String STEP_UNIT = "step";
	public static final String COUNT_UNIT = "cnt";
	
	public static String getLengthUnit(int unitSystem) {
		switch (unitSystem) {
		case KILOGRAM:
			return "cm";
		case POUND:
		case ST_POUND:
			// Both pound systems share the ft-in length label.
			return "ft-in";
		default:
			return "";
		}
	}
	
	public static String getWeightUnit(int unitSystem) {
		switch (unitSystem) {
		case KILOGRAM:
			return "kg";
		case POUND:
			return "lb";
		case ST_POUND:
			return "st-lb";
		default:
			return "";
		}
	}
	
	/**
	 * This getter and the ones after it ignore unitSystem and always return the same label.
	 */
	public static String getImpedanceUnit(int unitSystem) {
		return "ohm";
	}
	
	public static String getRatioUnit(int unitSystem) {
		return "%";
	}
	
	public static String getLevelUnit(int unitSystem) {
		return "level";
	}
	
	public static String getEnergyUnit(int unitSystem) {
		return "kcal";
	}
	
	public static String getTimeUnit(int unitSystem) {
		return "min";
	}
	
	public static String getBurningFatUnit(int unitSystem) {
		return "g";
	}
	
	private TNTUnit() {}
}
