/*
 * Home data with null-safe getters: missing indicators give a new empty BodyIndicators, and
 * missing chart data gives placeholder entries.
 */
package com.briroza.nuskin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>减重首页总数据</p>
 */
public class Home {

    public static final String KEY_CACHE = "key_home_cache";

    public BodyIndicators indicators;

    public String banner;

    public List<ChartEntry> fatRatio;

    public int usedDay;

    public BodyIndicators getBodyIndicators() {
        return (indicators == null) ? new BodyIndicators() : indicators;
    }

    /**
     * When fatRatio is null, builds five entries labelled "0", "7", "14", "21" and "28", each with
     * value "0". The field stays null, so every call builds a new list.
     */
    public List<ChartEntry> getFatRatio() {

        List<ChartEntry> list = fatRatio;

        if (fatRatio == null) {

            list = new ArrayList<ChartEntry>();

            for (int i = 0; i < 5; i++) {
                list.add(new ChartEntry(String.valueOf(i * 7), "0"));
            }
        }

        return list;

    }

    public static final class Key {
        public static final String NEED_REFRESH = "home_info_need_refresh";
    }

}
