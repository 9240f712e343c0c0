/*
 * Holds the server's level codes for each body indicator as strings and maps the fat ratio,
 * visceral fat and BMI codes to string resources. The constructor fills the shared static tables,
 * and the description methods are instance methods, so a table has been filled whenever one is
 * read. The level getters parse a code to int, with 0 for an empty code; the description getters
 * give -1 when the measured value is zero or the code is empty.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;
import android.util.SparseArray;

import com.briroza.nuskin.R;

/**
 * 体指标对应的等级
 * <p>
 * 1. fatRatio(体脂等级): 0偏低，1标准，2略高，3高；
 * 2. lactone(内脏脂肪等级) 0标准，1高， 2极高
 * 3. bmi
 */
public class BodyIndicatorsLevel {

    public String fatRatio;
    public String lactone;
    public String skeletalRatio;
    public String muscleRatio;
    public String metabolism;
    public String moisture;
    public String bmi;
    public String bodyAge;

    private static SparseArray<Integer> FAT_RATIO_LEVEL = new SparseArray<>();
    private static SparseArray<Integer> LACTONE_LEVEL = new SparseArray<>();
    private static SparseArray<Integer> BMI_LEVEL = new SparseArray<>();

    /**
     * Every construction refills the same three static tables with identical entries.
     */
    public BodyIndicatorsLevel() {
        FAT_RATIO_LEVEL.put(-1, R.string.fat_ratio_level_0);
        FAT_RATIO_LEVEL.put(0, R.string.fat_ratio_level_1);
        FAT_RATIO_LEVEL.put(1, R.string.fat_ratio_level_2);
        FAT_RATIO_LEVEL.put(2, R.string.fat_ratio_level_3);

        LACTONE_LEVEL.put(0, R.string.lactone_level_0);
        LACTONE_LEVEL.put(1, R.string.lactone_level_1);
        LACTONE_LEVEL.put(2, R.string.lactone_level_2);

        BMI_LEVEL.put(-1, R.string.bmi_level_0);
        BMI_LEVEL.put(0, R.string.bmi_level_1);
        BMI_LEVEL.put(1, R.string.bmi_level_2);
        BMI_LEVEL.put(2, R.string.bmi_level_3);
    }

    public String getFatRatio() {
        return fatRatio;
    }

    public int getFatRatioLevel() {
        // An empty code reads as level 0; non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(fatRatio) ? 0 : Integer.valueOf(fatRatio);
    }

    public int getFatRatioLevelDescription(double fatRatio) {
        // The parameter is the measured value and this.fatRatio the level code; for example, code
        // "1" maps to R.string.fat_ratio_level_2, and a measured 0 gives -1 whatever the code.
        return fatRatio == 0 || TextUtils.isEmpty(this.fatRatio)
                ? -1 : FAT_RATIO_LEVEL.get(Integer.valueOf(this.fatRatio));
    }

    public String getLactone() {
        return lactone;
    }

    public int getLactoneLevel() {
        return TextUtils.isEmpty(lactone) ? 0 : Integer.valueOf(lactone);
    }

    public int getLactoneLevelDescription(double lactone) {
        // Unlike the other two, any measured value at or below zero gives -1; code "2" maps to
        // R.string.lactone_level_2.
        return (lactone <= 0) || TextUtils.isEmpty(this.lactone)
                ? -1 : LACTONE_LEVEL.get(Integer.valueOf(this.lactone));
    }

    public String getSkeletalRatio() {
        return skeletalRatio;
    }

    public String getMuscleRatio() {
        return muscleRatio;
    }

    public String getMetabolism() {
        return metabolism;
    }

    public String getMoisture() {
        return moisture;
    }

    public String getBmi() {
        return bmi;
    }

    public int getBmiForInt() {
        return TextUtils.isEmpty(bmi) ? 0 : Integer.valueOf(bmi);
    }

    public int getBmiLevelDescription(double bmi) {
        return (bmi == 0) || TextUtils.isEmpty(this.bmi)
                ? -1 : BMI_LEVEL.get(Integer.valueOf(this.bmi));
    }

    public String getBodyAge() {
        return bodyAge;
    }
}
