// Stand-in replacement of the app's REST server: its in-memory data, for tests and the start command only.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every piece of server state; the server locks this object around each request. Entities are
 * fastjson JSONObjects keyed by the field names the app reads.
 */
final class Store {
    static final long DAY = 24L * 3600 * 1000;

    final String base;
    private long nextId = 1000;

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** phone (or email) -> last verify code sent. */
    final Map<String, String> codes = new HashMap<>();
    final List<JSONObject> areas = new ArrayList<>();
    /** The newest app version the server offers (null: whatever the app has) and whether it is forced. */
    String newestVersion;
    boolean forceUpdate;

    final List<JSONObject> records = new ArrayList<>();
    final List<JSONObject> foods = new ArrayList<>();
    final List<JSONObject> sports = new ArrayList<>();
    /** userId|dayStart -> {stepNum, lightTime, deepTime, synchroDate}. */
    final Map<String, JSONObject> steps = new HashMap<>();
    final Map<String, JSONObject> reminders = new HashMap<>();

    /** Friend applies: {id, from, to, state 0 pending/1 accepted/2 rejected, read, createDate}. */
    final List<JSONObject> applies = new ArrayList<>();
    final Set<String> friendPairs = new HashSet<>();
    /** owner|friend -> int[4] privacy values (what owner shows friend), 1 public, 0 private. */
    final Map<String, int[]> privacy = new HashMap<>();
    final Map<String, JSONObject> groups = new LinkedHashMap<>();

    final Map<String, JSONObject> journals = new LinkedHashMap<>();
    final List<JSONObject> comments = new ArrayList<>();
    /** Unread friend-circle messages: {id, to, from, flag 1 comment/2 praise, journalId, content, createDate, read}. */
    final List<JSONObject> waiting = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> reportTypes = new ArrayList<>();

    final List<JSONObject> cates = new ArrayList<>();
    final Map<String, JSONObject> articles = new LinkedHashMap<>();
    final List<JSONObject> helpCates = new ArrayList<>();

    final List<JSONObject> gifts = new ArrayList<>();
    final List<JSONObject> storeAreas = new ArrayList<>();
    final List<JSONObject> stores = new ArrayList<>();
    final List<JSONObject> orders = new ArrayList<>();

    JSONObject survey;
    final List<JSONObject> surveyResults = new ArrayList<>();
    /** Uploaded files: path under /rest (e.g. /blob/images/a.jpg) -> bytes. */
    final Map<String, byte[]> blobs = new HashMap<>();
    /** userId -> ids of message-centre messages already read. */
    final Map<String, Set<String>> readMessages = new HashMap<>();

    Store(String base) {
        this.base = base;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    static ApiServer.ApiError fail(String message) {
        return new ApiServer.ApiError(0, message);
    }

    static ApiServer.ApiError gone(String message) {
        return new ApiServer.ApiError(2, message);
    }

    String pic(String name) {
        return base + "/wj/" + name + ".png";
    }

    // ------------------------------------------------------------------ time

    static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    // ------------------------------------------------------------------ users

    JSONObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    JSONObject userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (JSONObject u : users.values()) {
            if (phone.equals(u.getString("phone")) || phone.equalsIgnoreCase(u.getString("email"))) {
                return u;
            }
        }
        return null;
    }

    JSONObject user(String id) {
        JSONObject u = id == null ? null : users.get(id);
        if (u == null) throw gone("该用户不存在");
        return u;
    }

    String newToken(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getString("id"));
        return token;
    }

    int availablePoint(JSONObject u) {
        return u.getIntValue("totalPoint") - u.getIntValue("usedPoint");
    }

    void addPoint(JSONObject u, int n) {
        u.put("totalPoint", u.getIntValue("totalPoint") + n);
    }

    /** The User JSON (model/User.java), without the password. */
    JSONObject userInfo(JSONObject u) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "phoneCode", "areaId", "areaName", "cmCode", "email", "phone", "username",
                "headPic", "sex", "birthday", "tall", "targetWeight", "intialFatRatio", "targetFatRatio", "follower",
                "followerPhone", "useProdDate", "initialWeigth", "totalPoint", "usedPoint", "firstStartDate"}) {
            if (u.containsKey(k)) o.put(k, u.get(k));
        }
        long now = System.currentTimeMillis();
        o.put("saveTime", now);
        String birthday = u.getString("birthday");
        if (birthday != null && !birthday.isEmpty()) {
            try {
                Calendar b = Calendar.getInstance();
                b.setTimeInMillis(Long.parseLong(birthday));
                o.put("age", Calendar.getInstance().get(Calendar.YEAR) - b.get(Calendar.YEAR));
            } catch (NumberFormatException ignored) {
                // not a millisecond date
            }
        }
        long today = dayStart(now);
        for (int meal = 1; meal <= 3; meal++) {
            boolean eaten = food(u.getString("id"), today, meal) != null;
            o.put(meal == 1 ? "isEatBreakfast" : meal == 2 ? "isEatLunch" : "isEatDinner", eaten ? 1 : 0);
        }
        o.put("friends", friendsOf(u.getString("id")).size());
        o.put("unReadFriendsApply", unreadApplies(u.getString("id")));
        return o;
    }

    /** The login answer (model/UserMaker.java). */
    JSONObject userMaker(JSONObject u, String token) {
        JSONObject info = userInfo(u);
        info.put("token", token);
        JSONObject blob = new JSONObject(true);
        blob.put("id", 0);
        blob.put("blobKey", "");
        blob.put("blobUrl", base + "/blob");
        blob.put("blobCatalog", "images");
        blob.put("blobAccount", "local");
        JSONObject m = new JSONObject(true);
        m.put("userinfo", info);
        m.put("global", blob);
        m.put("friends", info.get("friends"));
        m.put("unReadFriendsApply", info.get("unReadFriendsApply"));
        return m;
    }

    // ------------------------------------------------------------------ friends

    static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    boolean areFriends(String a, String b) {
        return a != null && b != null && friendPairs.contains(pair(a, b));
    }

    List<String> friendsOf(String uid) {
        List<String> out = new ArrayList<>();
        for (String id : users.keySet()) {
            if (!id.equals(uid) && areFriends(uid, id)) out.add(id);
        }
        return out;
    }

    int unreadApplies(String uid) {
        int n = 0;
        for (JSONObject a : applies) {
            if (uid.equals(a.getString("to")) && a.getIntValue("state") == 0 && !a.getBooleanValue("read")) n++;
        }
        return n;
    }

    /** Latest apply from one user to another, or null. */
    JSONObject apply(String from, String to) {
        JSONObject found = null;
        for (JSONObject a : applies) {
            if (from.equals(a.getString("from")) && to.equals(a.getString("to"))) found = a;
        }
        return found;
    }

    /** Friend.flag: 1 friends, 0 they wait for my answer, 3 I applied, 2 rejected, 4 not friends. */
    int flag(String me, String other) {
        if (areFriends(me, other)) return 1;
        JSONObject in = apply(other, me);
        if (in != null && in.getIntValue("state") == 0) return 0;
        JSONObject out = apply(me, other);
        if (out != null && out.getIntValue("state") == 0) return 3;
        if ((in != null && in.getIntValue("state") == 2) || (out != null && out.getIntValue("state") == 2)) return 2;
        return 4;
    }

    /** The Friend JSON (model/Friend.java) of another user as seen by me. */
    JSONObject friendVo(JSONObject other, String me) {
        JSONObject o = new JSONObject(true);
        o.put("userId", other.getString("id"));
        o.put("userName", other.getString("username"));
        o.put("phone", other.getString("phone"));
        o.put("headPic", other.getString("headPic"));
        o.put("sex", other.getString("sex"));
        o.put("flag", me == null ? 4 : flag(me, other.getString("id")));
        return o;
    }

    int[] privacyOf(String owner, String viewer) {
        int[] p = privacy.get(owner + "|" + viewer);
        return p == null ? new int[]{1, 1, 1, 1} : p;
    }

    void setPrivacy(String owner, String viewer, JSONArray list) {
        int[] p = privacyOf(owner, viewer).clone();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject o = list.getJSONObject(i);
                int type = o.getIntValue("privacyType");
                if (type >= 0 && type < 4) p[type] = o.getIntValue("privacyValue") == 1 ? 1 : 0;
            }
        }
        privacy.put(owner + "|" + viewer, p);
    }

    JSONArray privacyList(int[] p) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < 4; i++) {
            JSONObject o = new JSONObject(true);
            o.put("privacyType", i);
            o.put("privacyValue", p[i]);
            a.add(o);
        }
        return a;
    }

    /**
     * The friend whose data I ask for: fails with type 2 when we are not (or no longer) friends,
     * and with a normal error when the friend keeps this kind of data private from me.
     */
    JSONObject friendFor(String me, String friendId, int privacyType) {
        JSONObject f = user(friendId);
        if (!friendId.equals(me)) {
            if (!areFriends(me, friendId)) throw gone("对方已不是您的好友");
            if (privacyType >= 0 && privacyOf(friendId, me)[privacyType] != 1) throw fail("对方未公开此项数据");
        }
        return f;
    }

    void addToGroups(String owner, String member, String groupIds) {
        if (groupIds == null) return;
        for (String gid : groupIds.split(",")) {
            JSONObject g = groups.get(gid.trim());
            if (g != null && owner.equals(g.getString("createBy"))) {
                List<String> m = members(g);
                if (!m.contains(member)) m.add(member);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static List<String> members(JSONObject g) {
        return (List<String>) g.get("members");
    }

    // ------------------------------------------------------------------ health data

    List<JSONObject> recordsOf(String uid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : records) {
            if (uid.equals(r.getString("userId"))) out.add(r);
        }
        out.sort(Comparator.comparingLong(r -> r.getLongValue("weighingDate")));
        return out;
    }

    JSONObject recordOfDay(String uid, long day) {
        for (JSONObject r : records) {
            if (uid.equals(r.getString("userId")) && dayStart(r.getLongValue("weighingDate")) == day) return r;
        }
        return null;
    }

    JSONObject latestRecord(String uid) {
        List<JSONObject> all = recordsOf(uid);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static final String[] INDICATORS = {"", "currentWeight", "fatRatio", "lactone", "skeletalRatio", "muscleRatio",
            "metabolism", "bmi", "moisture", "bodyAge"};

    /** The BodyIndicators JSON of a stored record, with its level strings. */
    JSONObject indicators(JSONObject r) {
        JSONObject o = new JSONObject(true);
        for (int i = 1; i < INDICATORS.length; i++) {
            String k = INDICATORS[i];
            o.put(k, i == 9 ? (int) r.getDoubleValue(k) : r.getDoubleValue(k));
        }
        o.put("weighingDate", r.getLongValue("weighingDate"));
        JSONObject u = users.get(r.getString("userId"));
        boolean girl = u != null && "0".equals(u.getString("sex"));
        double fat = r.getDoubleValue("fatRatio");
        double lactone = r.getDoubleValue("lactone") / 10.0;
        double bmi = r.getDoubleValue("bmi");
        JSONObject level = new JSONObject(true);
        int[] fatBounds = girl ? new int[]{20, 30, 35} : new int[]{10, 20, 25};
        level.put("fatRatio", String.valueOf(fat < fatBounds[0] ? -1 : fat < fatBounds[1] ? 0 : fat < fatBounds[2] ? 1 : 2));
        level.put("lactone", String.valueOf(lactone <= 9 ? 0 : lactone <= 14 ? 1 : 2));
        level.put("bmi", String.valueOf(bmi < 18.5 ? -1 : bmi < 24 ? 0 : bmi < 28 ? 1 : 2));
        level.put("skeletalRatio", "0");
        level.put("muscleRatio", "0");
        level.put("metabolism", "0");
        level.put("moisture", "0");
        level.put("bodyAge", "0");
        o.put("indicators", level);
        return o;
    }

    /** The Home JSON (model/Home.java) of a user. */
    JSONObject home(JSONObject u) {
        String uid = u.getString("id");
        JSONObject h = new JSONObject(true);
        JSONObject latest = latestRecord(uid);
        h.put("indicators", latest == null ? null : indicators(latest));
        h.put("banner", pic("banner"));
        List<JSONObject> all = recordsOf(uid);
        if (!all.isEmpty()) {
            JSONArray chart = new JSONArray();
            for (JSONObject r : all.subList(Math.max(0, all.size() - 10), all.size())) {
                JSONObject e = new JSONObject(true);
                e.put("itemName", fmt(r.getLongValue("weighingDate"), "MM/dd"));
                e.put("itemValue", String.valueOf(r.getDoubleValue("fatRatio")));
                chart.add(e);
            }
            h.put("fatRatio", chart);
        }
        long start = u.getLongValue("useProdDate");
        if (start <= 0) start = u.getLongValue("firstStartDate");
        h.put("usedDay", start <= 0 ? 0 : (int) ((dayStart(System.currentTimeMillis()) - dayStart(start)) / DAY) + 1);
        return h;
    }

    JSONObject food(String uid, long day, int meal) {
        for (JSONObject f : foods) {
            if (uid.equals(f.getString("userId")) && f.getLongValue("day") == day && f.getIntValue("timeType") == meal) {
                return f;
            }
        }
        return null;
    }

    JSONObject stepsOf(String uid, long day) {
        return steps.get(uid + "|" + day);
    }

    List<JSONObject> sportsOf(String uid, long day) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : sports) {
            if (uid.equals(s.getString("userId")) && s.getLongValue("day") == day) out.add(s);
        }
        return out;
    }

    // ------------------------------------------------------------------ lists

    /** One page (0-based) of a list. */
    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageSize <= 0) pageSize = 10;
        int from = Math.max(0, pageNo) * pageSize;
        if (from >= all.size()) return Collections.emptyList();
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    static boolean matches(String key, String... texts) {
        if (key == null || key.isEmpty()) return true;
        for (String t : texts) {
            if (t != null && t.contains(key)) return true;
        }
        return false;
    }

    static Set<String> set(JSONObject o, String key) {
        @SuppressWarnings("unchecked")
        Set<String> s = (Set<String>) o.get(key);
        if (s == null) {
            s = new LinkedHashSet<>();
            o.put(key, s);
        }
        return s;
    }

    Set<String> readSet(String uid) {
        return readMessages.computeIfAbsent(uid, k -> new HashSet<>());
    }
}
