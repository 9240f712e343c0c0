/*
 * Serializable holder for a push message's extra fields or a local meal reminder. Its type decides
 * how the message is handled, and id only matters for news. Apart from type, the fields have no
 * setters and are filled through their public fields.
 */
package com.briroza.nuskin.model;

import java.io.Serializable;

/**
 * 推送消息 (JPush 的附加字段, 或本地吃饭提醒). Passed to the push dialog as a Serializable extra.
 */
public class PushMessage implements Serializable {

    /**
     * 消息类型: 1 吃饭提醒; 2 新闻; 3 首页; 4 文字消息
     */
    public String type;
    /**
     * 新闻的Id (type 2)
     */
    public String id;
    public String remind;
    public String logo;
    public String remindToEat;
    public String remindEatType;
    public String notificationContent;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getRemind() {
        return remind;
    }

    public String getLogo() {
        return logo;
    }

    public String getRemindToEat() {
        return remindToEat;
    }

    public String getRemindEatType() {
        return remindEatType;
    }

    public String getNotificationContent() {
        return notificationContent;
    }

    @Override
    public String toString() {
        // The text leaves out logo, remindToEat, remindEatType and notificationContent.
        return "PushMessage{type=" + type + ", id=" + id + ", remind=" + remind + "}";
    }
}
