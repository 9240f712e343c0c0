/*
 * Holds one comment or reply with its author, the user replied to and the content, and formats its
 * time through TimeUtil. Key names the request fields and the type codes, 0 for a comment and 1
 * for a reply.
 */
package com.briroza.nuskin.model;

import com.briroza.common.utils.TimeUtil;

/**
 * 评论和回复
 */
public class Comment {
    public String id;
    public String uerId;
    public String username;
    public String toUsername;
    public long createDate;

    public String userHeadImg;
    public String content;

    public String getFormatDate() {
        return TimeUtil.format(createDate, TimeUtil.FORMAT_TIME);
    }

    public static final class Key {
        /** 评论的id */
        public static final String ID = "commentId";
        /** 评论的内容 */
        public static final String CONTENT = "content";
        /** 评论的类型 */
        public static final String TYPE = "type";
        /** 评论的类型 -- 0--评论 */
        public static final int TYPE_COMMENT = 0;
        /** 评论的类型 -- 1--回复 */
        public static final int TYPE_REPLY = TYPE_COMMENT + 1;
    }
}
