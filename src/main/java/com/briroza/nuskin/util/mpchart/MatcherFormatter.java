/*
 * Turns a y-axis value into a grouped number with the unit appended. The DecimalFormat pattern is
 * fixed at construction and decides how many decimal places can appear.
 */
package com.briroza.nuskin.util.mpchart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.briroza.common.utils.Utils;

import java.text.DecimalFormat;

public class MatcherFormatter implements YAxisValueFormatter{

    /**
     * 格式的整数部分的头部
     */
    public static final String FORMAT_HEADER = "###,###,###,##0";
    private DecimalFormat mFormat;
    private String mUnit;

    /**
     * Allows at most one decimal place, for example 3.25 gives "3.2" followed by the unit.
     */
    public MatcherFormatter( String unit) {
        mUnit = unit;
        mFormat = new DecimalFormat("###,###,###,##0.#");
    }

    /**
     *
     * @param unit 期望单位
     * @param value2sAfterPoint 小数点后的长度
     */
    public MatcherFormatter( String unit, int value2sAfterPoint) {
        mUnit = unit;
        String pattern = "";
        // A count of 2 gives the pattern "###,###,###,##0.##", so 1234.5 is shown as "1,234.5"
        // followed by the unit. A count of zero or less uses the integer pattern, which rounds
        // away the fraction.
        if(value2sAfterPoint > 0){
            pattern = Utils.plusString(FORMAT_HEADER, ".");
            pattern = Utils.plusString(pattern, generateString(value2sAfterPoint, "#"));
        }else{
            pattern = FORMAT_HEADER;
        }
        mFormat = new DecimalFormat(pattern);
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return Utils.plusString(mFormat.format(value), mUnit);
    }

    /**
     * Returns child repeated count times. A count of zero or less returns "".
     */
    public static String generateString(int count, String child){
        String pattern = "";
        for(int i = 0; i< count; i++){
            pattern = Utils.plusString(pattern, child);
        }
        return pattern;
    }
}
