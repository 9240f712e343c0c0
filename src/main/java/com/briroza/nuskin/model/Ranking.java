/*
 * Ranking row with a user's name, phone and picture plus three scored values; getValue picks one
 * of them by type code.
 */
package com.briroza.nuskin.model;

import com.briroza.common.utils.MathUtils;

/**
 * <p> 排行类 </p>
 * 
 */

public class Ranking {

    public String userName;
    public String phone;
    public String headPic;

    public double fatReduceNum;
    public int stepNum;
    public int totalPoint;

    // type: 10 积分, 11 减重, 12 步数
    public String getValue(int type) {
        // Any type other than 10, 11 or 12 returns the empty string; int values are widened before
        // rounding to one decimal.
        String value = "";
        if(type == 11) {
            value = MathUtils.roundToString(fatReduceNum, 1);
        } else if(type == 10){
            value = MathUtils.roundToString(totalPoint, 1);
        } else if(type == 12) {
            value = MathUtils.roundToString(stepNum, 1);
        }
        return value;
    }
}
