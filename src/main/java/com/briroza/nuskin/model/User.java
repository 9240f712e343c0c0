/*
 * Holds a user's profile, mostly as strings, mapped by fastjson. It also has static validators
 * that show a single dialog on the first failing check and return false or null. The derived
 * getters parse the string fields into numbers or fall back to defaults. Each getter carries
 * @JSONField(serialize = false) so fastjson does not emit it as an extra property. The meal flags
 * count only while saveTime falls on today, so they stop applying on later days without being
 * cleared.
 */
package com.briroza.nuskin.model;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.briroza.common.utils.PhoneNumberUtils;
import com.briroza.common.utils.TimeUtil;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {

    public String id;
    public String phoneCode;
    public int areaId;
    public String areaName;
    public String cmCode;
    public String token;
    public String email;
    public String phone;
    public String username;
    public String headPic;
    public String sex;
    public String birthday;
    public String tall;
    public String targetWeight;
    public String intialFatRatio;
    public String targetFatRatio;
    public String follower;
    public String followerPhone;
    public long useProdDate;
    public String initialWeigth;
    /**
     * Read by the isEating* methods through TimeUtil.isToday, so it decides whether today's meal
     * flags still hold.
     */
    public long saveTime;
    public static final String KEY_CACHE = "key_user_cache";
    public int age;
    /**
     * getPoint subtracts usedPoint from this.
     */
    public int totalPoint;
    //积分
    public int usedPoint;
    public int friends;
    public long firstStartDate;
    public int unReadFriendsApply;
    //0:未吃，1:已吃
    public int isEatBreakfast;
    /**
     * Uses the same Configure.UN_EAT / EAT coding as isEatBreakfast.
     */
    public int isEatLunch;
    public int isEatDinner;

    /**
     * True only when the flag equals EAT and saveTime is today. A flag set yesterday reads as
     * false.
     */
    @JSONField(serialize = false)
    public boolean isEatingBreakfast() {
        return isEatBreakfast == Configure.EAT && TimeUtil.isToday(saveTime);
    }

    @JSONField(serialize = false)
    public boolean isEatingLunch() {
        return isEatLunch == Configure.EAT && TimeUtil.isToday(saveTime);
    }

    @JSONField(serialize = false)
    public boolean isEatingDinner() {
        return isEatDinner == Configure.EAT && TimeUtil.isToday(saveTime);
    }

    /**
     * State 1, 2 and 3 map to breakfast, lunch and dinner, and any other value changes nothing. It
     * only ever sets EAT and does not touch saveTime, so isEating* still depends on whatever
     * saveTime already holds.
     */
    public void setAlreadyEat(int state) {
        switch (state) {
            case 1:
                isEatBreakfast = Configure.EAT;
                break;
            case 2:
                isEatLunch = Configure.EAT;
                break;
            case 3:
                isEatDinner = Configure.EAT;
                break;
        }
    }

    /**
     * The password bounds are inclusive: lengths 6 through 16 pass.
     */
    public static final class Configure {
        public static final int MIN_PASSWORD = 6;
        public static final int MAX_PASSWORD = 16;
        public static final int SEX_GIRL = 0;
        public static final int SEX_BOY = 1;
        public static final int UN_EAT = 0;//未吃
        public static final int EAT = 1;//已吃
    }

    /**
     * Many of these strings equal the field names, for example "initialWeigth" and initialWeigth,
     * so values keyed this way line up with the JSON fields.
     */
    public static final class Key {
        public static final String KEY_USER_CACHE = "key_user_cache_";
        public static final String KEY_PHONE_NUMBER = "key_save_login_phone_number";

        public static final String CN_NUMBER = "cmCode";
        public static final String PASS_WORD = "password";
        public static final String ID = "id";
        public static final String TOKEN = "token";
        public static final String PHONE = "phone";
        public static final String AREA = "area";
        public static final String USER_NAME = "username";
        public static final String TR90_START_TIME = "useProdDate";
        public static final String BIRTH_DAY = "birthday";
        public static final String SEX = "sex";
        public static final String EMAIL = "email";
        public static final String HEADER_IMAGE = "headPic";
        public static final String PHONE_CODE = "phoneCode";
        public static final String VERIFY_CODE = "code";
        public static final String NEW_PASS_WORD = "newpassword";
        public static final String TALL = "tall";
        public static final String INIT_WEIGHT = "initialWeigth";
        public static final String TARGET_WEIGHT = "targetWeight";
        public static final String INIT_FAT_RATE = "intialFatRatio";
        public static final String TARGET_FAT_RATE = "targetFatRatio";
        public static final String FOLLOW_NAME = "follower";
        public static final String FOLLOW_PHONE_NUMBER = "followerPhone";
        public static final String KEY_CURRENT_WEIGHT = "key_current_weight";
    }

    @JSONField(serialize = false)
    public void setFriendsCount(int friends) {
        this.friends = friends;
    }

    /**
     * The checks run in order: empty password, empty confirmation, mismatch, then length. The
     * first failure shows its dialog and returns false. For example, "abc" / "abc" passes equality
     * but fails on length 3 < 6. An empty password reuses the length error message.
     */
    @JSONField(serialize = false)
    public static boolean ensurePassword(Context context, String paw, String paw2) {
        if (TextUtils.isEmpty(paw)) {
            dialog(context, R.string.password_length_error);
            return false;
        }

        if (TextUtils.isEmpty(paw2)) {
            dialog(context, R.string.please_input_ensure_password);
            return false;
        }

        if (!TextUtils.equals(paw, paw2)) {
            dialog(context, R.string.password_not_equals_ensure_password);
            return false;
        }

        int length = paw.length();
        if (length < Configure.MIN_PASSWORD || length > Configure.MAX_PASSWORD) {
            dialog(context, R.string.password_length_error);
            return false;
        }

        return true;
    }

    @JSONField(serialize = false)
    public static boolean isValidNumber(int areaId, String phone) {
        switch (areaId) {
            case 1://中国
                if (!PhoneNumberUtils.isValidNumber(phone)) {
                    return false;
                }
                break;
            case 2://香港
                if (!PhoneNumberUtils.isValidHKNumber(phone)) {
                    return false;
                }
                break;
            case 3://台湾
                if (!PhoneNumberUtils.isValidTWNumber(phone)) {
                    return false;
                }
                break;
            case 4://澳门
                if (!PhoneNumberUtils.isValidMCNumber(phone)) {
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * 验证手机格式
     */
    @JSONField(serialize = false)
    public static String checkPhoneNumber(Context context, int areaId, String phone) {
        // Delegates with showDialog true, so every failure prompts the user.
        return checkPhoneNumber(context, areaId, phone, true);
    }

    /**
     * Returns the phone unchanged when valid and null otherwise. Passing false lets callers
     * validate silently without showing a dialog.
     */
    @JSONField(serialize = false)
    public static String checkPhoneNumber(Context context, int areaId, String phone, boolean showDialog) {
        if (TextUtils.isEmpty(phone)) {
            if (showDialog) {
                dialog(context, R.string.please_input_phonenumber);
            }
            return null;
        }
        if (!isValidNumber(areaId, phone)) {
            if (showDialog) {
                dialog(context, R.string.please_valid_phonenumber);
            }
            return null;
        }
        return phone;
    }

    /**
     * Follows the same order as ensurePassword, but empty or out-of-range input shows the
     * new-password length message.
     */
    @JSONField(serialize = false)
    public static boolean ensureNewPassword(Context context, String paw, String paw2) {
        if (TextUtils.isEmpty(paw)) {
            dialog(context, R.string.new_password_length_error);
            return false;
        }

        if (TextUtils.isEmpty(paw2)) {
            dialog(context, R.string.please_input_ensure_password);
            return false;
        }

        if (!TextUtils.equals(paw, paw2)) {
            dialog(context, R.string.password_not_equals_ensure_password);
            return false;
        }

        int length = paw.length();
        if (length < Configure.MIN_PASSWORD || length > Configure.MAX_PASSWORD) {
            dialog(context, R.string.new_password_length_error);
            return false;
        }

        return true;
    }

    @JSONField(serialize = false)
    public static boolean checkUsername(Context context, String name) {
        int max = context.getResources().getInteger(R.integer.name_max_length);
        if (TextUtils.isEmpty(name) || name.length() > max) {
            dialog(context, R.string.error_input_name);
            return false;
        }
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9 _\\u4e00-\\u9fa5]+$");
        Matcher result = pattern.matcher(name);
        boolean match = result.matches();
        if (!match) {
            dialog(context, R.string.user_name_effective);
            return false;
        }
        return true;
    }

    /**
     * Example: 500 total minus 120 used gives 380. The result goes negative if usedPoint exceeds
     * totalPoint.
     */
    @JSONField(serialize = false)
    public int getPoint() {
        return totalPoint - usedPoint;
    }

    @JSONField(serialize = false)
    public String getPointString() {
        return String.valueOf(getPoint());
    }

    /**
     * Shows the dialog at once with a single positive button. The validators above ignore the
     * returned Dialog.
     */
    @JSONField(serialize = false)
    private static Dialog dialog(Context context, @StringRes int msg) {
        Dialog dialog = new BaseDialog.Builder(context).setMessage(msg)
                .setPositiveButton(R.string.yes, null).create();

        dialog.show();
        return dialog;
    }

    /**
     * Null or blank yields SEX_BOY. The trimmed text is written back to sex, so " 0 " becomes "0"
     * and returns SEX_GIRL. Non-numeric text such as "M" makes Integer.valueOf throw.
     */
    @JSONField(serialize = false)
    public int getSex() {
        int result = Configure.SEX_BOY;
        if (!TextUtils.isEmpty(sex)) {
            sex = sex.trim();
            if (!TextUtils.isEmpty(sex)) result = Integer.valueOf(sex);
        }
        return result;
    }

    /**
     * birthday holds epoch milliseconds as text. Empty or "0" falls back to getDefautlBirth, and
     * non-numeric text throws NumberFormatException.
     */
    @JSONField(serialize = false)
    public long getBirthDay() {
        long result = 0;
        if (!TextUtils.isEmpty(birthday)) result = Long.valueOf(birthday);
        if (result == 0) result = getDefautlBirth();
        return result;
    }

    @JSONField(serialize = false)
    public String getFormatBirthDay(Context context) {
        long birth = getBirthDay();
        String date_format = context.getString(R.string.date_format);
        return TimeUtil.format(birth, date_format);
    }

    @JSONField(serialize = false)
    public String getFormat4BirthDay() {
        long birth = getBirthDay();
        return TimeUtil.format(birth, TimeUtil.Format4);
    }

    @JSONField(serialize = false)
    public long getTR90StartTime() {
        return useProdDate;
    }

    /**
     * Zero means no start date was set, so it returns "" instead of formatting the epoch.
     */
    @JSONField(serialize = false)
    public String getFormatTR90StartTime(Context context) {
        if (useProdDate == 0) {
            return "";
        }
        String format = context.getString(R.string.date_format);
        return TimeUtil.format(getTR90StartTime(), format);
    }

    @JSONField(serialize = false)
    private long getDefautlBirth() {//默认值为1980/01/01
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so the result is local midnight of that date. Without it,
        // the current time of day would carry into the result.
        c.clear();

        c.set(Calendar.YEAR, 1980);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DATE, 1);

        return c.getTimeInMillis();
    }

    /**
     * Parsed as int, so a value like "170.5" throws.
     */
    @JSONField(serialize = false)
    public int getTall() {
        return TextUtils.isEmpty(tall) ? 0 : Integer.valueOf(tall);
    }

    @JSONField(serialize = false)
    public String getTallString() {
        return TextUtils.isEmpty(tall) ? "" : tall;
    }

    /**
     * Empty gives 0. Unlike the target getters, the string variants for the initial values return
     * the text untrimmed.
     */
    @JSONField(serialize = false)
    public double getInitWeigth() {
        return TextUtils.isEmpty(initialWeigth) ? 0 : Double.valueOf(initialWeigth); //体重用double
    }

    @JSONField(serialize = false)
    public String getInitWeigthString() {
        return TextUtils.isEmpty(initialWeigth) ? "" : initialWeigth;
    }

    @JSONField(serialize = false)
    public double getTargetWeight() {
        return TextUtils.isEmpty(targetWeight) ? 0 : Double.valueOf(targetWeight); //体重用double
    }

    @JSONField(serialize = false)
    public String getTargetWeightString() {
        return TextUtils.isEmpty(targetWeight) ? "" : targetWeight.trim();
    }

    @JSONField(serialize = false)
    public double getInitFatRatio() {
        return TextUtils.isEmpty(intialFatRatio) ? 0 : Double.valueOf(intialFatRatio);
    }

    @JSONField(serialize = false)
    public String getInitFatRatioString() {
        return TextUtils.isEmpty(intialFatRatio) ? "" : intialFatRatio;
    }

    @JSONField(serialize = false)
    public double getTargetFatRatio() {
        return TextUtils.isEmpty(targetFatRatio) ? 0 : Double.valueOf(targetFatRatio);
    }

    @JSONField(serialize = false)
    public String getTargetFatRatioString() {
        return TextUtils.isEmpty(targetFatRatio) ? "" : targetFatRatio.trim();
    }

    /**
     * True if any of the eight profile fields is null or empty. A whitespace-only value counts as
     * filled.
     */
    @JSONField(serialize = false)
    public boolean isNeedPerfectinformation() {
        if (TextUtils.isEmpty(username) ||
                TextUtils.isEmpty(tall) ||
                TextUtils.isEmpty(sex) ||
                TextUtils.isEmpty(birthday) ||
                TextUtils.isEmpty(initialWeigth) ||
                TextUtils.isEmpty(targetWeight) ||
                TextUtils.isEmpty(intialFatRatio) ||
                TextUtils.isEmpty(targetFatRatio)) {
            return true;
        }
        return false;
    }

    @JSONField(serialize = false)
    public int getFriendsCount() {
        return friends;
    }

    @JSONField(serialize = false)
    public String getFriendsCountString() {
        return String.valueOf(friends);
    }
}
