/*
 * Holds one notice about a diary post, a comment or a praise as flag and Key tell apart, with the
 * sender, the post details and a formatted time.
 */
package com.briroza.nuskin.model;

import com.briroza.common.utils.TimeUtil;

/**
 * 日志的消息
 */
public class DailyRecordMessage {
    /** 消息类型--点赞或者评论 */
    public int flag;
    public String journalId;
    public String journalContent;
    /** 消息的显示内容 */
    public String content;
    public long createDate;

    public String userId;
    public String userName;
    public String headPic;
    public String thumbnailImg;

    public String getFormatDate() {
        return TimeUtil.format(createDate, TimeUtil.FORMAT_TIME);
    }

    public static final class Key {
        /** 评论 */
        public static final int FLAG_COMMENT = 1;
        /** 收藏 */
        public static final int FLAG_FAV = 2;
    }
}
