/*
 * Holds one weighing result and turns its raw numbers into display strings, rounded values, units
 * and level descriptions. Most getters round through MathUtils.roundToString with DECIMAL_PLACES,
 * and the double-returning ones parse that rounded string back, so the number matches the
 * displayed text. Level and description lookups go to the attached BodyIndicatorsLevel and fall
 * back to 0 and -1 when none is attached. The INDEX_ constants key both the unit table and
 * formatData, and the visceral fat value is stored at ten times its level and divided by 10 where
 * it is shown.
 */
package com.briroza.nuskin.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.briroza.common.utils.MathUtils;
import com.briroza.nuskin.R;

/**
 * 体指标信息
 */
public class BodyIndicators {

    /** 体重的下标 */
    public static final int INDEX_WEIGHT = 1;
    /** 体脂率的下标 */
    public static final int INDEX_FAT_RATIO = INDEX_WEIGHT + 1;
    /** 内脏脂肪等级的下标 */
    public static final int INDEX_LACTION = INDEX_WEIGHT + 2;
    /** 骨骼率的下标 */
    public static final int INDEX_SKELETAL_RATIO = INDEX_WEIGHT + 3;
    /** 肌肉率的下标 */
    public static final int INDEX_MUSCLE_RATIO = INDEX_WEIGHT + 4;
    /** 基础代谢的下标 */
    public static final int INDEX_METABOLISM = INDEX_WEIGHT + 5;
    /** 体水份率的下标 */
    public static final int INDEX_MOISTURE = INDEX_WEIGHT + 7;
    /** BMI的下标 */
    public static final int INDEX_BMI = INDEX_WEIGHT + 6;
    /** 身体年龄的下标 */
    public static final int INDEX_BODY_AGE = INDEX_WEIGHT + 8;
    /** 保留一位小数 */
    private static final int DECIMAL_PLACES = 1;

    /**
     * Units by index, filled once in the static block below; getUnit bypasses the visceral fat
     * entry in favour of a string resource.
     */
    private static SparseArray<String> UNITS = new SparseArray<>();

    /** 当前体重，单位kg */
    public double currentWeight;
    /** 体脂率 */
    public double fatRatio;
    /** 内脏脂肪等级， 使用时，要除以10 */
    public double lactone;
    /** 格式化的内脏脂肪等级 */
    public double formatLactone;
    /** 骨骼率,单位kg */
    public double skeletalRatio;
    /** 肌肉率,单位kg */
    public double muscleRatio;
    /** 基础代谢,单位kcal */
    public double metabolism;
    /** 体水份率 */
    public double moisture;
    /** BMI */
    public double bmi;
    /** 身体年龄 */
    public int bodyAge;
    /** 称重日期 */
    public long weighingDate;

    /** 体征指标的说明 */
    public BodyIndicatorsLevel indicators;

    /** 是否有像身好友储蓄有换 */
    public long exchanged;

    /** 返回取整的基础代谢 */
    public String getMetabolism() {
        // Uses zero decimal places, unlike the other indicators, which use DECIMAL_PLACES.
        return MathUtils.roundToString(metabolism, 0);
    }

    /** 返回保留DECIMAL_PLACES 的体重值 */
    public String getCurrentWeightString() {
        return MathUtils.roundToString(currentWeight, DECIMAL_PLACES);
    }

    /** 返回保留DECIMAL_PLACES 的体脂率 */
    public double getFatRatio() {
        // Parses the rounded string from getFatRatioString, so this number carries the same
        // rounding as the displayed text.
        return Double.valueOf(getFatRatioString());
    }

    /** 返回保留DECIMAL_PLACES 的体脂率 */
    public String getFatRatioString() {
        return MathUtils.roundToString(fatRatio, DECIMAL_PLACES);
    }

    /** 获取体脂率的等级 */
    public int getFatRatioLevel() {
        return indicators == null ? 0 : indicators.getFatRatioLevel();
    }

    public int getFatRatioLevelDescription() {
        // Gives -1 when no level object is attached; otherwise the level object also gives -1 for
        // a zero fat ratio, or a string resource id for the level code.
        return indicators == null ? -1 : indicators.getFatRatioLevelDescription(fatRatio);
    }

    /** 格式化内脏脂肪等级 */
    public double getFormatLactone() {
        return Double.valueOf(getFormatLactoneString());
    }

    /** 获取格式化内脏脂肪 */
    public String getFormatLactoneString() {
        // The stored value is ten times the level, so 85 becomes 8.5 before rounding.
        double formatValue = lactone / 10.0;
        return MathUtils.roundToString(formatValue, DECIMAL_PLACES);
    }

    public String getLactoneString() {
        // Rounds the raw stored value without the division by 10 done in getFormatLactoneString.
        return MathUtils.roundToString(lactone, DECIMAL_PLACES);
    }

    /** 内脏脂肪等级的等级 */
    public int getLactoneLevel() {
        return indicators == null ? 0 : indicators.getLactoneLevel();
    }

    public int getLactoneLevelDescription() {
        // Passes the scaled value from getFormatLactone, whereas the fat ratio and BMI
        // descriptions receive their raw fields.
        return indicators == null ? -1 : indicators.getLactoneLevelDescription(getFormatLactone());
    }

    /** 返回保留DECIMAL_PLACES 的骨骼率 */
    public String getSkeletalRatioString() {
        return MathUtils.roundToString(skeletalRatio, DECIMAL_PLACES);
    }

    /** 返回保留DECIMAL_PLACES 的肌肉率 */
    public String getMuscleRatioString() {
        return MathUtils.roundToString(muscleRatio, DECIMAL_PLACES);
    }

    /** 返回保留DECIMAL_PLACES 的体水份率 */
    public String getMoistureString() {
        return MathUtils.roundToString(moisture, DECIMAL_PLACES);
    }

    /** 返回保留DECIMAL_PLACES 的BMI */
    public double getBmi() {
        return Double.valueOf(getBmiString());
    }

    public String getBmiString() {
        return MathUtils.roundToString(bmi, DECIMAL_PLACES);
    }

    /** BMI的级别 */
    public int getBmiLevel() {
        // Reads the BMI level code through getBmiForInt, or 0 when no level object is attached.
        return indicators == null ? 0 : indicators.getBmiForInt();
    }

    public int getBmiLevelDescription() {
        return indicators == null ? -1 : indicators.getBmiLevelDescription(bmi);
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public long getWeighingDate() {
        return weighingDate;
    }

    static {
        // Runs once at class load after UNITS is created, since its initializer comes first in the
        // source; BMI and body age map to an empty unit.
        UNITS.put(INDEX_WEIGHT, "kg");
        UNITS.put(INDEX_FAT_RATIO, "%");
        UNITS.put(INDEX_LACTION, "级");
        UNITS.put(INDEX_SKELETAL_RATIO, "kg");
        UNITS.put(INDEX_MUSCLE_RATIO, "kg");
        UNITS.put(INDEX_METABOLISM, "kcal");
        UNITS.put(INDEX_BMI, "");
        UNITS.put(INDEX_MOISTURE, "%");
        UNITS.put(INDEX_BODY_AGE, "");
    }

    @Override
    public String toString() {
        return "BodyIndicators{" +
                "currentWeight=" + currentWeight +
                ", fatRatio=" + fatRatio +
                ", lactone=" + lactone +
                ", skeletalRatio=" + skeletalRatio +
                ", muscleRatio=" + muscleRatio +
                ", metabolism=" + metabolism +
                ", moisture=" + moisture +
                ", bmi=" + bmi +
                ", bodyAge=" + bodyAge +
                ", weighingDate=" + weighingDate +
                ", indicators=" + indicators +
                ", exchanged=" + exchanged +
                '}';
    }

    public static String getUnit(Context context, int index){
        // Only the visceral fat index uses a localized resource; every other index comes from
        // UNITS, and an index with no entry yields null.
        return index == INDEX_LACTION ? context.getString(R.string.organs_units) : UNITS.get(index);
    }

    public static Float formatData(int position, String data) {
        Float value;
        // Null or empty data becomes 0 instead of failing to parse; non-numeric text makes
        // Float.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(data)) {
            value = 0f;
        } else {
            value = Float.valueOf(data);
            // Visceral fat arrives at ten times its level, so "85" at INDEX_LACTION becomes 8.5f;
            // other positions pass through unchanged.
            if (position == BodyIndicators.INDEX_LACTION) {
                value = value / 10f;
            }
        }
        return value;
    }
}
