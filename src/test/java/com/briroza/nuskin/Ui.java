package com.briroza.nuskin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.common.utils.EncryptUtils;
import com.briroza.nuskin.util.http.NuskinHttp;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import apiserver.Host;

/**
 * What the tests of all areas share: the showing dialog, texts and rows on a screen, the app's
 * preferences, requests to the server replacement as the app sends them, and a second user.
 */
public final class Ui {
    private Ui() {
    }

    /**
     * The app's default preferences, where log-in keeps "token" and the user cache.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /** A string resource of the app. */
    public static String str(int id) {
        return Host.app().getString(id);
    }

    /** The text of the TextView with this id on the screen. */
    public static String str(Activity a, int id) {
        return str(a.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id under the root. */
    public static String str(View root, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events, so watchers see a single change.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> texts(Activity a) {
        return Host.texts(a.getWindow().getDecorView());
    }

    /** Presses the screen's top-bar right button (save, post, add...). */
    public static void topRight(Activity a) {
        // Searching under top_bar means a view with the same id elsewhere on the screen is not
        // hit.
        a.findViewById(R.id.top_bar).findViewById(R.id.common_top_bar_right).performClick();
    }

    /** The latest dialog if it is showing, else null. */
    public static Dialog dialog() {
        // The latest dialog may already be dismissed. Only a showing one counts.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d;
    }

    /** The showing dialog's view tree, or null. */
    public static View dialogView() {
        Dialog d = dialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Texts of the showing dialog, empty if none. */
    public static List<String> dialogTexts() {
        View v = dialogView();
        return v == null ? Collections.<String>emptyList() : Host.texts(v);
    }

    /** The message of the showing BaseDialog, or null. */
    public static String message() {
        View v = dialogView();
        // Only BaseDialog layouts have this id. Other dialogs give null.
        TextView m = v == null ? null : (TextView) v.findViewById(R.id.common_dialog_message);
        return m == null ? null : m.getText().toString();
    }

    /** Clicks the view with this id in the showing dialog. */
    public static void clickDialog(int id) {
        // Throws if no dialog is showing, which fails the test.
        dialog().findViewById(id).performClick();
    }

    /** Presses the showing BaseDialog's positive button. */
    public static void yes() {
        clickDialog(R.id.common_dialog_positive);
    }

    /** The shown view showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, as a user would not see it.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact match, depth-first. The first match in child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the shown text (or its nearest clickable parent), as a finger on it would. */
    public static void click(View root, String text) {
        View v = text(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + Host.texts(root));
        }
        // Climbs to the nearest clickable ancestor. If none is clickable, the click lands on the
        // window's root view.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The shown list row (a direct child of the list) holding this text. */
    public static View row(AdapterView<?> list, String text) {
        // Only rows laid out now are children. Rows scrolled out of view are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + Host.texts(list));
    }

    /** Clicks the list row holding this text, as a tap on it would. */
    public static void clickRow(AdapterView<?> list, String text) {
        View row = row(list, text);
        // The child index differs from the adapter position once the list scrolls, so the position
        // comes from the view.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** Hands the result the finished callee set back to its caller, as the system does. */
    public static void returnResult(Activity caller, Activity callee) {
        // Robolectric does not deliver results by itself. The callee's intent identifies the
        // request that started it.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Posts a JSON body to the server replacement as the app does (token header unless null); the raw answer. */
    public static String post(Host host, String path, String token, String body) {
        try {
            // A plain connection, not the app's client, so the app's headers are not sent. Only
            // the token is added, if given.
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an HTTP error status, and that is rethrown unchecked.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request with the body {k1: v1, k2: v2...}; the HttpResult's value, failing unless the result is true. */
    public static Object call(Host host, String path, String token, Object... kv) {
        // true keeps insertion order, so keys go out in the order given.
        JSONObject body = new JSONObject(true);
        // kv alternates key and value. Keys must be Strings, and an odd count throws.
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        JSONObject r = JSON.parseObject(post(host, path, token, body.toJSONString()));
        // The failure message carries the server's own message.
        assertTrue(path + ": " + r.getString("message"), r.getBooleanValue("result"));
        return r.get("value");
    }

    /** Whether the server takes this phone and password at log-in (the app sends the md5). */
    public static boolean serverLogin(Host host, String phone, String password) {
        // The password is md5-hashed, as the app sends it. Success is recognised by the substring
        // "result":true.
        return post(host, "/public/account/dologin", null, "{\"username\":\"" + phone + "\",\"password\":\""
                + EncryptUtils.md5(password) + "\"}").contains("\"result\":true");
    }

    /** Registers a user (password 123456) with sendCode and regist, the code from the server; its userinfo (id, token). */
    public static JSONObject register(Host host, String phone, String name) {
        // The code must be requested first, so that lastCode has one for this phone.
        call(host, "/public/account/sendCode", null, "area", "1", "phone", phone, "phoneCode", "86", "type", 1);
        JSONObject maker = (JSONObject) call(host, "/public/account/regist", null, "area", "1", "username", name,
                "phone", phone, "phoneCode", "86", "code", host.server.lastCode(phone), "password", EncryptUtils.md5("123456"));
        return maker.getJSONObject("userinfo");
    }

    /** Logs in over HTTP with password 123456 (a second device); userinfo with id and token. */
    public static JSONObject signIn(Host host, String phone) {
        JSONObject maker = (JSONObject) call(host, "/public/account/dologin", null,
                "username", phone, "password", EncryptUtils.md5("123456"));
        return maker.getJSONObject("userinfo");
    }

    /** Makes two users friends: a asks, b accepts. */
    public static void befriend(Host host, JSONObject a, JSONObject b) {
        call(host, "/private/addFriend", a.getString("token"), "state", 1, "friendUserId", b.getString("id"));
        call(host, "/private/acceptOrRejectFriend", b.getString("token"), "state", 1, "friendUserId", a.getString("id"));
    }

    /** Registers a user who becomes the logged-in app user's friend; its userinfo (id, token). */
    public static JSONObject friend(Host host, String phone, String name) {
        JSONObject u = register(host, phone, name);
        // Logging in with the app's current token yields the app user's id without its password.
        JSONObject me = ((JSONObject) call(host, "/public/account/dologin", null, "token",
                NuskinHttp.headers.get("token"))).getJSONObject("userinfo");
        // The new user asks and the app user accepts.
        befriend(host, u, me);
        return u;
    }
}
