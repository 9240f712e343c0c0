/*
 * Holds one diary post with author, content, visibility range, images and praise and comment
 * counts, and formats it for display. Key gives the field names, the visibility ranges matching
 * flag, the record and news types and the update request code. The image getters pick the first
 * entry of each array, and the integer praise flags are read as booleans by comparing with 1.
 */
package com.briroza.nuskin.model;

import android.text.TextUtils;

import com.briroza.common.utils.TimeUtil;

/**
 * 日志
 */
public class DailyRecord {
    public String id;
    /** 用户的id */
    public String userId;
    public String username;
    public String headPic;
    /** 性别，1--男，0--女 */
    public String sex;
    public String content;
    public long createDate;
    /** 日志发布的范围，0－所有人；1－自己；2不给谁看 */
    public int flag;
    public String[] largeImgs;
    public String[] mediumImgs;
    /** 日志相关的资讯 */
    public String newspic;
    public String zxname;
    public String zxurl;

    public int isPraise;
    public int praiseNum;
    public int isPraise2;
    public int commentNum;
    public String getFirstMediumImags() {
        // A null or empty array yields null rather than an exception, so callers must handle null.
        return (mediumImgs != null && mediumImgs.length > 0) ? mediumImgs[0] : null;
    }

    public String getFirstLargeImags() {
        return (largeImgs != null && largeImgs.length > 0) ? largeImgs[0] : null;
    }

    public int getSexForInt() {

        if (!TextUtils.isEmpty(sex)) {
            // Stores the trimmed text back into sex, so this getter changes the field.
            sex = sex.trim();
            if (!TextUtils.isEmpty(sex)) {
                return Integer.valueOf(sex);
            }
        }
        // A null, empty or blank sex reads as 1, the male code; non-numeric text throws
        // NumberFormatException.
        return 1;
    }

    public String getFormatDate() {
        return TimeUtil.format(createDate, TimeUtil.FORMAT_TIME);
    }

    public boolean isPraiseforBoolean() {
        // Only 1 counts as praised; isPraise2 is read by the same rule.
        return isPraise == 1;
    }
    public boolean isPraise2forBoolean() {
        return isPraise2 == 1;
    }

    public static final class Key {
        /** 日志的id，key值 */
        public static final String ID = "journalId";
        /** 日志作者的id，key值 */
        public static final String AUTH_ID = "userId";
        /** 日志的内容，key值 */
        public static final String CONTENT = "content";
        /** 日志收藏标志 */
        public static final String IS_FAV = "isPraise";

        /** 搜索日志的关键字，key值 */
        public static final String SEARCH_KEY = "journalKey";
        /** 日志的详情，key值 */
        public static final String DETAIL = "detail";

        /** 发布日志的范围-- 0：所有人 */
        public static final int RANGE_PUBLIC = 0;
        /** 发布日志的范围-- 1：自己 */
        public static final int RANGE_MINE = 1;
        /** 发布日志的范围-- 2：部分 */
        public static final int RANGE_PART = 2;

        /** 日志的类型-- 1：日志 */
        public static final int FLAG_DAILY_RECORD= 1;

        /** 日志的类型-- 2：资讯 */
        public static final int FLAG_DAILY_ADVISORY = FLAG_DAILY_RECORD + 1;

        /**
         * 更新日志请求的code
         */
        public static final int REQUEST_CODE_UPDATE = 0x4E21;
        /**
         * 通知 -- 需要刷新日志
         */
        public static final String NEED_SCROLL_TOP = "daily_record_need_refresh";

    }
}
