// Stand-in for ShareSDK's cn.sharesdk.line.Line platform (sharing SDK not served here).
package cn.sharesdk.line;

import cn.sharesdk.framework.Platform;

public class Line extends Platform {
    public static final String NAME = "Line";

    public Line() {
        super(NAME);
    }
}
