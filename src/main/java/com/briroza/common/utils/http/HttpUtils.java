/*
 * Reports whether the device has a connected network, and answers false whenever it cannot tell.
 */
package com.briroza.common.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtils {

    /**
     * True when the device has an active network that is connected (needs ACCESS_NETWORK_STATE).
     */
    public static boolean hasNetWorkConection(Context context) {
        if (context == null) {
            return false;
        }
        // The application context is used so the system service is not tied to a short-lived
        // activity.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
