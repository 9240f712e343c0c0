// Stand-in for ShareSDK's cn.sharesdk.whatsapp.WhatsApp platform (sharing SDK not served here).
package cn.sharesdk.whatsapp;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {
    public static final String NAME = "WhatsApp";

    public WhatsApp() {
        super(NAME);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
