package com.briroza.nuskin.social;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.nuskin.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import apiserver.Host;

/** What the social tests share: a second user through the server's own HTTP paths, and finding views. */
final class Social {
    static final String DEMO = "13800000000";

    private Social() {
    }

    /** One request as the app sends it (JSON body, token header); the HttpResult's value, or fails. */
    static Object call(Host host, String path, String token, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream os = c.getOutputStream()) {
                os.write(JSON.toJSONString(body == null ? new JSONObject() : body).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
            JSONObject r = JSON.parseObject(out.toString("UTF-8"));
            assertTrue(path + ": " + r.getString("message"), r.getBooleanValue("result"));
            return r.get("value");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** Registers a user with sendCode and regist (the code from the server); its UserMaker's userinfo (id, token). */
    static JSONObject register(Host host, String phone, String name) {
        call(host, "/public/account/sendCode", null, obj("area", "1", "phone", phone, "phoneCode", "86", "type", 1));
        JSONObject maker = (JSONObject) call(host, "/public/account/regist", null, obj("area", "1", "username", name,
                "phone", phone, "phoneCode", "86", "code", host.server.lastCode(phone), "password", md5("123456")));
        return maker.getJSONObject("userinfo");
    }

    /** Logs in over HTTP (a second device); userinfo with id and token. */
    static JSONObject signIn(Host host, String phone) {
        JSONObject maker = (JSONObject) call(host, "/public/account/dologin", null,
                obj("username", phone, "password", md5("123456")));
        return maker.getJSONObject("userinfo");
    }

    /** Makes two users friends: a asks, b accepts. */
    static void befriend(Host host, JSONObject a, JSONObject b) {
        call(host, "/private/addFriend", a.getString("token"), obj("state", 1, "friendUserId", b.getString("id")));
        call(host, "/private/acceptOrRejectFriend", b.getString("token"), obj("state", 1, "friendUserId", a.getString("id")));
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types a key into a SearchEdit and presses the keyboard's search key. */
    static void search(View searchEdit, String key) {
        EditText input = (EditText) searchEdit.findViewById(R.id.input);
        input.requestFocusFromTouch();
        // Robolectric's activity keeps its own current focus
        org.robolectric.Shadows.shadowOf((android.app.Activity) searchEdit.getContext()).setCurrentFocus(input);
        input.setText(key);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The innermost-first view with the given id inside a row that shows the text, or null. */
    static View inRow(View root, String text, int id) {
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = inRow(g.getChildAt(i), text, id);
                if (found != null) return found;
            }
            List<String> texts = Host.texts(root);
            View v = root.findViewById(id);
            if (texts.contains(text) && v != null) return v;
        }
        return null;
    }

    static List<String> texts(Host host) {
        return Host.texts(host.current.getWindow().getDecorView());
    }
}
