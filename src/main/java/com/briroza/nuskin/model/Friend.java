/*
 * Friend data record: public fields for a friend's identity, flag, state and privacy list, with
 * getSex parsing the stored sex text into an int. Configure holds apply status and reply codes,
 * and Key holds field name strings.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;

import java.util.List;

/**
 * <p>朋友</p>
 */
public class Friend {

    public String userId;
    public String userName;
    public String phone;
    public String headPic;
    public String sex;
    public int flag;
    public boolean state;
    public List<Privacy> lstPrivacyVo;

    /**
     * Returns 1 when sex is null or blank. Otherwise it trims the text, writes the trimmed text
     * back to the field and parses it, so " 2 " becomes "2" and returns 2. Non-numeric text throws
     * NumberFormatException.
     */
    public int getSex() {

        int sex = 1;

        if (!TextUtils.isEmpty(this.sex)) {
            this.sex = this.sex.trim();
            if (!TextUtils.isEmpty(this.sex)) {
                sex = Integer.valueOf(this.sex);
            }
        }

        return sex;
    }

    public static final class Configure {

        public static final int APPLY_TO_CONFIRMED = 0;
        public static final int APPLY_ALREADY_ADD = 1;
        public static final int APPLY_ALREADY_REJECT = 2;
        public static final int ALREADY_APPLY = 3;
        public static final int NOT_FRIENDS = 4;

        public static final int STATE_ACCPET_APPLY = 1;
        public static final int STATE_REJECT_APPLY = 2;

    }

    public static final class Key {

        public static final String SEX = "sex";
        public static final String FRIEND_ID = "friendUserId";
        public static final String USER_NAME = "userName";
        public static final String HEADER = "headPic";
        public static final String PHONE_NUMBERS = "lstPhone";
        public static final String PRIVACY_LIST = "lstPrivacyVO";
        public static final String GROUP_IDS = "groupIds";
        public static final String SEARCH_KEY = "searchKey";
        public static final String APPLY_STATE = "state";

    }

}
