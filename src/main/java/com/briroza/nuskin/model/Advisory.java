/*
 * Carries one news item from the server with its praise state and praise count, and formats its
 * creation time through TimeUtil. Key lists the map keys used to pass its fields elsewhere.
 */
package com.briroza.nuskin.model;

import com.briroza.common.utils.TimeUtil;

/**
 * 资讯--实体
 */
public class Advisory {
    public String id;
    public String imgurl;
    public String content;
    public String newTitle;
    public long createDate;
    /** 是否收藏了此资讯 0--未收藏，1--已收藏 */
    public int praiseFlag;
    /** 资讯的收藏数目 */
    public int praiseNum;

    public String getFormatDate() {
        return TimeUtil.format(createDate, TimeUtil.FORMAT_TIME);
    }

    /**
     * Only a praiseFlag of exactly 1 counts as praised; 0 and any other value read as not praised.
     */
    public boolean isPraised() {
        return praiseFlag == 1;
    }

    public static final class Key {
        public static final String IMAGE_URL = "imageUrl";
        public static final String TITLE = "title";
        public static final String DATE = "date";
        public static final String IS_FAV = "isPraise";
        public static final String FAV_COUNT = "fav_count";
        public static final String ID = "journalId";
    }
}
