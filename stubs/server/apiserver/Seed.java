// Stand-in replacement of the app's REST server: its seed data, for tests and the start command only.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


/** Areas, article categories and articles, help, report types, the survey, gifts and stores; optionally the demo user. */
final class Seed {
    /** Demo user's phone and password (sent md5-hashed by the app). */
    static final String DEMO_PHONE = "13800000000";
    static final String DEMO_PASSWORD = "123456";

    private Seed() {
    }

    static void fill(Store st, boolean demoUser) {
        String[][] areas = {{"1", "中国大陆", "86"}, {"2", "香港", "852"}, {"3", "台灣", "886"}, {"4", "澳門", "853"}};
        for (String[] a : areas) {
            JSONObject o = new JSONObject(true);
            o.put("id", a[0]);
            o.put("name", a[1]);
            o.put("code", a[2]);
            o.put("url", st.base);
            o.put("url_en", st.base + "/h5/shop.html?lang=en&area=" + a[0]);
            o.put("tsz_url", st.base + "/h5/shop.html?area=" + a[0]);
            st.areas.add(o);
        }

        String[][] cates = {{"饮食建议", "1"}, {"运动建议", "2"}, {"产品介绍", "3"}, {"健康知识", "4"}};
        for (String[] c : cates) {
            JSONObject o = new JSONObject(true);
            o.put("itemName", c[0]);
            o.put("itemNameB", st.pic("cate" + c[1]));
            o.put("itemValue", c[1]);
            st.cates.add(o);
        }
        String[][] articles = {
                {"1", "早餐怎么吃才能减脂", "<p>早餐选择全谷物、鸡蛋和牛奶，搭配一份水果，既饱腹又控制热量。</p>"},
                {"1", "晚餐七分饱的好处", "<p>晚餐吃七分饱，减少油炸和甜食，有助于控制体脂。</p>"},
                {"2", "快走：最容易坚持的有氧运动", "<p>每天快走30分钟，心率保持在最大心率的60%-70%。</p>"},
                {"2", "在家就能做的力量训练", "<p>深蹲、俯卧撑和平板支撑，每周3次，增加肌肉量、提高基础代谢。</p>"},
                {"3", "代餐奶昔的正确用法", "<p>代餐用于替代一餐，其余两餐仍需营养均衡。</p>"},
                {"4", "认识体脂率", "<p>体脂率比体重更能反映身体成分，减脂要看体脂率的变化。</p>"}};
        long now = System.currentTimeMillis();
        for (int i = 0; i < articles.length; i++) {
            JSONObject o = new JSONObject(true);
            String id = st.newId();
            o.put("id", id);
            o.put("newType", articles[i][0]);
            o.put("newTitle", articles[i][1]);
            o.put("content", "<html><body><h3>" + articles[i][1] + "</h3>" + articles[i][2] + "</body></html>");
            o.put("imgurl", st.pic("news" + id));
            o.put("createDate", now - (30L + i) * Store.DAY);
            o.put("pvNum", 0);
            st.articles.put(id, o);
        }

        String[][] helps = {
                {"账号", "如何找回密码", "在登录页点击“忘记密码”，用手机验证码重设密码。"},
                {"账号", "如何修改手机号", "在设置中选择修改手机号，验证新手机号后即可修改。"},
                {"设备", "如何连接体脂秤", "打开手机蓝牙，在首页选择设备并按提示站上体脂秤。"},
                {"设备", "手环数据不同步怎么办", "确认手环电量充足并靠近手机，在我的运动页下拉同步。"},
                {"积分", "积分如何获得", "记录身体数据、饮食、运动和发布日志都可以获得积分。"}};
        for (String[] h : helps) {
            JSONObject cate = null;
            for (JSONObject c : st.helpCates) {
                if (c.getString("name").equals(h[0])) cate = c;
            }
            if (cate == null) {
                cate = new JSONObject(true);
                cate.put("name", h[0]);
                cate.put("helps", new JSONArray());
                st.helpCates.add(cate);
            }
            JSONObject o = new JSONObject(true);
            o.put("id", st.newId());
            o.put("newTitle", h[1]);
            o.put("content", h[2]);
            o.put("newType", h[0]);
            cate.getJSONArray("helps").add(o);
        }

        String[] reports = {"色情低俗", "广告骚扰", "政治敏感", "谣言欺诈", "其他"};
        for (int i = 0; i < reports.length; i++) {
            JSONObject o = new JSONObject(true);
            o.put("id", String.valueOf(i + 1));
            o.put("remarks", reports[i]);
            o.put("type", i + 1);
            st.reportTypes.add(o);
        }

        String[][] questions = {
                {"您平时吃早餐吗？", "每天都吃", "经常吃", "偶尔吃", "从不吃"},
                {"您每周运动几次？", "4次以上", "2-3次", "1次", "几乎不运动"},
                {"您吃夜宵的频率？", "从不", "每月几次", "每周几次", "几乎每天"},
                {"您每天的睡眠时间？", "7-8小时", "6-7小时", "5-6小时", "不足5小时"}};
        JSONObject survey = new JSONObject(true);
        survey.put("investigationId", st.newId());
        survey.put("investigationName", "健康生活习惯调查");
        JSONArray qs = new JSONArray();
        for (String[] q : questions) {
            JSONObject question = new JSONObject(true);
            question.put("questionId", st.newId());
            question.put("questionName", q[0]);
            JSONArray chs = new JSONArray();
            for (int i = 1; i < q.length; i++) {
                JSONObject ch = new JSONObject(true);
                ch.put("chsId", st.newId());
                ch.put("optionType", "1");
                ch.put("imgUrl", "");
                ch.put("chsValue", q[i]);
                ch.put("chsSign", String.valueOf((char) ('A' + i - 1)));
                ch.put("isSelect", false);
                chs.add(ch);
            }
            question.put("chs", chs);
            qs.add(question);
        }
        survey.put("questions", qs);
        st.survey = survey;

        String[][] gifts = {{"运动水杯", "500ml 运动水杯", "50", "3"}, {"瑜伽垫", "加厚防滑瑜伽垫", "120", "2"},
                {"体脂秤", "蓝牙智能体脂秤", "300", "1"}, {"计步手环", "可记录步数和睡眠的手环", "400", "1"}};
        for (int i = 0; i < gifts.length; i++) {
            JSONObject o = new JSONObject(true);
            String id = st.newId();
            o.put("id", id);
            o.put("name", gifts[i][0]);
            o.put("description", gifts[i][1]);
            o.put("exchangePoint", gifts[i][2]);
            o.put("maxApply", Integer.parseInt(gifts[i][3]));
            o.put("num", "G" + (1001 + i));
            o.put("mediumImgurl", st.pic("gift" + id));
            o.put("startDate", now - 30 * Store.DAY);
            o.put("endDate", now + 365 * Store.DAY);
            st.gifts.add(o);
        }

        String[][] storeAreas = {{"1", "上海"}, {"1", "北京"}, {"2", "九龍"}, {"3", "台北"}, {"4", "澳門半島"}};
        for (String[] a : storeAreas) {
            JSONObject area = new JSONObject(true);
            String aid = st.newId();
            area.put("id", aid);
            area.put("name", a[1]);
            area.put("areaId", a[0]);
            st.storeAreas.add(area);
            for (int i = 1; i <= 2; i++) {
                JSONObject store = new JSONObject(true);
                store.put("id", st.newId());
                store.put("name", a[1] + "体验店" + i);
                store.put("tel", "400-800-" + aid + i);
                store.put("detail", "营业时间 10:00-20:00");
                store.put("address", a[1] + "中心路" + (i * 18) + "号");
                store.put("areaId", aid);
                st.stores.add(store);
            }
        }

        if (demoUser) {
            JSONObject u = AccountApi.newUser(st, DEMO_PHONE, md5(DEMO_PASSWORD), "演示用户", "1", "86");
            u.put("sex", "1");
            u.put("birthday", String.valueOf(now - 35L * 365 * Store.DAY));
            u.put("tall", "175");
            u.put("initialWeigth", "80");
            u.put("targetWeight", "70");
            u.put("intialFatRatio", "28");
            u.put("targetFatRatio", "20");
            u.put("useProdDate", now - 20 * Store.DAY);
            u.put("totalPoint", 500);
            for (int d = 9; d >= 0; d -= 3) {
                JSONObject rec = new JSONObject(true);
                rec.put("id", st.newId());
                rec.put("userId", u.getString("id"));
                rec.put("weighingDate", now - d * Store.DAY);
                rec.put("currentWeight", 78.0 - (9 - d) * 0.3);
                rec.put("fatRatio", 27.0 - (9 - d) * 0.2);
                rec.put("lactone", 90.0);
                rec.put("skeletalRatio", 3.2);
                rec.put("muscleRatio", 55.0);
                rec.put("metabolism", 1650.0);
                rec.put("bmi", 25.3);
                rec.put("moisture", 52.0);
                rec.put("bodyAge", 36.0);
                rec.put("isAuto", 1);
                st.records.add(rec);
            }
        }
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
