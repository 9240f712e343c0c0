/*
 * Privacy setting pairing a type code with a value code, both ints from Configure.
 */
package com.briroza.nuskin.model;

/**
 * <p>隐私</p>
 */
public class Privacy {

    public int privacyType;
    public int privacyValue;
    
    /**
     * Leaves both fields at 0, which means TYPE_DAILY_RECORD and PRIVATE.
     */
    public Privacy() {
        //do nothing
    }

    public Privacy(int privacyType, int privacyValue) {
        this.privacyType = privacyType;
        this.privacyValue = privacyValue;
    }

    /**
     * True only for PUBLIC (1); PRIVATE or any other number gives false.
     */
    public boolean getValueToBoolean() {
        return privacyValue == Configure.PUBLIC;
    }

    public static final class Configure {
        public static final int PRIVATE = 0;
        public static final int PUBLIC = 1;
        
        public static final int TYPE_DAILY_RECORD = 0;
        public static final int TYPE_FAT_RECORD = 1;
        public static final int TYPE_SPOTR_RECORD = 2;
        public static final int TYPE_EATING_RECORD = 3;
    }
}
