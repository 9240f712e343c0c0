/*
 * Holds only constants: input mode codes and field name strings for a chart record, with no
 * instance state.
 */
package com.briroza.nuskin.model;

/**
 * <p>图表数据，记录实体</p>
 */
public class Record {

    public static final class Configure {

        public static final int AUTO_INPUT = 0;
        public static final int MANUAL_INPUT = 1;
    }

    public static final class Key {
        /**
         * Key values are literal field names; changing one changes the name used wherever these
         * keys are read or written, while the constant names stay the same.
         */
        public static final String DATE = "weighingDate";
        public static final String IS_AUTO = "isAuto";
        public static final String BMI = "bmi";
        public static final String FAT_RATIO = "fatRatio";
        public static final String SKELETAL_RATIO = "skeletalRatio";
        public static final String MOISTURE = "moisture";
        public static final String LACTIONE = "lactone";
        public static final String MUSCLE_RATIO = "muscleRatio";
        public static final String METABOLISM = "metabolism";
        public static final String BODY_AGE = "bodyAge";
        public static final String CURRENT_WEIGHT = "currentWeight";
    }
}
