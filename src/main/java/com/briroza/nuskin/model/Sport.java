/*
 * Describes one sport entry and its calorie rate, with helpers that prepare it for display. Empty
 * calorie or duration strings come back as "0". The title gets the tip appended in brackets on a
 * smaller, recoloured span. computeKcal turns a duration and body weight into a rounded calorie
 * string using ruleKcal. Configure pairs integer sport codes with per-code rate constants.
 */
package com.briroza.nuskin.model;

import android.text.SpannableString;
import android.text.TextUtils;

import com.briroza.common.utils.MathUtils;
import com.briroza.common.utils.TextViewUtils;
import com.briroza.common.utils.Utils;

public class Sport {

    public String id;
    public int icon;
    public String type;
    public String title;
    public String tip;
    public String calorie;
    public String timeContinued;
    public float ruleKcal;
    public int sportsType;
    public int isOxygen;

    public String getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    /**
     * Empty or null gives "0". A numeric string is rounded through MathUtils.roundToString with 0
     * as its second argument. A value that Float.valueOf cannot parse is returned unchanged
     * instead of failing.
     */
    public String getCalorie() {
        if (TextUtils.isEmpty(calorie)) {
            return "0";
        }
        try {
            float c = Float.valueOf(calorie);
            return MathUtils.roundToString(c, 0, true);
        } catch (Exception e) {
            return calorie;
        }
    }

    public String getTimeContinued() {
        if (TextUtils.isEmpty(timeContinued)) {
            return "0";
        }
        return timeContinued;
    }

    public SpannableString getFormatTitle(float spSize) {
        if (TextUtils.isEmpty(title)) {
            // This writes the empty string back into the field, so a null title stays empty after
            // the first call and title.length() below cannot throw.
            title = "";
        }
        SpannableString result;
        if (TextUtils.isEmpty(tip)) {
            result = new SpannableString(title);
        } else {
            // The span runs from title.length() to the end, so only the appended bracketed tip
            // takes the colour and 0.8 × spSize. For example, spSize 20 gives size 16.
            String complete = Utils.plusString(title, "(", tip, ")");
            result = TextViewUtils.getColorAndSizeSpan(complete,
                    title.length(), complete.length(),
                    0xFFC8C8C8, (int) (spSize * .8f));
        }

        return result;
    }

    public String computeKcal(int time, float weight) {
        // Because time is int and ruleKcal is float, the product is a float. For example, time 30,
        // ruleKcal 5.5 and weight 60 give 30 × 5.5 × 60 / 60 = 165.
        float result = time * ruleKcal * weight / 60;
        return MathUtils.roundToString(result, 0, true);
    }

    public static final class Configure {
        public static final int TYPE_STEP = 100;//用来标识计步
        public static final int TYPE_WALK = 1;
        public static final int TYPE_RUN = 2;
        public static final int TYPE_BIKE = 3;
        public static final int TYPE_DANCE = 4;
        public static final int TYPE_BALL = 5;
        public static final int TYPE_SWIM = 6;
        public static final int TYPE_FWC = 7;
        public static final int TYPE_PBZC = 8;
        public static final int TYPE_YOGA = 9;
        public static final int TYPE_ZL = 10;

        public static final float KCAL_WALK = 5.5f;//步行 1
        public static final float KCAL_RUN = 12.7f;//跑步 2
        public static final float KCAL_BIKE = 8.4f;//骑自行车 3
        public static final float KCAL_DANCE = 4.0f;//跳舞 4
        public static final float KCAL_BALL = 7.0f;//球类 5
        public static final float KCAL_SWIM = 8.0f;//游泳 6
        public static final float KCAL_FWC = 33.0f;//7
        public static final float KCAL_PBZC = 20f;//8
        public static final float KCAL_YOGA = 17f;//瑜伽9
        public static final float KCAL_ZL = 6f;//10

        public static final int OXYGEN = 0;//有氧
        public static final int NO_OXYGEN = 1;//无氧
    }
}
