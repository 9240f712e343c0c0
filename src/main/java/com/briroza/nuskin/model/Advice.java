/*
 * Holds one piece of advice text with an integer rating, plus Key constants for the query states
 * not started, up to standard and fairly good.
 */
package com.briroza.nuskin.model;

/**
 * 合理建议
 */
public class Advice {
    public String advice;
    public int good;

    /**
     * 查询需要的key
     */
    public static final class Key {

        /**
         * 操作是查询时类型 -- 未开始
         */
        public static final int TTPE_UNSTART = 0;
        /**
         * 操作是查询时类型 -- 达标
         */
        public static final int TTPE_GOOD = 1;
        /**
         * 操作是查询时类型 -- 较好
         */
        public static final int TTPE_NORMAL = 2;
    }
}
