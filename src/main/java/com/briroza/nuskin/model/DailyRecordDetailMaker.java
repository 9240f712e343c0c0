/*
 * Wraps a parsed diary detail: the post, the praise total, the praising users and a page of
 * comments.
 */
package com.briroza.nuskin.model;

import java.util.List;

/**
 * 日志详情的接口解析的封装
 */
public class DailyRecordDetailMaker {
    public DailyRecord jornal;
    public int praiseTotal;
    public List<User> praiseUsers;
    public CommentMaker comments;

    /** 是否是最后一页 */
    public boolean isLastPage() {
        // Requires comments to be set, since the page flag is read straight from it.
        return comments.lastPage;
    }
    public String getFirstMediumImags() {
        return jornal != null ? jornal.getFirstMediumImags() : null;
    }
    public String getFirstLargeImags() {
        return jornal != null ? jornal.getFirstLargeImags() : null;
    }

}
