/*
 * Carries ranking entries with the user's own ranks, totals and profile fields; getValue turns one
 * total into a string for a ranking type.
 */
package com.briroza.nuskin.model.exchanged;

import com.briroza.common.utils.MathUtils;
import com.briroza.nuskin.model.Ranking;

import java.util.List;

public class RankingMaker {
    public int countRanks;
    public int rankInFriend;
    public int rankInSystem;
    public List<Ranking> lstUserVO;
    public double fatReduceNum;
    public int totalPoint;
    public int stepNum;
    public String headPic;
    public String userName;
    public int sex;

    // 11: fat reduction, 10: points, 12: steps
    public String getValue(int rankingType){
        // Checks 11, then 10, then 12, each passed to MathUtils.roundToString with 1; e.g.
        // getValue(12) with stepNum 8000 formats 8000, and any other type gives an empty string.
        return rankingType == 11 ?
                MathUtils.roundToString(fatReduceNum, 1) :
                rankingType == 10 ? MathUtils.roundToString(totalPoint, 1) :
                        rankingType == 12 ? MathUtils.roundToString(stepNum, 1) : "";
    }
}
