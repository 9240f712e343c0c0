// Stand-in for Baidu statistics' com.baidu.mobstat.StatService (analytics SDK not served here):
// page statistics can't be reported, so these are no-ops.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
