/*
 * Gift record for a points exchange: public fields filled from data, with getters that turn empty
 * text into "0". Its date methods format the millisecond timestamps with Configure.TIME_MODEL and
 * place the result into localized string resources. Configure also holds the receive status codes,
 * and Key holds field name strings.
 */
package com.briroza.nuskin.model;

import android.content.Context;
import android.text.TextUtils;

import com.briroza.common.utils.TimeUtil;
import com.briroza.common.utils.Utils;
import com.briroza.nuskin.R;

/**
 * <p>礼品</p>
 */
public class Gift {

    public String id;
    public String name;
    public String description;
    public String totalPoint;
    public String exchangePoint;
    public String surplusPoint;
    public String mediumImgurl;
    public String goodsNum;

    public String num;

    public String goodname;
    public String storename;

    public String remarks;
    public String address;

    /**
     * Compared with Configure.STATE_NOT_RECEIVE (0) and STATE_RECEIVE (1).
     */
    public int status;

    public int maxApply;

    public long startDate;
    public long endDate;
    public long pickDate;
    public long createDate;

    /**
     * getDate and getExchangePeriod build the same start-end range text and differ only in the
     * resource it is placed into; getExchangeDate uses createDate alone.
     */
    public String getDate(Context ctx) {
        String period = Utils.plusString(new String[]{TimeUtil.format(startDate, Configure.TIME_MODEL), "-", TimeUtil.format(endDate, Configure.TIME_MODEL)});//yyyy.MM.dd
        return ctx.getString(R.string.link_exchange_date, period);
    }

    public String getExchangePeriod(Context ctx) {
        String period = Utils.plusString(new String[]{TimeUtil.format(startDate, Configure.TIME_MODEL), "-", TimeUtil.format(endDate, Configure.TIME_MODEL)});//yyyy.MM.dd
        return ctx.getString(R.string.link_exchange_period, period);
    }

    public String getExchangeDate(Context ctx) {
        String period = TimeUtil.format(createDate, Configure.TIME_MODEL);//yyyy.MM.dd
        return ctx.getString(R.string.link_exchange_date, period);
    }

    public String getExchangePoint() {
        return TextUtils.isEmpty(exchangePoint) ? "0" : exchangePoint;
    }

    /**
     * Null or empty text gives 0; text that is not an integer throws NumberFormatException.
     */
    public int getSurplusPoint() {
        return TextUtils.isEmpty(surplusPoint) ? 0 :  Integer.valueOf(surplusPoint);
    }

    public String getGoodsNum() {
        return TextUtils.isEmpty(goodsNum) ? "0" : goodsNum;
    }

    public String getFormatPickDate() {
        return TimeUtil.format(pickDate,  Configure.TIME_MODEL);//yyyy.MM.dd
    }

    public static final class Configure {

        public static final int STATE_NOT_RECEIVE = 0;
        public static final int STATE_RECEIVE = 1;
        public static final String TIME_MODEL = "yyyy.MM.dd";
    }

    public static final class Key {

        public static final String COUNT = "num";
        public static final String ID = "goodsId";
    }

}
