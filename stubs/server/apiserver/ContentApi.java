// Stand-in replacement of the app's REST server: articles, surveys, messages, gifts and plain pages, for tests and the start command only.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Advice articles, the survey and its results, the message centre, points gifts, /h5 pages, /wj pictures, /blob uploads. */
final class ContentApi {
    private ContentApi() {
    }

    static void register(ApiServer s) {
        final Store st = s.store;

        s.route("/private/getnewtype", r -> {
            JSONArray a = new JSONArray();
            a.addAll(st.cates);
            return a;
        });
        s.route("/private/getonenewtype/1", r -> st.cates.get(0));
        s.route("/private/getonenewtype/2", r -> st.cates.get(1));

        // ?pageNo&pageSize&newType -> AdviceListMaker
        s.route("/private/getnewlist", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : st.articles.values()) {
                if (r.str("newType").isEmpty() || r.str("newType").equals(a.getString("newType"))) list.add(a);
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("createDate"), a.getLongValue("createDate")));
            JSONArray out = new JSONArray();
            for (JSONObject a : Store.page(list, r.num("pageNo", 0), r.num("pageSize", 10))) {
                JSONObject o = advisory(a, r.uid());
                o.remove("content");
                out.add(o);
            }
            JSONObject m = new JSONObject(true);
            m.put("lstNewsVo", out);
            m.put("countNews", list.size());
            return m;
        });

        // ?id&userId -> Advisory with its HTML content
        s.route("/public/getnewdetailbyid", r -> {
            String uid = r.uid() != null ? r.uid() : r.str("userId");
            return advisory(article(st, r.need("id")), uid);
        });

        // ?id -> the new praise count
        s.route("/private/praisenewsbyid", r -> {
            Set<String> p = Store.set(article(st, r.need("id")), "praises");
            p.add(r.uid());
            return p.size();
        });
        s.route("/private/cancelpraisenewsbyid", r -> {
            Set<String> p = Store.set(article(st, r.need("id")), "praises");
            p.remove(r.uid());
            return p.size();
        });

        // ?id&userId: counts a view
        s.route("/public/pvuvnewsbyid", r -> {
            JSONObject a = article(st, r.need("id"));
            a.put("pvNum", a.getIntValue("pvNum") + 1);
            if (!r.str("userId").isEmpty() && !"null".equals(r.str("userId"))) Store.set(a, "viewers").add(r.str("userId"));
            return "";
        });

        // -> QuestionTotal {success, msg, investigation {investigationId, questions}}
        s.route("/private/uploadInvestigation", r -> {
            JSONObject o = new JSONObject(true);
            o.put("success", "true");
            o.put("msg", "");
            o.put("investigation", st.survey);
            return o;
        });

        // QuestionSurveyParam {investigationId, questions:[{questionId, chsIds}]} -> QuestionSurveyAdviceTotal
        s.route("/private/updateInvestigation", r -> {
            JSONArray qs = r.p.getJSONArray("questions");
            if (qs == null || qs.isEmpty()) throw Store.fail("请先回答问题");
            JSONObject res = new JSONObject(true);
            res.put("id", st.newId());
            res.put("userId", r.uid());
            res.put("investigationId", r.str("investigationId"));
            Map<String, List<String>> answers = new HashMap<>();
            for (int i = 0; i < qs.size(); i++) {
                JSONObject q = qs.getJSONObject(i);
                List<String> chs = new ArrayList<>();
                JSONArray ids = q.getJSONArray("chsIds");
                if (ids != null) {
                    for (Object id : ids) chs.add(String.valueOf(id));
                }
                answers.put(q.getString("questionId"), chs);
            }
            res.put("answers", answers);
            res.put("createDate", System.currentTimeMillis());
            st.surveyResults.add(res);
            return advice(st, res);
        });

        // [investigationId] -> QuestionSurveyAdviceTotal of that (or my latest) result
        s.route("/private/getSuggestion", r -> advice(st, result(st, r, r.str("investigationId"))));

        s.route("/private/getInvestigationResult", r -> {
            JSONObject latest = null;
            for (JSONObject x : st.surveyResults) {
                if (r.uid().equals(x.getString("userId"))) latest = x;
            }
            return questionResult(st, latest);
        });

        // {id} (the message's typeId = result id) -> QuestionResult
        s.route("/private/getInvestigationResultById", r -> questionResult(st, result(st, r, r.need("id"))));

        s.route("/private/message/index", r -> {
            boolean q = false, n = false;
            Set<String> read = st.readSet(r.uid());
            for (JSONObject m : messages(st, r.uid(), "0")) q |= !read.contains(m.getString("id"));
            for (JSONObject m : messages(st, r.uid(), "1")) n |= !read.contains(m.getString("id"));
            JSONObject o = new JSONObject(true);
            o.put("investigation", String.valueOf(q));
            o.put("noactive", String.valueOf(n));
            return o;
        });

        // {type "0" survey / "1" inactive friends, pageNo, pageSize} -> {list:[MessageList], lastPage}
        s.route("/private/message/list", r -> {
            List<JSONObject> all = messages(st, r.uid(), r.str("type").isEmpty() ? "0" : r.str("type"));
            int pageNo = r.num("pageNo", 0), pageSize = r.num("pageSize", 10);
            Set<String> read = st.readSet(r.uid());
            JSONArray a = new JSONArray();
            for (JSONObject m : Store.page(all, pageNo, pageSize)) {
                JSONObject o = new JSONObject(true);
                o.putAll(m);
                o.put("isRead", read.contains(m.getString("id")) ? "1" : "0");
                a.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("list", a);
            o.put("lastPage", String.valueOf((pageNo + 1) * pageSize >= all.size()));
            return o;
        });

        // {id}
        s.route("/private/message/read", r -> {
            st.readSet(r.uid()).add(r.need("id"));
            return "";
        });

        // {id} -> MessageNoActiveDetail {headPic, username, useProdDate, content}
        s.route("/private/message/noactive", r -> {
            String id = r.need("id");
            for (JSONObject m : messages(st, r.uid(), "1")) {
                if (id.equals(m.getString("id"))) {
                    st.readSet(r.uid()).add(id);
                    JSONObject u = st.users.get(m.getString("typeId"));
                    JSONObject o = new JSONObject(true);
                    o.put("headPic", u.getString("headPic"));
                    o.put("username", u.getString("username"));
                    long start = u.getLongValue("useProdDate") > 0 ? u.getLongValue("useProdDate") : u.getLongValue("firstStartDate");
                    o.put("useProdDate", String.valueOf(start));
                    o.put("content", m.getString("content"));
                    return o;
                }
            }
            throw Store.gone("该消息不存在");
        });

        // {pageNo, pageSize} -> GiftMaker
        s.route("/private/good/list", r -> {
            long now = System.currentTimeMillis();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : st.gifts) {
                if (g.getLongValue("endDate") >= now) list.add(g);
            }
            JSONArray a = new JSONArray();
            for (JSONObject g : Store.page(list, r.num("pageNo", 0), r.num("pageSize", 10))) {
                JSONObject o = new JSONObject(true);
                o.putAll(g);
                o.put("totalPoint", String.valueOf(r.user.getIntValue("totalPoint")));
                o.put("surplusPoint", String.valueOf(st.availablePoint(r.user)));
                a.add(o);
            }
            JSONObject m = new JSONObject(true);
            m.put("count", list.size());
            m.put("list", a);
            return m;
        });

        // {areaId, goodsId} -> [StoreArea] of the user's area
        s.route("/private/good/area", r -> {
            String area = r.str("areaId").isEmpty() ? r.user.getString("areaId") : r.str("areaId");
            JSONArray a = new JSONArray();
            for (JSONObject x : st.storeAreas) {
                if (area.equals(x.getString("areaId"))) {
                    JSONObject o = new JSONObject(true);
                    o.put("id", x.getString("id"));
                    o.put("name", x.getString("name"));
                    a.add(o);
                }
            }
            return a;
        });

        // {areaId (store area), goodsId} -> [Store]
        s.route("/private/good/store", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : st.stores) {
                if (r.str("areaId").equals(x.getString("areaId"))) a.add(x);
            }
            return a;
        });

        // {goodsId, num, storeId}: takes the points
        s.route("/private/good/buy", r -> {
            JSONObject g = find(st.gifts, r.need("goodsId"), "该礼品已下架");
            JSONObject store = find(st.stores, r.need("storeId"), "请选择门店");
            int num = r.num("num", 1);
            if (num < 1) throw Store.fail("兑换数量错误");
            if (num > g.getIntValue("maxApply")) throw Store.fail("超过最大兑换数量");
            int cost = num * g.getIntValue("exchangePoint");
            if (st.availablePoint(r.user) < cost) throw Store.fail("积分不足");
            r.user.put("usedPoint", r.user.getIntValue("usedPoint") + cost);
            JSONObject o = new JSONObject(true);
            o.put("id", st.newId());
            o.put("userId", r.uid());
            o.put("goodsId", g.getString("id"));
            o.put("goodsNum", num);
            o.put("storeId", store.getString("id"));
            o.put("status", 0);
            o.put("createDate", System.currentTimeMillis());
            o.put("surplusPoint", st.availablePoint(r.user));
            st.orders.add(o);
            return o.getString("id");
        });

        // {recordId}: only an exchange not yet picked up; gives the points back
        s.route("/private/good/cancelGoodsOrder", r -> {
            JSONObject o = order(st, r);
            if (o.getIntValue("status") == 1) throw Store.fail("礼品已领取，不能取消");
            JSONObject g = find(st.gifts, o.getString("goodsId"), "该礼品已下架");
            r.user.put("usedPoint", r.user.getIntValue("usedPoint") - o.getIntValue("goodsNum") * g.getIntValue("exchangePoint"));
            st.orders.remove(o);
            return "";
        });

        // {recordId}
        s.route("/private/good/pick", r -> {
            JSONObject o = order(st, r);
            if (o.getIntValue("status") == 1) throw Store.fail("礼品已领取");
            o.put("status", 1);
            o.put("pickDate", System.currentTimeMillis());
            return "";
        });

        // {pageNo, pageSize} -> GiftMaker of my exchanges, newest first
        s.route("/private/good/record/list", r -> {
            List<JSONObject> mine = new ArrayList<>();
            for (int i = st.orders.size() - 1; i >= 0; i--) {
                if (r.uid().equals(st.orders.get(i).getString("userId"))) mine.add(st.orders.get(i));
            }
            JSONArray a = new JSONArray();
            for (JSONObject o : Store.page(mine, r.num("pageNo", 0), r.num("pageSize", 10))) {
                JSONObject g = find(st.gifts, o.getString("goodsId"), "");
                JSONObject store = find(st.stores, o.getString("storeId"), "");
                JSONObject x = new JSONObject(true);
                x.put("id", o.getString("id"));
                x.put("goodname", g.getString("name"));
                x.put("name", g.getString("name"));
                x.put("num", g.getString("num"));
                x.put("mediumImgurl", g.getString("mediumImgurl"));
                x.put("exchangePoint", g.getString("exchangePoint"));
                x.put("goodsNum", String.valueOf(o.getIntValue("goodsNum")));
                x.put("surplusPoint", String.valueOf(o.getIntValue("surplusPoint")));
                x.put("storename", store.getString("name"));
                x.put("address", store.getString("address"));
                x.put("status", o.getIntValue("status"));
                x.put("remarks", o.getIntValue("status") == 1 ? "已领取" : "确认领取");
                x.put("createDate", o.getLongValue("createDate"));
                x.put("pickDate", o.getLongValue("pickDate"));
                a.add(x);
            }
            JSONObject m = new JSONObject(true);
            m.put("count", mine.size());
            m.put("list", a);
            return m;
        });
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject find(List<JSONObject> list, String id, String missing) {
        for (JSONObject x : list) {
            if (x.getString("id").equals(id)) return x;
        }
        throw Store.fail(missing);
    }

    private static JSONObject order(Store st, ApiServer.Req r) {
        String id = r.need("recordId");
        for (JSONObject o : st.orders) {
            if (id.equals(o.getString("id")) && r.uid().equals(o.getString("userId"))) return o;
        }
        throw Store.gone("该兑换记录不存在");
    }

    private static JSONObject article(Store st, String id) {
        JSONObject a = st.articles.get(id);
        if (a == null) throw Store.gone("该资讯已下架");
        return a;
    }

    /** The Advisory JSON of an article. */
    static JSONObject advisory(JSONObject a, String viewer) {
        Set<String> praises = Store.set(a, "praises");
        JSONObject o = new JSONObject(true);
        o.put("id", a.getString("id"));
        o.put("imgurl", a.getString("imgurl"));
        o.put("content", a.getString("content"));
        o.put("newTitle", a.getString("newTitle"));
        o.put("createDate", a.getLongValue("createDate"));
        o.put("praiseFlag", viewer != null && praises.contains(viewer) ? 1 : 0);
        o.put("praiseNum", praises.size());
        return o;
    }

    /** An article as a friends-circle entry (DailyRecord flag 2). */
    static JSONObject articleAsRecord(Store st, JSONObject a, String viewer) {
        JSONObject cate = st.cates.get(0);
        for (JSONObject c : st.cates) {
            if (c.getString("itemValue").equals(a.getString("newType"))) cate = c;
        }
        Set<String> praises = Store.set(a, "praises");
        JSONObject o = new JSONObject(true);
        o.put("id", a.getString("id"));
        o.put("userId", "");
        o.put("username", cate.getString("itemName"));
        o.put("headPic", cate.getString("itemNameB"));
        o.put("content", a.getString("newTitle"));
        o.put("createDate", a.getLongValue("createDate"));
        o.put("flag", 2);
        o.put("newspic", a.getString("imgurl"));
        o.put("zxname", cate.getString("itemName"));
        o.put("zxurl", cate.getString("itemNameB"));
        o.put("isPraise2", praises.contains(viewer) ? 1 : 0);
        o.put("praiseNum", praises.size());
        o.put("commentNum", 0);
        return o;
    }

    private static JSONObject result(Store st, ApiServer.Req r, String id) {
        JSONObject latest = null;
        for (JSONObject x : st.surveyResults) {
            if (r.uid().equals(x.getString("userId")) && (id.isEmpty() || id.equals(x.getString("id"))
                    || id.equals(x.getString("investigationId")))) {
                latest = x;
            }
        }
        if (latest == null) throw Store.fail("您还没有完成问卷调查");
        return latest;
    }

    /** Sum of the chosen options' scores (chsSign A=0 ... D=3). */
    private static int score(Store st, JSONObject res) {
        @SuppressWarnings("unchecked")
        Map<String, List<String>> answers = (Map<String, List<String>>) res.get("answers");
        int score = 0;
        for (Object q : st.survey.getJSONArray("questions")) {
            for (Object c : ((JSONObject) q).getJSONArray("chs")) {
                JSONObject ch = (JSONObject) c;
                List<String> chosen = answers.get(((JSONObject) q).getString("questionId"));
                if (chosen != null && chosen.contains(ch.getString("chsId"))) score += ch.getString("chsSign").charAt(0) - 'A';
            }
        }
        return score;
    }

    /** QuestionSurveyAdviceTotal for a survey result. */
    private static JSONObject advice(Store st, JSONObject res) {
        int score = score(st, res);
        JSONObject answer = new JSONObject(true);
        if (score <= 3) {
            answer.put("suggestContent", "您的生活习惯很健康，保持三餐规律、营养均衡即可。");
            answer.put("aerobicExercise", "每周3次快走或慢跑，每次30分钟。");
            answer.put("anaerobicExercise", "");
        } else if (score <= 7) {
            answer.put("suggestContent", "您的饮食和作息有改善空间：减少夜宵和含糖饮料，保证睡眠。");
            answer.put("aerobicExercise", "每周4次快走、游泳或骑车，每次40分钟。");
            answer.put("anaerobicExercise", "每周2次深蹲、平板支撑等力量训练。");
        } else {
            answer.put("suggestContent", "您的体脂风险较高：建议控制主食和油脂摄入，记录每一餐，并坚持运动。");
            answer.put("aerobicExercise", "每天30-60分钟中等强度有氧运动。");
            answer.put("anaerobicExercise", "每周3次力量训练，增加肌肉量。");
        }
        JSONObject o = new JSONObject(true);
        o.put("success", "true");
        o.put("answer", answer);
        o.put("suggestS", score <= 3 ? "状态良好" : score <= 7 ? "需要注意" : "需要改善");
        o.put("dietNew", intent(st, "1"));
        o.put("motionNew", intent(st, "2"));
        o.put("productNew", intent(st, "3"));
        return o;
    }

    /** The newest article of a type as a QuestionSurveyAdviceIntent. */
    private static JSONObject intent(Store st, String type) {
        JSONObject found = null;
        for (JSONObject a : st.articles.values()) {
            if (type.equals(a.getString("newType")) && (found == null || a.getLongValue("createDate") > found.getLongValue("createDate"))) {
                found = a;
            }
        }
        if (found == null) return null;
        JSONObject o = new JSONObject(true);
        o.put("id", found.getString("id"));
        o.put("newTitle", found.getString("newTitle"));
        o.put("newType", type);
        o.put("imgurl", found.getString("imgurl"));
        o.put("createDate", Store.fmt(found.getLongValue("createDate"), "yyyy-MM-dd HH:mm"));
        o.put("praiseNum", String.valueOf(Store.set(found, "praises").size()));
        o.put("pvNum", String.valueOf(found.getIntValue("pvNum")));
        return o;
    }

    /** QuestionResult {ques:[{questionName, chsans, questionAnsId}]}; an empty one when there is no result. */
    private static JSONObject questionResult(Store st, JSONObject res) {
        JSONObject o = new JSONObject(true);
        JSONArray ques = new JSONArray();
        if (res != null) {
            @SuppressWarnings("unchecked")
            Map<String, List<String>> answers = (Map<String, List<String>>) res.get("answers");
            for (Object q : st.survey.getJSONArray("questions")) {
                JSONObject question = (JSONObject) q;
                JSONArray chsans = new JSONArray();
                List<String> chosen = answers.get(question.getString("questionId"));
                for (Object c : question.getJSONArray("chs")) {
                    JSONObject ch = (JSONObject) c;
                    if (chosen != null && chosen.contains(ch.getString("chsId"))) {
                        JSONObject x = new JSONObject(true);
                        for (String k : new String[]{"chsId", "chsSign", "optionType", "imgUrl", "chsValue"}) x.put(k, ch.get(k));
                        chsans.add(x);
                    }
                }
                JSONObject t = new JSONObject(true);
                t.put("questionName", question.getString("questionName"));
                t.put("chsans", chsans);
                t.put("questionAnsId", res.getString("id") + "-" + question.getString("questionId"));
                ques.add(t);
            }
        }
        o.put("ques", ques);
        return o;
    }

    /**
     * Message-centre messages, newest first: type "0" one per survey result of mine, type "1" one
     * per friend with no body record in the last 7 days.
     */
    private static List<JSONObject> messages(Store st, String uid, String type) {
        List<JSONObject> out = new ArrayList<>();
        if ("0".equals(type)) {
            for (int i = st.surveyResults.size() - 1; i >= 0; i--) {
                JSONObject res = st.surveyResults.get(i);
                if (!uid.equals(res.getString("userId"))) continue;
                JSONObject m = new JSONObject(true);
                m.put("id", "q" + res.getString("id"));
                m.put("typeId", res.getString("id"));
                m.put("title", "问卷调查结果");
                m.put("content", "您的问卷调查结果已生成，点击查看详情和建议。");
                m.put("createDate", res.getLongValue("createDate"));
                m.put("username", "");
                out.add(m);
            }
        } else {
            long since = System.currentTimeMillis() - 7 * Store.DAY;
            for (String fid : st.friendsOf(uid)) {
                JSONObject f = st.users.get(fid);
                JSONObject last = st.latestRecord(fid);
                long lastDate = last == null ? f.getLongValue("firstStartDate") : last.getLongValue("weighingDate");
                if (lastDate >= since) continue;
                JSONObject m = new JSONObject(true);
                m.put("id", "na" + fid + "-" + Store.dayStart(lastDate));
                m.put("typeId", fid);
                m.put("title", "好友未激活提醒");
                m.put("content", "已经7天以上没有记录身体数据了，去提醒一下吧。");
                m.put("createDate", lastDate + 7 * Store.DAY);
                m.put("username", f.getString("username"));
                out.add(m);
            }
            out.sort((a, b) -> Long.compare(b.getLongValue("createDate"), a.getLongValue("createDate")));
        }
        return out;
    }

    // ------------------------------------------------------------------ pages, pictures, uploads

    static void servePage(ApiServer s, HttpExchange ex, String path, String method, byte[] body) throws IOException {
        if (path.startsWith("/blob")) {
            if ("PUT".equals(method) || "POST".equals(method)) {
                if (path.equals("/blob") || path.equals("/blob/") || path.equals("/blob/images")) {
                    path = "/blob/images/" + System.nanoTime() + ".jpg";
                }
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] data = type != null && type.startsWith("multipart/") ? firstPart(body, type) : body;
                synchronized (s.store) {
                    s.store.blobs.put(path, data);
                }
                String json = "{\"result\":true,\"type\":0,\"message\":\"\",\"value\":\"" + s.baseUrl() + path + "\"}";
                ApiServer.send(ex, 201, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data;
                synchronized (s.store) {
                    data = s.store.blobs.get(path);
                }
                if (data == null) data = png(path);
                ApiServer.send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
            }
            return;
        }
        if (path.startsWith("/wj/")) {
            ApiServer.send(ex, 200, "image/png", png(path));
            return;
        }
        String query = ex.getRequestURI().getQuery();
        String id = "";
        if (query != null) {
            for (String kv : query.split("&")) {
                if (kv.startsWith("id=") || kv.startsWith("journalId=")) id = kv.substring(kv.indexOf('=') + 1);
            }
        }
        String title;
        String text;
        synchronized (s.store) {
            JSONObject j = s.store.journals.get(id);
            JSONObject a = s.store.articles.get(id);
            if (path.endsWith("postDetails.html") && j != null) {
                title = "日志";
                text = j.getString("content");
            } else if (path.endsWith("newsDetails.html") && a != null) {
                title = a.getString("newTitle");
                text = a.getString("content");
            } else if (path.endsWith("coupon.html")) {
                title = "优惠券";
                text = "暂无可用的优惠券。";
            } else if (path.endsWith("shop.html")) {
                title = "商城";
                text = "欢迎光临商城。";
            } else {
                title = "健康减脂";
                text = "记录身体数据、饮食和运动，和好友一起健康减脂。";
            }
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><div>" + text + "</div></body></html>";
        ApiServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The content of the first part of a multipart body. */
    private static byte[] firstPart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return body;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        int head = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        if (head < 0) return body;
        int end = text.indexOf("\r\n" + boundary, head + 4);
        if (end < 0) end = text.length();
        return text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small solid picture whose colour follows the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | (name.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
