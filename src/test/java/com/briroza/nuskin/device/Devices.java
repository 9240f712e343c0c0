package com.briroza.nuskin.device;

import android.app.Dialog;

import com.briroza.nuskin.ui.NuskinApplication;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apiserver.Host;

/** Aids shared by the device tests. */
final class Devices {
    private Devices() {
    }

    /**
     * Forgets the process-wide singletons of the SDKs and managers (a new test is a new app
     * process; Robolectric keeps static fields between tests).
     */
    static void newProcess() {
        clear("com.briroza.nuskin.manager.MeasureManager", "sInstance");
        clear("com.briroza.nuskin.ui.activity.BodyIndicatorsSyncActivity", "mPeripheral");
        clear("com.briroza.nuskin.manager.WristbandManager", "sInstance");
        clear("com.yc.peddemo.sdk.BLEServiceOperate", "instance");
        clear("com.yc.peddemo.sdk.DataProcessing", "instance");
        clear("com.yc.peddemo.sdk.DbHelper", "instance");
        clear("com.yc.peddemo.sdk.BluetoothLeService", "mBluetoothGatt");
        clear("com.yc.peddemo.sdk.WriteCommandToBLE", "gatt");
        com.briroza.nuskin.ui.activity.BodyIndicatorsSyncActivity.currentUser = 0;
    }

    private static void clear(String cls, String field) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The showing dialog, or null. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d;
    }

    /** Asks the server as the logged-in app would (its token), returns the raw answer. */
    static String post(Host host, String path, String body) throws Exception {
        return post(host, path, body, ((NuskinApplication) Host.app()).getUser_2().token);
    }

    /** As post(host, path, body), with this token (none when null). */
    static String post(Host host, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
