// Stand-in replacement of the app's REST server: account paths, for tests and the start command only.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

/** Log-in, register, verify codes, passwords, phone, profile, areas, agreement, version, reminders. */
final class AccountApi {
    private static final Random RANDOM = new Random();

    /** Profile fields /private/user/up may change (model/User.java names). */
    private static final String[] PROFILE = {"username", "headPic", "sex", "birthday", "tall", "targetWeight",
            "intialFatRatio", "targetFatRatio", "initialWeigth", "useProdDate", "email", "cmCode", "follower",
            "followerPhone", "firstStartDate"};

    private AccountApi() {
    }

    static void register(ApiServer s) {
        final Store st = s.store;

        // {username(phone), password(md5)} or {token}; deviceId, deviceType ignored -> UserMaker
        s.route("/public/account/dologin", r -> {
            String token = r.str("token");
            if (!r.str("username").isEmpty()) {
                JSONObject u = st.userByPhone(r.str("username"));
                if (u == null) throw Store.fail("该账号未注册");
                if (!u.getString("password").equalsIgnoreCase(r.str("password"))) throw Store.fail("账号或密码错误");
                return st.userMaker(u, st.newToken(u));
            }
            JSONObject u = st.userByToken(token);
            if (u == null) throw new ApiServer.ApiError(1, "登录已失效，请重新登录");
            return st.userMaker(u, token);
        });

        s.route("/public/account/dologout", r -> {
            if (r.token != null) st.tokens.remove(r.token);
            return "";
        });

        // {area, phone, phoneCode, type: 1 register / 2 forget / 3 new phone}
        s.route("/public/account/sendCode", r -> {
            String phone = r.need("phone");
            int type = r.num("type", 1);
            JSONObject u = st.userByPhone(phone);
            if (type == 2 && u == null) throw Store.fail("该账号未注册");
            if (type != 2 && u != null) throw Store.fail("该手机号已注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.codes.put(phone, code);
            System.out.println("[ApiServer] verify code for " + phone + ": " + code);
            return "";
        });

        // {area, username, phone, phoneCode, code, password(md5)} -> UserMaker
        s.route("/public/account/regist", r -> {
            String phone = r.need("phone");
            checkCode(st, phone, r.str("code"));
            if (st.userByPhone(phone) != null) throw Store.fail("该手机号已注册");
            String name = r.need("username");
            String area = r.str("area").isEmpty() ? "1" : r.str("area");
            JSONObject u = newUser(st, phone, r.need("password"), name, area, r.str("phoneCode"));
            u.put("totalPoint", 100);
            st.codes.remove(phone);
            return st.userMaker(u, st.newToken(u));
        });

        // {phone, code, password(md5)}
        s.route("/public/account/forget", r -> {
            String phone = r.need("phone");
            checkCode(st, phone, r.str("code"));
            JSONObject u = st.userByPhone(phone);
            if (u == null) throw Store.fail("该账号未注册");
            u.put("password", r.need("password"));
            st.codes.remove(phone);
            return "";
        });

        // {password(old md5), newpassword(md5)}
        s.route("/private/account/uppass", r -> {
            if (!r.user.getString("password").equalsIgnoreCase(r.str("password"))) throw Store.fail("原密码错误");
            r.user.put("password", r.need("newpassword"));
            return "";
        });

        // {phone, code[, password]} -> UserMaker
        s.route("/private/account/upphone", r -> {
            String phone = r.need("phone");
            checkCode(st, phone, r.str("code"));
            if (!r.str("password").isEmpty() && !r.user.getString("password").equalsIgnoreCase(r.str("password"))) {
                throw Store.fail("密码错误");
            }
            JSONObject other = st.userByPhone(phone);
            if (other != null && other != r.user) throw Store.fail("该手机号已注册");
            r.user.put("phone", phone);
            if (!r.str("phoneCode").isEmpty()) r.user.put("phoneCode", r.str("phoneCode"));
            st.codes.remove(phone);
            return st.userMaker(r.user, token(st, r));
        });

        s.route("/public/account/agreement", r -> {
            JSONObject a = new JSONObject(true);
            a.put("agreementName", "用户协议");
            a.put("agreementDetails", "<html><body><h3>用户协议</h3><p>欢迎使用本应用。注册即表示您同意本协议："
                    + "您提供的健康数据仅用于为您提供记录与建议服务；请妥善保管账号和密码；"
                    + "请勿在朋友圈发布违法或不良信息。</p></body></html>");
            return a;
        });

        s.route("/public/account/areas", r -> {
            JSONArray a = new JSONArray();
            a.addAll(st.areas);
            return a;
        });

        // any of PROFILE -> UserMaker
        s.route("/private/user/up", r -> {
            for (String k : PROFILE) {
                if (r.p.containsKey(k)) r.user.put(k, r.p.get(k) == null ? null : String.valueOf(r.p.get(k)));
            }
            if (r.p.containsKey("useProdDate")) r.user.put("useProdDate", r.lng("useProdDate", 0));
            if (r.p.containsKey("firstStartDate")) r.user.put("firstStartDate", r.lng("firstStartDate", 0));
            String fp = r.str("followerPhone");
            if (!fp.isEmpty() && r.str("follower").isEmpty()) {
                JSONObject f = st.userByPhone(fp);
                if (f != null) r.user.put("follower", f.getString("username"));
            }
            return st.userMaker(r.user, token(st, r));
        });

        // [phone] -> {follower, followerPhone}: the user with that phone, or my own follower
        s.route("/private/user/getFollower", r -> {
            JSONObject o = new JSONObject(true);
            String phone = r.str("phone").isEmpty() ? r.str("followerPhone") : r.str("phone");
            if (phone.isEmpty()) {
                o.put("follower", r.user.getString("follower"));
                o.put("followerPhone", r.user.getString("followerPhone"));
            } else {
                JSONObject f = st.userByPhone(phone);
                if (f == null) throw Store.fail("未找到该用户");
                o.put("follower", f.getString("username"));
                o.put("followerPhone", f.getString("phone"));
            }
            return o;
        });

        // {currentVersion} -> Version
        s.route("/public/version/getVersionInfo", r -> {
            JSONObject v = new JSONObject(true);
            String current = r.str("currentVersion");
            String newest = st.newestVersion != null ? st.newestVersion : current.isEmpty() ? "1.0.0" : current;
            v.put("newestVersion", newest);
            v.put("newest", newest.equals(current));
            v.put("force", st.forceUpdate && !newest.equals(current));
            v.put("androidDownload", st.base + "/h5/download.html");
            return v;
        });

        s.route("/private/showRemind", r -> {
            JSONObject m = new JSONObject(true);
            JSONObject saved = st.reminders.get(r.uid());
            if (saved == null) {
                saved = new JSONObject(true);
                saved.put("breakfastTime", 0L);
                saved.put("lunchTime", 0L);
                saved.put("dinnerTime", 0L);
                saved.put("isClose", 0);
            }
            m.put("modulePushSetting", saved);
            return m;
        });

        // FoodReminder {breakfastTime, lunchTime, dinnerTime, isClose}
        s.route("/private/saveRemind", r -> {
            JSONObject o = new JSONObject(true);
            o.put("breakfastTime", r.lng("breakfastTime", 0));
            o.put("lunchTime", r.lng("lunchTime", 0));
            o.put("dinnerTime", r.lng("dinnerTime", 0));
            o.put("isClose", r.num("isClose", 0));
            st.reminders.put(r.uid(), o);
            return "";
        });

        s.route("/public/getCoupon", r -> st.base + "/h5/coupon.html");

        s.route("/public/getHelps", r -> {
            JSONArray a = new JSONArray();
            a.addAll(st.helpCates);
            return a;
        });

        s.route("/private/getpointruledesc", r -> {
            JSONObject o = new JSONObject(true);
            o.put("content", "<html><body><h3>积分规则</h3><ul><li>注册即送100积分</li>"
                    + "<li>每天第一次记录身体数据 +10</li><li>记录一餐饮食 +5</li><li>上传运动记录 +5</li>"
                    + "<li>发布一条日志 +2</li></ul><p>积分可在积分兑换中兑换礼品，未领取的兑换可取消并退还积分。</p></body></html>");
            return o;
        });
    }

    static JSONObject newUser(Store st, String phone, String password, String name, String area, String phoneCode) {
        JSONObject u = new JSONObject(true);
        String id = st.newId();
        u.put("id", id);
        u.put("phone", phone);
        u.put("password", password);
        u.put("username", name);
        u.put("areaId", Integer.parseInt(area.replaceAll("\\D", "").isEmpty() ? "1" : area.replaceAll("\\D", "")));
        JSONObject a = null;
        for (JSONObject x : st.areas) {
            if (x.getString("id").equals(area)) a = x;
        }
        u.put("areaName", a == null ? "" : a.getString("name"));
        u.put("phoneCode", phoneCode.isEmpty() && a != null ? a.getString("code") : phoneCode);
        u.put("headPic", "");
        u.put("sex", "1");
        u.put("totalPoint", 0);
        u.put("usedPoint", 0);
        u.put("useProdDate", 0L);
        u.put("firstStartDate", System.currentTimeMillis());
        st.users.put(id, u);
        return u;
    }

    private static void checkCode(Store st, String phone, String code) {
        String sent = st.codes.get(phone);
        if (sent == null || !sent.equals(code)) throw Store.fail("验证码错误");
    }

    private static String token(Store st, ApiServer.Req r) {
        return r.token == null ? "" : r.token;
    }
}
