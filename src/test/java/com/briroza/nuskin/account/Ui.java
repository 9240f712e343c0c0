package com.briroza.nuskin.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import apiserver.Host;

/** Small reading and typing aids shared by the account tests. */
final class Ui {
    private Ui() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    static String str(int id) {
        return Host.app().getString(id);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Texts of the newest dialog that still shows, empty if none. */
    static List<String> dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? Collections.<String>emptyList() : Host.texts(d.getWindow().getDecorView());
    }

    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Whether the server takes this phone and password at log-in (the app sends the md5). */
    static boolean serverLogin(Host host, String phone, String password) throws Exception {
        return post(host, "/public/account/dologin", null, "{\"username\":\"" + phone + "\",\"password\":\""
                + com.briroza.common.utils.EncryptUtils.md5(password) + "\"}").contains("\"result\":true");
    }

    /** Posts a JSON body to the server as the app would (token header), returns the raw answer. */
    static String post(Host host, String path, String token, String body) throws Exception {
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
}
