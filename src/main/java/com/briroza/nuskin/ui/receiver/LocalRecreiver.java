/*
 * Receives broadcasts and ignores them, because onReceive has an empty body.
 */
package com.briroza.nuskin.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalRecreiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
