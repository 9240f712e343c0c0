/*
 * Exposes body-composition and activity readings as typed accessors over a keyed store inherited
 * from TNTMeasurementInformationBase. Each getter reads one string key through getString, getInt
 * or getList, and each setter writes that same key through putString or putInt, so a value
 * round-trips only while both sides spell the key identically. Measurements travel as strings,
 * judgements, scores and ages as ints, and the per-activity series as lists. Unit getters derive
 * their label from the inherited unitSystem field through TNTUnit, except temperature and zero
 * weight, which return a fixed label.
 */
package jp.co.synonor.comm.ble;

import java.util.List;

public class TNTMeasurementInformation extends TNTMeasurementInformationBase {

	/**
	 * No setter in this class writes a List key; the living, running and walking series are only
	 * read here.
	 */
	public List getActivityEnergyExpenditureLivingArray() {
		return getList("ActivityEnergyExpenditureLivingArray");
	}

	/**
	 * The three energy-expenditure units and the basal and resting metabolism units all come from
	 * TNTUnit.getEnergyUnit, so changing unitSystem moves them together.
	 */
	public String getActivityEnergyExpenditureLivingUnit() {
		return TNTUnit.getEnergyUnit(unitSystem);
	}

	public List getActivityEnergyExpenditureRunningArray() {
		return getList("ActivityEnergyExpenditureRunningArray");
	}

	public String getActivityEnergyExpenditureRunningUnit() {
		return TNTUnit.getEnergyUnit(unitSystem);
	}

	public List getActivityEnergyExpenditureWalkingArray() {
		return getList("ActivityEnergyExpenditureWalkingArray");
	}

	public String getActivityEnergyExpenditureWalkingUnit() {
		return TNTUnit.getEnergyUnit(unitSystem);
	}

	public String getBasalMetabolicRate() {
		// Measured quantities are read as unparsed strings with null as the second argument, so
		// any numeric conversion is left to the caller.
		return getString("BasalMetabolicRate", null);
	}

	public int getBasalMetabolicRateJudgement() {
		// Judgement values are ints read with 0 as the second argument, and
		// setBasalMetabolicRateJudgement writes the same key.
		return getInt("BasalMetabolicRateJudgement", 0);
	}

	public String getBasalMetabolicRateUnit() {
		return TNTUnit.getEnergyUnit(unitSystem);
	}

	public String getBodyWater() {
		return getString("BodyWater", null);
	}

	public String getBodyWaterUnit() {
		// Body water takes the ratio unit, while bone and muscle mass take the weight unit.
		return TNTUnit.getRatioUnit(unitSystem);
	}

	public String getBoneMass() {
		return getString("BoneMass", null);
	}

	public int getBoneMassJudgement() {
		return getInt("BoneMassJudgement", 0);
	}

	public String getBoneMassUnit() {
		return TNTUnit.getWeightUnit(unitSystem);
	}

	public List getBurningFatLivingArray() {
		return getList("BurningFatLivingArray");
	}

	public String getBurningFatLivingUnit() {
		return TNTUnit.getBurningFatUnit(unitSystem);
	}

	public List getBurningFatRunningArray() {
		return getList("BurningFatRunningArray");
	}

	public String getBurningFatRunnuingUnit() {
		return TNTUnit.getBurningFatUnit(unitSystem);
	}

	public List getBurningFatWalkingArray() {
		return getList("BurningFatWalkingArray");
	}

	public String getBurningFatWalkingUnit() {
		return TNTUnit.getBurningFatUnit(unitSystem);
	}

	/**
	 * The stored key spells 50KHz with a capital K although the method says 50kHz;
	 * setImpedanceFoot50kHzR uses the same key, and any new accessor must copy it exactly or it
	 * will address a different entry.
	 */
	public String getImpedanceFoot50kHzR() {
		return getString("ImpedanceFoot50KHzR", null);
	}

	public String getImpedanceFoot50kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitSystem);
	}

	public String getImpedanceFoot50kHzX() {
		return getString("ImpedanceFoot50KHzX", null);
	}

	public String getImpedanceFoot50kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitSystem);
	}

	/**
	 * The 6_25kHz accessors store under ImpedanceFoot6250HzR, writing 6.25 kHz as 6250 Hz; the
	 * matching setter keeps that spelling.
	 */
	public String getImpedanceFoot6_25kHzR() {
		return getString("ImpedanceFoot6250HzR", null);
	}

	public String getImpedanceFoot6_25kHzRUnit() {
		return TNTUnit.getImpedanceUnit(unitSystem);
	}

	public String getImpedanceFoot6_25kHzX() {
		return getString("ImpedanceFoot6250HzX", null);
	}

	public String getImpedanceFoot6_25kHzXUnit() {
		return TNTUnit.getImpedanceUnit(unitSystem);
	}

	public int getMetabolicAge() {
		return getInt("MetabolicAge", 0);
	}

	public String getMuscleMass() {
		return getString("MuscleMass", null);
	}

	public int getMuscleMassJudgement() {
		return getInt("MuscleMassJudgement", 0);
	}

	public int getMuscleMassScore() {
		return getInt("MuscleMassScore", 0);
	}

	public String getMuscleMassUnit() {
		return TNTUnit.getWeightUnit(unitSystem);
	}

	public int getMuscleQuality() {
		return getInt("MuscleQuality", 0);
	}

	public int getMuscleQualityJudgement() {
		return getInt("MuscleQualityJudgement", 0);
	}

	public List getRestingMetabolismArray() {
		return getList("RestingMetabolismArray");
	}

	public String getRestingMetabolismUnit() {
		return TNTUnit.getEnergyUnit(unitSystem);
	}

	public String getTemperature() {
		return getString("Temperature", null);
	}

	public String getTemperatureUnit() {
		// Returns the literal "cnt" whatever unitSystem holds, unlike the TNTUnit-derived labels.
		return "cnt";
	}

	public List getTimeLivingArray() {
		return getList("TimeLivingArray");
	}

	public String getTimeLivingUnit() {
		return TNTUnit.getTimeUnit(unitSystem);
	}

	public List getTimeRunningArray() {
		return getList("TimeRunningArray");
	}

	public String getTimeRunningUnit() {
		return TNTUnit.getTimeUnit(unitSystem);
	}

	public List getTimeWalkingArray() {
		return getList("TimeWalkingArray");
	}

	public String getTimeWalkingUnit() {
		return TNTUnit.getTimeUnit(unitSystem);
	}

	public String getVisceralFat() {
		return getString("VisceralFat", null);
	}

	public int getVisceralFatJudgement() {
		return getInt("VisceralFatJudgement", 0);
	}

	public String getVisceralFatUnit() {
		// Visceral fat is labelled through getLevelUnit rather than a weight or ratio unit.
		return TNTUnit.getLevelUnit(unitSystem);
	}

	public String getWeightZero() {
		return getString("WeightZero", null);
	}

	public String getWeightZeroUnit() {
		// Like the temperature unit, this label is fixed and ignores unitSystem.
		return "cnt";
	}

	/**
	 * The int goes unchanged to the base constructor; this class declares no fields and keeps
	 * every value in the inherited store.
	 */
	public TNTMeasurementInformation(int i) {
		super(i);
	}

	/**
	 * Each setter writes the key its getter reads, so setBasalMetabolicRate followed by
	 * getBasalMetabolicRate both address the "BasalMetabolicRate" entry.
	 */
	public void setBasalMetabolicRate(String s) {
		putString("BasalMetabolicRate", s);
	}

	public void setBasalMetabolicRateJudgement(int i) {
		putInt("BasalMetabolicRateJudgement", i);
	}

	public void setBodyWater(String s) {
		putString("BodyWater", s);
	}

	public void setBoneMass(String s) {
		putString("BoneMass", s);
	}

	public void setBoneMassJudgement(int i) {
		putInt("BoneMassJudgement", i);
	}

	public void setImpedanceFoot50kHzR(String s) {
		putString("ImpedanceFoot50KHzR", s);
	}

	public void setImpedanceFoot50kHzX(String s) {
		putString("ImpedanceFoot50KHzX", s);
	}

	public void setImpedanceFoot6_25kHzR(String s) {
		putString("ImpedanceFoot6250HzR", s);
	}

	public void setImpedanceFoot6_25kHzX(String s) {
		putString("ImpedanceFoot6250HzX", s);
	}

	public void setMetabolicAge(int i) {
		putInt("MetabolicAge", i);
	}

	public void setMuscleMass(String s) {
		putString("MuscleMass", s);
	}

	public void setMuscleMassJudgement(int i) {
		putInt("MuscleMassJudgement", i);
	}

	public void setMuscleMassScore(int i) {
		putInt("MuscleMassScore", i);
	}

	public void setTemperature(String s) {
		putString("Temperature", s);
	}

	public void setVisceralFat(String s) {
		putString("VisceralFat", s);
	}

	public void setVisceralFatJudgement(int i) {
		putInt("VisceralFatJudgement", i);
	}

	/**
	 * Zero weight is stored as a string like the other measurements, while its unit stays "cnt".
	 */
	public void setWeightZero(String s) {
		putString("WeightZero", s);
	}
}
