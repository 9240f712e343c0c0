/*
 * Holds one meal record: sign-in state, times, a photo, and counts with cooking notes for meat,
 * nonMeat, fruit and corn. The counts are halved for display and capped at "3+". Unset times fall
 * back to the current clock, and Configure and Key give the sign-in codes, meal type codes and
 * field names.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;

/**
 * 吃货记录
 */
public class FoodRecord {
    public String isSigned;
    public long createDate;
    public long recordTime;
    public String timeType;
    public String imgUrl;
    public String meatCook;
    public int meat;
    public int nonMeat;
    public String nonMeatCook;
    public int fruit;
    public String fruitCook;
    public int corn;
    public String cornCook;

    public long getCreateDate() {
        // A zero createDate, as left by an unset field, is replaced by the current time on each
        // call, so repeated calls can differ; getRecordTime does the same.
        return createDate == 0 ? System.currentTimeMillis() : createDate;
    }

    public long getRecordTime() {
        return recordTime == 0 ? System.currentTimeMillis() : recordTime;
    }

    public int getCorn() {
        return corn;
    }

    public String getFormatCorn() {
        // Counts from 7 up show as "3+"; below that the count is halved, so 3 gives "1.5" and 6
        // gives "3.0", while 0 shows as "0" with no decimal. The other three formatters use the
        // same rule.
        if (corn >= 7) {
            return "3+";
        }
        return corn == 0 ? "0" : String.valueOf(corn / 2f);
    }

    public int getFruit() {
        return fruit;
    }

    public String getFormatFruit() {
        if (fruit >= 7) {
            return "3+";
        }
        return fruit == 0 ? "0" : String.valueOf(fruit / 2f);
    }

    public int getNonMeat() {
        return nonMeat;
    }

    public String getFormatNonMeat() {
        if (nonMeat >= 7) {
            return "3+";
        }
        return nonMeat == 0 ? "0" : String.valueOf(nonMeat / 2f);
    }

    public int getMeat() {
        return meat;
    }

    public String getFormatMeat() {
        if (meat >= 7) {
            return "3+";
        }
        return meat == 0 ? "0" : String.valueOf(meat / 2f);
    }

    public boolean getIsSigned() {
        // A null or empty flag counts as signed; otherwise only Configure.SING, 1, does, and
        // non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(isSigned) || Integer.valueOf(isSigned) == Configure.SING;
    }

    public String getCornCook() {
        return cornCook;
    }

    public String getFruitCook() {
        return fruitCook;
    }

    public String getNonMeatCook() {
        return nonMeatCook;
    }

    public String getMeatCook() {
        return meatCook;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public static final class Configure {
        /** 已签到 */
        public static final int SING = 1;
        /** 未签到 */
        public static final int UN_SING = SING - 1;
    }


    /**
     * Meal type codes 1 to 3 for breakfast, lunch and dinner, the same order as the 1, 2 and 3
     * field suffixes in FoodRecordHistory.HistoryInfo.
     */
    public static final class Key {
        /** 早餐 */
        public static final int BREAKFAST = 1;
        /** 午餐 */
        public static final int LAUNCH = BREAKFAST + 1;
        /** 晚餐 */
        public static final int DINNER = BREAKFAST + 2;

        public static final String IS_SIGN = "isSigned";
        public static final String CREATE_DATE = "createDate";
        public static final String TIME_TYPE = "timeType";
        public static final String MEAT_COOK = "meatCook";
        public static final String MEAT = "meat";
        public static final String NON_MEAT = "nonMeat";
        public static final String NON_MEAT_COOK = "nonMeatCook";
        public static final String FRUIT = "fruit";
        public static final String FRUIT_COOK = "fruitCook";
        public static final String CORN = "corn";
        public static final String CORN_COOK = "cornCook";
        public static final String IMGURL = "imgUrl";
    }
}
