package com.briroza.nuskin.food;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** Small view helpers for this area's tests: clicking a shown text, the latest dialog's views. */
final class Ui {
    private Ui() {
    }

    /** The view showing exactly this text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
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
    static void click(View root, String text) {
        View v = text(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in " + apiserver.Host.texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's view tree, if it is showing. */
    static View dialogView() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }
    /** The shown list row (a direct child of the list) holding this text. */
    static View row(android.widget.AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\" in " + apiserver.Host.texts(list));
    }

    /** Clicks the list row holding this text, as a tap on it would. */
    static void clickRow(android.widget.AdapterView<?> list, String text) {
        View row = row(list, text);
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** Hands the result the finished callee set back to its caller, as the system does. */
    static void returnResult(android.app.Activity caller, android.app.Activity callee) {
        org.robolectric.shadows.ShadowActivity s = org.robolectric.Shadows.shadowOf(callee);
        org.robolectric.Shadows.shadowOf(caller).receiveResult(callee.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    static String str(android.app.Activity a, int id) {
        return str(a.getWindow().getDecorView(), id);
    }

    static String str(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** One request to the server replacement as the app sends it (JSON body, token header); the HttpResult's value. */
    static Object call(apiserver.Host host, String path, String token, Object... kv) {
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(host.server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) c.setRequestProperty("token", token);
            c.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
            com.alibaba.fastjson.JSONObject r = com.alibaba.fastjson.JSON.parseObject(
                    new String(c.getInputStream().readAllBytes(), "UTF-8"));
            if (!r.getBooleanValue("result")) throw new AssertionError(path + ": " + r.getString("message"));
            return r.get("value");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user over HTTP (sendCode, regist) and makes it the demo user's friend; its id and token. */
    static com.alibaba.fastjson.JSONObject friend(apiserver.Host host, String phone, String name) {
        call(host, "/public/account/sendCode", null, "area", "1", "phone", phone, "phoneCode", "86", "type", 1);
        com.alibaba.fastjson.JSONObject u = ((com.alibaba.fastjson.JSONObject) call(host, "/public/account/regist", null,
                "area", "1", "username", name, "phone", phone, "phoneCode", "86", "code", host.server.lastCode(phone),
                "password", "e10adc3949ba59abbe56e057f20f883e")).getJSONObject("userinfo");
        String me = com.briroza.nuskin.util.http.NuskinHttp.headers.get("token");
        call(host, "/private/addFriend", u.getString("token"), "state", 1, "friendUserId",
                ((com.alibaba.fastjson.JSONObject) call(host, "/public/account/dologin", null, "token", me)).getJSONObject("userinfo").getString("id"));
        call(host, "/private/acceptOrRejectFriend", me, "state", 1, "friendUserId", u.getString("id"));
        return u;
    }
}
