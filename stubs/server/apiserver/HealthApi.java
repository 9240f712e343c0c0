// Stand-in replacement of the app's REST server: health-data paths, for tests and the start command only.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Home page, body records and charts, food, sport and steps, rankings. */
final class HealthApi {
    private HealthApi() {
    }

    /** Cook types of the food form: key -> name. */
    static final Map<String, String> COOK = new LinkedHashMap<>();

    static {
        COOK.put("1", "蒸");
        COOK.put("2", "煮");
        COOK.put("3", "炒");
        COOK.put("4", "煎");
        COOK.put("5", "炸");
        COOK.put("6", "凉拌");
    }

    static void register(ApiServer s) {
        final Store st = s.store;

        s.route("/private/index", r -> st.home(r.user));

        // {indicatoCode} -> an HTML page explaining the indicator
        s.route("/private/indicatorH5", r -> {
            int code = r.num("indicatoCode", 1);
            String[][] text = {
                    {"体重", "体重是身体各部分重量的总和，建议每天在同一时间测量。"},
                    {"体脂率", "体脂率是脂肪重量占体重的百分比，男性约10%-20%、女性约20%-30%为标准。"},
                    {"内脏脂肪", "内脏脂肪等级1-9为标准，10-14偏高，15以上过高。"},
                    {"骨骼量", "骨骼量是骨骼中无机盐等成分的重量。"},
                    {"肌肉量", "肌肉量是全身肌肉的重量，肌肉越多基础代谢越高。"},
                    {"基础代谢", "基础代谢是维持生命所需的最低热量。"},
                    {"BMI", "BMI=体重(kg)/身高(m)²，18.5-24为标准。"},
                    {"水分率", "水分率是身体水分占体重的百分比。"},
                    {"身体年龄", "身体年龄根据基础代谢等数据推算。"}};
            String[] t = text[Math.max(1, Math.min(9, code)) - 1];
            return "<html><body><h3>" + t[0] + "</h3><p>" + t[1] + "</p></body></html>";
        });

        // BodyIndicators fields as strings, weighingDate, isAuto; one record per day (a new one replaces it)
        s.route("/private/records/save", r -> {
            long date = r.lng("weighingDate", System.currentTimeMillis());
            if (r.str("currentWeight").isEmpty() || r.str("fatRatio").isEmpty()) throw Store.fail("请输入体重和体脂率");
            JSONObject rec = st.recordOfDay(r.uid(), Store.dayStart(date));
            if (rec == null) {
                rec = new JSONObject(true);
                rec.put("id", st.newId());
                rec.put("userId", r.uid());
                st.records.add(rec);
                st.addPoint(r.user, 10);
            }
            rec.put("weighingDate", date);
            for (int i = 1; i < Store.INDICATORS.length; i++) {
                rec.put(Store.INDICATORS[i], r.dbl(Store.INDICATORS[i]));
            }
            rec.put("isAuto", r.num("isAuto", 1));
            return rec.getString("id");
        });

        s.route("/private/records/week", r -> chart(st, r.uid(), r.num("indicator", 1), days(7), false));
        s.route("/private/records/month", r -> chart(st, r.uid(), r.num("indicator", 1), days(30), false));
        s.route("/private/records/quarter", r -> chart(st, r.uid(), r.num("indicator", 1), weeks(13), false));
        s.route("/private/records/userdefined", r -> chart(st, r.uid(), r.num("indicator", 1),
                custom(r.lng("startTime", 0), r.lng("endTime", System.currentTimeMillis())), false));

        // ?seachTime (one day) or ?pageNo&pageSize -> HistoryData, newest first
        s.route("/private/records/newestindicatorrecords", r -> {
            List<JSONObject> all = st.recordsOf(r.uid());
            List<JSONObject> list = new ArrayList<>();
            if (!r.str("seachTime").isEmpty()) {
                JSONObject rec = st.recordOfDay(r.uid(), Store.dayStart(r.lng("seachTime", 0)));
                if (rec != null) list.add(rec);
            } else {
                for (int i = all.size() - 1; i >= 0; i--) list.add(all.get(i));
                list = Store.page(list, r.num("pageNo", 0), r.num("pageSize", 10));
            }
            JSONObject o = new JSONObject(true);
            o.put("countModuleIndicatorsDay", r.str("seachTime").isEmpty() ? all.size() : list.size());
            JSONArray a = new JSONArray();
            for (JSONObject rec : list) a.add(st.indicators(rec));
            o.put("lstModuleIndicatorsDay", a);
            return o;
        });

        // ?month=yyyyMM -> ["3", "15", ...] days with a record
        s.route("/private/records/monthdata", r -> {
            JSONArray a = new JSONArray();
            String month = r.str("month");
            for (JSONObject rec : st.recordsOf(r.uid())) {
                long d = rec.getLongValue("weighingDate");
                String day = String.valueOf(Integer.parseInt(Store.fmt(d, "dd")));
                if (Store.fmt(d, "yyyyMM").equals(month) && !a.contains(day)) a.add(day);
            }
            return a;
        });

        s.route("/private/user/advice", r -> {
            List<JSONObject> all = st.recordsOf(r.uid());
            JSONObject o = new JSONObject(true);
            if (all.isEmpty()) {
                o.put("advice", "您还没有记录身体数据，测量或手动录入后即可获得专业建议。");
                o.put("good", 0);
            } else if (all.size() == 1) {
                o.put("advice", "已记录第一次身体数据，坚持每天测量，才能看到体脂率的变化趋势。");
                o.put("good", 0);
            } else {
                double last = all.get(all.size() - 1).getDoubleValue("fatRatio");
                double before = all.get(all.size() - 2).getDoubleValue("fatRatio");
                boolean good = last <= before;
                o.put("advice", good ? "体脂率比上次下降了，继续保持均衡饮食和规律运动。"
                        : "体脂率比上次有所上升，建议减少高油高糖食物，并增加有氧运动。");
                o.put("good", good ? 1 : 2);
            }
            return o;
        });

        s.route("/private/getFoodCookType", r -> new JSONObject(new LinkedHashMap<String, Object>(COOK)));

        // {createDate, timeType} -> FoodRecord of that day and meal (an empty one if none)
        s.route("/private/uploadFood", r -> {
            long date = r.lng("createDate", System.currentTimeMillis());
            int meal = r.num("timeType", 1);
            JSONObject f = st.food(r.uid(), Store.dayStart(date), meal);
            return foodRecord(f, date, meal);
        });

        // FoodRecord fields -> FoodRecordTip
        s.route("/private/updateFood", r -> {
            long date = r.lng("createDate", System.currentTimeMillis());
            int meal = r.num("timeType", 1);
            long day = Store.dayStart(date);
            JSONObject f = st.food(r.uid(), day, meal);
            if (f == null) {
                f = new JSONObject(true);
                f.put("userId", r.uid());
                f.put("day", day);
                f.put("timeType", meal);
                st.foods.add(f);
                st.addPoint(r.user, 5);
            }
            f.put("createDate", date);
            for (String k : new String[]{"corn", "fruit", "nonMeat", "meat"}) {
                f.put(k, r.num(k, 0));
                f.put(k + "Cook", r.str(k + "Cook"));
            }
            f.put("isSigned", r.num("isSigned", 0));
            String img = r.str("imgUrl");
            f.put("imgUrl", img.isEmpty() || img.startsWith("http") ? img : st.base + "/blob/images/" + img);
            return foodTip(f);
        });

        s.route("/private/getFoodRecord", r -> foodHistory(st, r.uid(), r));
        s.route("/private/getFriendFoodRecord", r -> {
            st.friendFor(r.uid(), r.need("moduleUserId"), 3);
            return foodHistory(st, r.str("moduleUserId"), r);
        });

        // SportMaker {day, list:[Sport]}: replaces that day's sports
        s.route("/private/sport/upload", r -> {
            long day = Store.dayStart(r.lng("day", System.currentTimeMillis()));
            st.sports.removeIf(x -> r.uid().equals(x.getString("userId")) && x.getLongValue("day") == day);
            JSONArray list = r.p.getJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject in = list.getJSONObject(i);
                    int type = in.getIntValue("sportsType");
                    double minutes = parse(in.getString("timeContinued"));
                    if (type == 100 || minutes <= 0) continue;
                    JSONObject x = new JSONObject(true);
                    x.put("id", st.newId());
                    x.put("userId", r.uid());
                    x.put("day", day);
                    x.put("sportsType", type);
                    x.put("timeContinued", in.getString("timeContinued"));
                    x.put("calorie", in.getString("calorie"));
                    st.sports.add(x);
                }
            }
            st.addPoint(r.user, 5);
            return "";
        });

        // SportMaker {day} -> [Sport] of that day (type 100 = the day's steps)
        s.route("/private/sport/list", r -> sportList(st, r.uid(), Store.dayStart(r.lng("day", System.currentTimeMillis()))));

        s.route("/private/sport/index", r -> {
            long today = Store.dayStart(System.currentTimeMillis());
            JSONObject step = new JSONObject(true);
            JSONObject steps = st.stepsOf(r.uid(), today);
            double kcal = steps == null ? 0 : steps.getIntValue("stepNum") * 0.04;
            for (JSONObject x : st.sportsOf(r.uid(), today)) kcal += parse(x.getString("calorie"));
            step.put("stepNum", steps == null ? 0 : steps.getIntValue("stepNum"));
            step.put("lightTime", steps == null ? 0 : steps.getIntValue("lightTime"));
            step.put("deepTime", steps == null ? 0 : steps.getIntValue("deepTime"));
            step.put("sleepTotalTime", steps == null ? 0 : steps.getIntValue("lightTime") + steps.getIntValue("deepTime"));
            step.put("calorie", Math.round(kcal));
            JSONObject o = new JSONObject(true);
            o.put("step", step);
            o.put("list", sportList(st, r.uid(), today));
            return o;
        });

        // {stepNum, lightTime, deepTime, synchroDate}
        s.route("/private/uploadStep", r -> {
            saveSteps(st, r.uid(), r.p);
            return "";
        });

        // {list:[WristbandData]}
        s.route("/private/uploadSteps", r -> {
            JSONArray list = r.p.getJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) saveSteps(st, r.uid(), list.getJSONObject(i));
            }
            return "";
        });

        s.route("/private/handstep/week", r -> chart(st, r.uid(), r.num("flag", 1), days(7), true));
        s.route("/private/handstep/month", r -> chart(st, r.uid(), r.num("flag", 1), days(30), true));
        s.route("/private/handstep/quarter", r -> chart(st, r.uid(), r.num("flag", 1), weeks(13), true));
        s.route("/private/handstep/userdefined", r -> chart(st, r.uid(), r.num("flag", 1),
                custom(r.lng("startTime", 0), r.lng("endTime", System.currentTimeMillis())), true));
        s.route("/private/handstep/friend/week", r -> chart(st, friend(st, r, 2), r.num("flag", 1), days(7), true));
        s.route("/private/handstep/friend/month", r -> chart(st, friend(st, r, 2), r.num("flag", 1), days(30), true));
        s.route("/private/handstep/friend/quarter", r -> chart(st, friend(st, r, 2), r.num("flag", 1), weeks(13), true));
        s.route("/private/handstep/friend/userdefined", r -> chart(st, friend(st, r, 2), r.num("flag", 1),
                custom(r.lng("startTime", 0), r.lng("endTime", System.currentTimeMillis())), true));

        // the friend's home data, if the friend shows the fat record
        s.route("/private/getFriendIndicatorRecords", r -> {
            JSONObject f = st.friendFor(r.uid(), r.need("moduleUserId"), 1);
            JSONObject o = new JSONObject(true);
            o.put("moduleUser", st.userInfo(f));
            o.put("indexResponse", st.home(f));
            return o;
        });

        s.route("/private/user/toppoint", r -> ranking(st, r, 10));
        s.route("/private/user/topfatreduce", r -> ranking(st, r, 11));
        s.route("/private/user/topstepnum", r -> ranking(st, r, 12));
    }

    private static String friend(Store st, ApiServer.Req r, int privacyType) {
        String id = r.need("friendId");
        st.friendFor(r.uid(), id, privacyType);
        return id;
    }

    static double parse(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ charts

    /** Periods [start, end) with their labels. */
    private static List<long[]> days(int n) {
        List<long[]> out = new ArrayList<>();
        long today = Store.dayStart(System.currentTimeMillis());
        for (int i = n - 1; i >= 0; i--) {
            long d = dayAdd(today, -i);
            out.add(new long[]{d, dayAdd(d, 1)});
        }
        return out;
    }

    private static List<long[]> weeks(int n) {
        List<long[]> out = new ArrayList<>();
        long end = dayAdd(Store.dayStart(System.currentTimeMillis()), 1);
        for (int i = n - 1; i >= 0; i--) {
            long e = dayAdd(end, -7 * i);
            out.add(new long[]{dayAdd(e, -7), e});
        }
        return out;
    }

    private static List<long[]> custom(long start, long end) {
        long from = Store.dayStart(start);
        long to = dayAdd(Store.dayStart(end), 1);
        List<long[]> out = new ArrayList<>();
        long days = (to - from) / Store.DAY;
        int step = days > 62 ? 7 : 1;
        for (long d = from; d < to; d = dayAdd(d, step)) {
            out.add(new long[]{d, Math.min(to, dayAdd(d, step))});
        }
        return out;
    }

    private static long dayAdd(long day, int n) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        c.add(Calendar.DATE, n);
        return c.getTimeInMillis();
    }

    /**
     * ChartEntry list: body indicators (1 weight ... 9 body age; the last record in each period)
     * or, with sport, 1 steps, 2 distance km, 3 kcal, 4 sleep (itemValue light, itemValueB deep minutes).
     */
    private static JSONArray chart(Store st, String uid, int index, List<long[]> periods, boolean sport) {
        JSONArray a = new JSONArray();
        List<JSONObject> recs = sport ? null : st.recordsOf(uid);
        for (long[] p : periods) {
            JSONObject e = new JSONObject(true);
            e.put("itemName", Store.fmt(p[0], "MM/dd"));
            if (!sport) {
                JSONObject found = null;
                for (JSONObject rec : recs) {
                    long d = rec.getLongValue("weighingDate");
                    if (d >= p[0] && d < p[1]) found = rec;
                }
                String key = Store.INDICATORS[Math.max(1, Math.min(9, index))];
                e.put("itemValue", found == null ? "" : trim(found.getDoubleValue(key)));
            } else {
                long stepSum = 0, light = 0, deep = 0;
                double kcal = 0;
                for (long d = p[0]; d < p[1]; d = dayAdd(d, 1)) {
                    JSONObject x = st.stepsOf(uid, d);
                    if (x != null) {
                        stepSum += x.getIntValue("stepNum");
                        light += x.getIntValue("lightTime");
                        deep += x.getIntValue("deepTime");
                    }
                    for (JSONObject sp : st.sportsOf(uid, d)) kcal += parse(sp.getString("calorie"));
                }
                kcal += stepSum * 0.04;
                switch (index) {
                    case 2:
                        e.put("itemValue", String.format("%.3f", stepSum * 0.0007));
                        break;
                    case 3:
                        e.put("itemValue", String.valueOf(Math.round(kcal)));
                        break;
                    case 4:
                        e.put("itemValue", String.valueOf(light));
                        e.put("itemValueB", String.valueOf(deep));
                        break;
                    default:
                        e.put("itemValue", String.valueOf(stepSum));
                        break;
                }
            }
            a.add(e);
        }
        return a;
    }

    static String trim(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ------------------------------------------------------------------ food

    private static JSONObject foodRecord(JSONObject f, long date, int meal) {
        JSONObject o = new JSONObject(true);
        o.put("createDate", f == null ? date : f.getLongValue("createDate"));
        o.put("recordTime", f == null ? date : f.getLongValue("createDate"));
        o.put("timeType", String.valueOf(meal));
        o.put("isSigned", f == null ? "0" : String.valueOf(f.getIntValue("isSigned")));
        o.put("imgUrl", f == null ? "" : f.getString("imgUrl"));
        for (String k : new String[]{"corn", "fruit", "nonMeat", "meat"}) {
            o.put(k, f == null ? 0 : f.getIntValue(k));
            o.put(k + "Cook", f == null ? "1" : f.getString(k + "Cook"));
        }
        return o;
    }

    private static JSONObject foodTip(JSONObject f) {
        int corn = f.getIntValue("corn"), fruit = f.getIntValue("fruit"), nonMeat = f.getIntValue("nonMeat"),
                meat = f.getIntValue("meat");
        int total = Math.max(1, corn + fruit + nonMeat + meat);
        JSONObject o = new JSONObject(true);
        o.put("success", "true");
        o.put("remind", meat * 2 > total ? "肉类偏多，下一餐多吃些蔬果。" : "这一餐搭配不错，继续保持。");
        o.put("green", part("蔬果蛋奶", (fruit + nonMeat) * 100 / total));
        o.put("yellow", part("主食", corn * 100 / total));
        o.put("red", part("肉类", meat * 100 / total));
        return o;
    }

    private static JSONObject part(String title, int rate) {
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        o.put("rate", rate + "%");
        o.put("isShow", rate > 0 ? "true" : "false");
        return o;
    }

    private static String portion(int half) {
        return half >= 7 ? "3+" : half == 0 ? "0" : String.valueOf(half / 2f);
    }

    /** [FoodRecordHistory {date, food:{corn1..3, cornCook1..3, ..., isSigned1..3, imgUrl1..3, recordTime1..3}}], newest day first. */
    private static JSONArray foodHistory(Store st, String uid, ApiServer.Req r) {
        Map<Long, JSONObject[]> byDay = new LinkedHashMap<>();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject f : st.foods) {
            if (uid.equals(f.getString("userId"))) mine.add(f);
        }
        mine.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("day")).reversed());
        for (JSONObject f : mine) {
            byDay.computeIfAbsent(f.getLongValue("day"), k -> new JSONObject[4])[f.getIntValue("timeType") & 3] = f;
        }
        List<Long> days = new ArrayList<>(byDay.keySet());
        JSONArray a = new JSONArray();
        for (Long day : Store.page(days, r.num("pageNo", 0), r.num("pageSize", 10))) {
            JSONObject food = new JSONObject(true);
            JSONObject[] meals = byDay.get(day);
            for (int m = 1; m <= 3; m++) {
                JSONObject f = meals[m];
                for (String k : new String[]{"corn", "fruit", "nonMeat", "meat"}) {
                    food.put(k + m, f == null ? "" : portion(f.getIntValue(k)));
                    String cook = f == null ? null : COOK.get(f.getString(k + "Cook"));
                    food.put(k + "Cook" + m, cook == null ? "" : cook);
                }
                food.put("isSigned" + m, f == null ? 0 : f.getIntValue("isSigned"));
                food.put("imgUrl" + m, f == null ? "" : f.getString("imgUrl"));
                food.put("recordTime" + m, f == null ? "" : Store.fmt(f.getLongValue("createDate"), "HH:mm"));
            }
            JSONObject h = new JSONObject(true);
            h.put("date", Store.fmt(day, "yyyy-MM-dd"));
            h.put("food", food);
            a.add(h);
        }
        return a;
    }

    // ------------------------------------------------------------------ sport

    private static JSONArray sportList(Store st, String uid, long day) {
        JSONArray a = new JSONArray();
        JSONObject steps = st.stepsOf(uid, day);
        if (steps != null) {
            JSONObject o = new JSONObject(true);
            o.put("id", "");
            o.put("sportsType", 100);
            o.put("timeContinued", String.valueOf(steps.getIntValue("stepNum")));
            o.put("calorie", String.valueOf(Math.round(steps.getIntValue("stepNum") * 0.04)));
            a.add(o);
        }
        for (JSONObject x : st.sportsOf(uid, day)) {
            JSONObject o = new JSONObject(true);
            o.put("id", x.getString("id"));
            o.put("sportsType", x.getIntValue("sportsType"));
            o.put("timeContinued", x.getString("timeContinued"));
            o.put("calorie", x.getString("calorie"));
            a.add(o);
        }
        return a;
    }

    private static void saveSteps(Store st, String uid, JSONObject in) {
        long date = in.getLongValue("synchroDate");
        if (date <= 0) date = System.currentTimeMillis();
        JSONObject o = new JSONObject(true);
        o.put("stepNum", in.getIntValue("stepNum"));
        o.put("lightTime", in.getIntValue("lightTime"));
        o.put("deepTime", in.getIntValue("deepTime"));
        o.put("synchroDate", date);
        st.steps.put(uid + "|" + Store.dayStart(date), o);
    }

    // ------------------------------------------------------------------ rankings

    static double fatReduce(Store st, String uid) {
        List<JSONObject> all = st.recordsOf(uid);
        if (all.size() < 2) return 0;
        JSONObject a = all.get(0), b = all.get(all.size() - 1);
        double v = a.getDoubleValue("currentWeight") * a.getDoubleValue("fatRatio") / 100
                - b.getDoubleValue("currentWeight") * b.getDoubleValue("fatRatio") / 100;
        return Math.max(0, Math.round(v * 10) / 10.0);
    }

    private static double score(Store st, JSONObject u, int type) {
        String uid = u.getString("id");
        if (type == 10) return u.getIntValue("totalPoint");
        if (type == 11) return fatReduce(st, uid);
        JSONObject steps = st.stepsOf(uid, Store.dayStart(System.currentTimeMillis()));
        return steps == null ? 0 : steps.getIntValue("stepNum");
    }

    /** RankingMaker over me and my friends (rankInSystem over every user); 10 points, 11 fat, 12 steps. */
    private static JSONObject ranking(Store st, ApiServer.Req r, int type) {
        List<JSONObject> circle = new ArrayList<>();
        circle.add(r.user);
        for (String id : st.friendsOf(r.uid())) circle.add(st.users.get(id));
        Comparator<JSONObject> byScore = Comparator.comparingDouble((JSONObject u) -> score(st, u, type)).reversed();
        circle.sort(byScore);
        List<JSONObject> everyone = new ArrayList<>(st.users.values());
        everyone.sort(byScore);
        JSONArray list = new JSONArray();
        // RankingAdapter counts pages from 1
        for (JSONObject u : Store.page(circle, r.num("pageNo", 1) - 1, r.num("pageSize", 10))) {
            JSONObject o = new JSONObject(true);
            o.put("userName", u.getString("username"));
            o.put("phone", u.getString("phone"));
            o.put("headPic", u.getString("headPic"));
            o.put("fatReduceNum", fatReduce(st, u.getString("id")));
            o.put("stepNum", (int) score(st, u, 12));
            o.put("totalPoint", u.getIntValue("totalPoint"));
            list.add(o);
        }
        JSONObject m = new JSONObject(true);
        m.put("countRanks", circle.size());
        m.put("rankInFriend", circle.indexOf(r.user) + 1);
        m.put("rankInSystem", everyone.indexOf(r.user) + 1);
        m.put("lstUserVO", list);
        m.put("fatReduceNum", fatReduce(st, r.uid()));
        m.put("totalPoint", st.availablePoint(r.user));
        m.put("stepNum", (int) score(st, r.user, 12));
        m.put("headPic", r.user.getString("headPic"));
        m.put("userName", r.user.getString("username"));
        m.put("sex", (int) parse(r.user.getString("sex")));
        return m;
    }
}
