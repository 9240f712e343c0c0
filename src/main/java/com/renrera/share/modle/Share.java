/*
 * Model for one share option. It holds the drawable icon and string name shown to the user, a type
 * code from Key, and the ShareSDK Platform and ShareParams used to send. The constructor sets only
 * icon and name, so platform and params must be set before share(), which passes the params to the
 * platform.
 */
package com.renrera.share.modle;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import cn.sharesdk.framework.Platform;

/**
 * Share
 * 分享模块
 */
public class Share {

    /**
     * 分享通道类型
     */
    public static final class Key {
        public static final int TYPE_WECHAT = 1;
        public static final int TYPE_QQ= 2;
        public static final int TYPE_INSTAGRAM = 3;
        public static final int TYPE_LINE = 4;
        public static final int TYPE_WHATS_APP = 5;
        public static final int TYPE_OTHER = 6;
        public static final String SHARE_FILE_NAME = "share.png";
    }

    @DrawableRes
    public int icon;
    @StringRes
    public int name;
    /**
     * One of the Key.TYPE_* codes; the constructor leaves it at 0.
     */
    public int type;
    public Platform platform;
    public Platform.ShareParams params;

    public Share(@DrawableRes int icon, @StringRes int name) {
        this.icon = icon;
        this.name = name;
    }

    /**
     * 获取平台
     */
    public Platform getPlatform() {
        return platform;
    }

    /**
     * 指定平台
     */
    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * 获取分享参数
     */
    public Platform.ShareParams getParams() {
        return params;
    }

    /**
     * 指定分享参数
     */
    public void setParams(Platform.ShareParams params) {
        this.params = params;
    }

    public void share() {
        platform.share(params);
    }

}
