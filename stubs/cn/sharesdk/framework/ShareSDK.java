// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (sharing SDK not served here).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.line.Line;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point: keeps one platform object per name while the SDK is started.
 */
public class ShareSDK {
    private static String sAppKey;
    private static final Map<String, Platform> sPlatforms = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> sDevInfos = new HashMap<>();

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context, String appKey) {
        sAppKey = appKey;
    }

    public static synchronized void stopSDK(Context context) {
        sPlatforms.clear();
    }

    /**
     * Sets a platform's developer info (app id, key, secret, ...), kept by platform name.
     */
    public static synchronized void setPlatformDevInfo(String platformName, HashMap<String, Object> info) {
        sDevInfos.put(platformName, info == null ? null : new HashMap<>(info));
    }

    /**
     * The platform of that name, or null for a name not known.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = create(name);
            if (platform != null) {
                sPlatforms.put(name, platform);
            }
        }
        return platform;
    }

    private static Platform create(String name) {
        if (Facebook.NAME.equals(name)) return new Facebook();
        if (Line.NAME.equals(name)) return new Line();
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo();
        if (QZone.NAME.equals(name)) return new QZone();
        if (Twitter.NAME.equals(name)) return new Twitter();
        if (WechatMoments.NAME.equals(name)) return new WechatMoments();
        if (WhatsApp.NAME.equals(name)) return new WhatsApp();
        return null;
    }
}
