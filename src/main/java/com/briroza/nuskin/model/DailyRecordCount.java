/*
 * Holds an unread message count with an image url.
 */
package com.briroza.nuskin.model;

/**
 * 日志--未读取的数量
 */
public class DailyRecordCount {
    public int countMsg;
    public String imgUrl;

    public int getCount() {
        return countMsg;
    }
}
