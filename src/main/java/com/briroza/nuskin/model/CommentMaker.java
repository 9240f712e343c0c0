package com.briroza.nuskin.model;

import java.util.List;

/**
 * 评论的封装
 */
public class CommentMaker {
    /** 最后一页的标识 */
    public boolean lastPage;
    /** 评论数据 */
    public List<Comment> list;
}
