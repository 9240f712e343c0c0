// Stand-in replacement of the app's REST server: friends, groups and friends-circle paths, for tests and the start command only.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** Friends and their applies and privacy, groups, journals (friends circle), comments, praise, unread messages. */
final class SocialApi {
    private SocialApi() {
    }

    static void register(ApiServer s) {
        final Store st = s.store;

        // {pageNo, pageSize, searchKey} -> FriendListMaker of my friends
        s.route("/private/getAllMyFriends", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String id : st.friendsOf(r.uid())) {
                JSONObject u = st.users.get(id);
                if (Store.matches(r.str("searchKey"), u.getString("username"), u.getString("phone"))) list.add(u);
            }
            list.sort(Comparator.comparing((JSONObject u) -> u.getString("username")));
            return friendList(st, r, list, list.size());
        });

        // {searchKey, pageNo, pageSize} -> FriendListMaker of users whose phone or name matches
        s.route("/private/searchUserInSystem", r -> {
            String key = r.str("searchKey");
            List<JSONObject> list = new ArrayList<>();
            if (!key.isEmpty()) {
                for (JSONObject u : st.users.values()) {
                    if (u != r.user && (key.equals(u.getString("phone")) || Store.matches(key, u.getString("username")))) {
                        list.add(u);
                    }
                }
            }
            return friendList(st, r, list, list.size());
        });

        // PhoneBookFriendNumbers {lstPhone, searchKey, pageNo, pageSize} -> FriendListMaker of users in the address book
        s.route("/private/searchUserInAddressBook", r -> {
            JSONArray phones = r.p.getJSONArray("lstPhone");
            List<String> wanted = new ArrayList<>();
            if (phones != null) {
                for (Object o : phones) {
                    String n = o == null ? "" : String.valueOf(o).replaceAll("\\D", "");
                    if (n.length() >= 6) wanted.add(n);
                }
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : st.users.values()) {
                String phone = u.getString("phone") == null ? "" : u.getString("phone").replaceAll("\\D", "");
                boolean known = false;
                for (String n : wanted) {
                    if (!phone.isEmpty() && (n.endsWith(phone) || phone.endsWith(n))) known = true;
                }
                if (u != r.user && known && Store.matches(r.str("searchKey"), u.getString("username"), u.getString("phone"))) {
                    list.add(u);
                }
            }
            return friendList(st, r, list, list.size());
        });

        // FriendParamMaker {state, friendUserId, groupIds, lstPrivacyVO}
        s.route("/private/addFriend", r -> {
            String other = r.need("friendUserId");
            st.user(other);
            if (other.equals(r.uid())) throw Store.fail("不能添加自己为好友");
            if (st.areFriends(r.uid(), other)) throw Store.fail("你们已经是好友了");
            st.setPrivacy(r.uid(), other, r.p.getJSONArray("lstPrivacyVO"));
            JSONObject reverse = st.apply(other, r.uid());
            if (reverse != null && reverse.getIntValue("state") == 0) {
                reverse.put("state", 1);
                reverse.put("read", true);
                st.friendPairs.add(Store.pair(r.uid(), other));
                st.addToGroups(r.uid(), other, r.str("groupIds"));
                return "";
            }
            JSONObject a = new JSONObject(true);
            a.put("id", st.newId());
            a.put("from", r.uid());
            a.put("to", other);
            a.put("state", 0);
            a.put("read", false);
            a.put("groupIds", r.str("groupIds"));
            a.put("createDate", System.currentTimeMillis());
            st.applies.add(a);
            return a.getString("id");
        });

        // {state 1 accept / 2 reject, friendUserId[, groupIds, lstPrivacyVO]}
        s.route("/private/acceptOrRejectFriend", r -> {
            String other = r.need("friendUserId");
            st.user(other);
            JSONObject a = st.apply(other, r.uid());
            if (a == null || a.getIntValue("state") != 0) throw Store.fail("该好友申请不存在或已处理");
            a.put("read", true);
            if (r.num("state", 1) == 1) {
                a.put("state", 1);
                st.friendPairs.add(Store.pair(r.uid(), other));
                st.setPrivacy(r.uid(), other, r.p.getJSONArray("lstPrivacyVO"));
                st.addToGroups(r.uid(), other, r.str("groupIds"));
                st.addToGroups(other, r.uid(), a.getString("groupIds"));
            } else {
                a.put("state", 2);
            }
            return "";
        });

        // {pageNo, pageSize, searchKey} -> FriendListMaker of the applies sent to me (flag 0 pending, 1 accepted, 2 rejected)
        s.route("/private/getApplyFriendList", r -> {
            List<JSONObject> list = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (int i = st.applies.size() - 1; i >= 0; i--) {
                JSONObject a = st.applies.get(i);
                if (r.uid().equals(a.getString("to")) && !seen.contains(a.getString("from"))) {
                    seen.add(a.getString("from"));
                    JSONObject u = st.users.get(a.getString("from"));
                    if (u != null && Store.matches(r.str("searchKey"), u.getString("username"), u.getString("phone"))) {
                        list.add(u);
                    }
                }
            }
            JSONObject m = friendList(st, r, list, list.size());
            for (Object o : m.getJSONArray("lstUserVO")) {
                JSONObject f = (JSONObject) o;
                int state = st.apply(f.getString("userId"), r.uid()).getIntValue("state");
                f.put("flag", st.areFriends(r.uid(), f.getString("userId")) ? 1 : state == 0 ? 0 : state == 2 ? 2 : 4);
            }
            return m;
        });

        s.route("/private/updateUnReadFriendApply", r -> {
            for (JSONObject a : st.applies) {
                if (r.uid().equals(a.getString("to"))) a.put("read", true);
            }
            return "";
        });

        // {friendUserId}
        s.route("/private/friend/del", r -> {
            String other = r.need("friendUserId");
            if (!st.areFriends(r.uid(), other)) throw Store.gone("对方已不是您的好友");
            st.friendPairs.remove(Store.pair(r.uid(), other));
            st.privacy.remove(r.uid() + "|" + other);
            st.privacy.remove(other + "|" + r.uid());
            for (JSONObject g : st.groups.values()) {
                if (r.uid().equals(g.getString("createBy"))) Store.members(g).remove(other);
                if (other.equals(g.getString("createBy"))) Store.members(g).remove(r.uid());
            }
            return "";
        });

        // ?friendUserId -> [Privacy] I show this friend
        s.route("/private/getPrivacyToFriend", r -> {
            String other = r.need("friendUserId");
            if (!st.areFriends(r.uid(), other)) throw Store.gone("对方已不是您的好友");
            return st.privacyList(st.privacyOf(r.uid(), other));
        });

        // {friendUserId, lstPrivacyVO}
        s.route("/private/savePrivacyToFriend", r -> {
            String other = r.need("friendUserId");
            if (!st.areFriends(r.uid(), other)) throw Store.gone("对方已不是您的好友");
            st.setPrivacy(r.uid(), other, r.p.getJSONArray("lstPrivacyVO"));
            return "";
        });

        // ?friendUserId -> Friend with the privacy the friend shows me
        s.route("/private/getFriendHome", r -> {
            JSONObject f = st.friendFor(r.uid(), r.need("friendUserId"), -1);
            JSONObject o = st.friendVo(f, r.uid());
            o.put("lstPrivacyVo", st.privacyList(st.privacyOf(f.getString("id"), r.uid())));
            return o;
        });

        s.route("/private/group/list", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject g : st.groups.values()) {
                if (r.uid().equals(g.getString("createBy"))) a.add(groupVo(g));
            }
            return a;
        });

        // GroupParamMaker {groupId, name, lstUserIds}
        s.route("/private/group/addorupdate", r -> {
            String name = r.need("name");
            JSONObject g;
            String gid = r.str("groupId");
            boolean created = gid.isEmpty() || "null".equals(gid);
            if (created) {
                g = new JSONObject(true);
                g.put("id", st.newId());
                g.put("createBy", r.uid());
                g.put("createDate", System.currentTimeMillis());
            } else {
                g = ownGroup(st, r, gid);
            }
            for (JSONObject other : st.groups.values()) {
                if (other != g && r.uid().equals(other.getString("createBy")) && name.equals(other.getString("title"))) {
                    throw Store.fail("已有同名的群组");
                }
            }
            if (created) {
                st.groups.put(g.getString("id"), g);
            }
            g.put("title", name);
            List<String> members = new ArrayList<>();
            JSONArray ids = r.p.getJSONArray("lstUserIds");
            if (ids != null) {
                for (Object o : ids) {
                    String id = String.valueOf(o);
                    if (st.areFriends(r.uid(), id) && !members.contains(id)) members.add(id);
                }
            }
            g.put("members", members);
            return g.getString("id");
        });

        // ?id -> GroupDetailMaker
        s.route("/private/group/getGroupInfoById", r -> {
            JSONObject g = ownGroup(st, r, r.str("id").isEmpty() ? r.str("groupId") : r.str("id"));
            JSONObject o = new JSONObject(true);
            o.put("groupId", g.getString("id"));
            o.put("name", g.getString("title"));
            JSONArray a = new JSONArray();
            for (String id : Store.members(g)) {
                JSONObject u = st.users.get(id);
                if (u != null) a.add(st.friendVo(u, r.uid()));
            }
            o.put("lstUserVO", a);
            return o;
        });

        // ?groupId
        s.route("/private/group/delete", r -> {
            JSONObject g = ownGroup(st, r, r.str("groupId").isEmpty() ? r.str("id") : r.str("groupId"));
            st.groups.remove(g.getString("id"));
            return "";
        });

        // PostDailyRecordParamMaker {content, pics, range 0 friends / 1 only me / 2 groups, groupIds}
        s.route("/private/journal/publish", r -> {
            String content = r.str("content");
            List<String> pics = new ArrayList<>();
            JSONArray in = r.p.getJSONArray("pics");
            if (in != null) {
                for (Object o : in) {
                    String u = String.valueOf(o);
                    pics.add(u.startsWith("http") ? u : st.base + "/blob/images/" + u);
                }
            }
            if (content.isEmpty() && pics.isEmpty()) throw Store.fail("请输入内容");
            JSONObject j = new JSONObject(true);
            j.put("id", st.newId());
            j.put("userId", r.uid());
            j.put("content", content);
            j.put("pics", pics);
            j.put("range", r.num("range", 0));
            List<String> groupIds = new ArrayList<>();
            JSONArray g = r.p.getJSONArray("groupIds");
            if (g != null) {
                for (Object o : g) groupIds.add(String.valueOf(o));
            }
            j.put("groupIds", groupIds);
            j.put("createDate", System.currentTimeMillis());
            st.journals.put(j.getString("id"), j);
            st.addPoint(r.user, 2);
            return j.getString("id");
        });

        // {pageNo, pageSize, journalKey, groupId} -> DailyRecordResult (journals, and articles when no group is chosen)
        s.route("/private/journal/list", r -> {
            String groupId = r.str("groupId");
            JSONObject group = groupId.isEmpty() || "null".equals(groupId) ? null : st.groups.get(groupId);
            String key = r.str("journalKey");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject j : st.journals.values()) {
                if (!canSee(st, r.uid(), j) || !Store.matches(key, j.getString("content"))) continue;
                if (group != null && !Store.members(group).contains(j.getString("userId"))) continue;
                items.add(j);
            }
            if (group == null) {
                for (JSONObject a : st.articles.values()) {
                    if (Store.matches(key, a.getString("newTitle"))) items.add(a);
                }
            }
            items.sort(Comparator.comparingLong((JSONObject j) -> j.getLongValue("createDate")).reversed());
            return recordResult(st, r, items, 1);
        });

        s.route("/private/getMyJournalVoList", r -> {
            List<JSONObject> items = journalsOf(st, r.uid(), r.uid());
            return recordResult(st, r, items);
        });

        s.route("/private/getFriendJournalRecords", r -> {
            String other = r.need("friendUserId");
            st.friendFor(r.uid(), other, 0);
            return recordResult(st, r, journalsOf(st, other, r.uid()));
        });

        // {journalId}
        s.route("/private/journal/praise", r -> {
            JSONObject j = journal(st, r, r.need("journalId"));
            if (Store.set(j, "praises").add(r.uid())) note(st, j.getString("userId"), r.uid(), 2, j, "");
            return Store.set(j, "praises").size();
        });

        s.route("/private/journal/cancelPraise", r -> {
            JSONObject j = journal(st, r, r.need("journalId"));
            Store.set(j, "praises").remove(r.uid());
            return Store.set(j, "praises").size();
        });

        // {journalId} -> DailyRecordDetailMaker with the first page of comments
        s.route("/private/journal/detail", r -> {
            JSONObject j = journal(st, r, r.need("journalId"));
            JSONObject o = new JSONObject(true);
            o.put("jornal", dailyRecord(st, j, r.uid()));
            Set<String> praises = Store.set(j, "praises");
            o.put("praiseTotal", praises.size());
            JSONArray users = new JSONArray();
            for (String id : praises) {
                JSONObject u = st.users.get(id);
                if (u == null) continue;
                JSONObject x = new JSONObject(true);
                x.put("id", id);
                x.put("username", u.getString("username"));
                x.put("headPic", u.getString("headPic"));
                x.put("sex", u.getString("sex"));
                users.add(x);
            }
            o.put("praiseUsers", users);
            o.put("comments", comments(st, j, 0));
            return o;
        });

        // {journalId}
        s.route("/private/journal/delete", r -> {
            JSONObject j = journal(st, r, r.need("journalId"));
            if (!r.uid().equals(j.getString("userId"))) throw Store.fail("只能删除自己的日志");
            st.journals.remove(j.getString("id"));
            st.comments.removeIf(c -> j.getString("id").equals(c.getString("journalId")));
            return "";
        });

        // {journalId, type 0 comment / 1 reply, commentId (replied), content}
        s.route("/private/journal/comment/add", r -> {
            JSONObject j = journal(st, r, r.need("journalId"));
            String content = r.need("content");
            JSONObject c = new JSONObject(true);
            c.put("id", st.newId());
            c.put("journalId", j.getString("id"));
            c.put("userId", r.uid());
            c.put("content", content);
            c.put("createDate", System.currentTimeMillis());
            String replyTo = r.str("commentId");
            if (r.num("type", 0) == 1 && !replyTo.isEmpty()) {
                for (JSONObject x : st.comments) {
                    if (replyTo.equals(x.getString("id"))) c.put("toUserId", x.getString("userId"));
                }
            }
            st.comments.add(c);
            note(st, j.getString("userId"), r.uid(), 1, j, content);
            if (c.getString("toUserId") != null && !c.getString("toUserId").equals(j.getString("userId"))) {
                note(st, c.getString("toUserId"), r.uid(), 1, j, content);
            }
            return c.getString("id");
        });

        // {journalId, pageNo} -> CommentMaker
        s.route("/private/journal/comment/list", r -> comments(st, journal(st, r, r.need("journalId")), r.num("pageNo", 1) - 1)); // pages from 1, as the detail's adapter counts

        // ?commentId: by its author or the journal's author
        s.route("/private/journal/deletecomment", r -> {
            String id = r.need("commentId");
            JSONObject c = null;
            for (JSONObject x : st.comments) {
                if (id.equals(x.getString("id"))) c = x;
            }
            if (c == null) throw Store.gone("该评论已被删除");
            JSONObject j = st.journals.get(c.getString("journalId"));
            if (!r.uid().equals(c.getString("userId")) && (j == null || !r.uid().equals(j.getString("userId")))) {
                throw Store.fail("只能删除自己的评论");
            }
            st.comments.remove(c);
            return "";
        });

        s.route("/private/countwaitingreads", r -> {
            int n = 0;
            String img = "";
            for (JSONObject w : st.waiting) {
                if (r.uid().equals(w.getString("to")) && !w.getBooleanValue("read")) {
                    n++;
                    JSONObject from = st.users.get(w.getString("from"));
                    img = from == null ? "" : from.getString("headPic");
                }
            }
            JSONObject o = new JSONObject(true);
            o.put("countMsg", n);
            o.put("imgUrl", img);
            return o;
        });

        // [pageNo, pageSize, all] -> DailyRecordMessageMaker, newest first (unread ones unless all=1 or none unread)
        s.route("/private/getwaitingreadslist", r -> {
            List<JSONObject> unread = new ArrayList<>();
            List<JSONObject> all = new ArrayList<>();
            for (int i = st.waiting.size() - 1; i >= 0; i--) {
                JSONObject w = st.waiting.get(i);
                if (!r.uid().equals(w.getString("to"))) continue;
                all.add(w);
                if (!w.getBooleanValue("read")) unread.add(w);
            }
            List<JSONObject> list = unread.isEmpty() || r.num("all", 0) == 1 ? all : unread;
            if (!r.str("pageNo").isEmpty()) list = Store.page(list, r.num("pageNo", 0), r.num("pageSize", 10));
            JSONArray a = new JSONArray();
            for (JSONObject w : list) {
                JSONObject o = new JSONObject(true);
                JSONObject from = st.users.get(w.getString("from"));
                JSONObject j = st.journals.get(w.getString("journalId"));
                o.put("flag", w.getIntValue("flag"));
                o.put("journalId", w.getString("journalId"));
                o.put("journalContent", j == null ? "" : j.getString("content"));
                o.put("content", w.getString("content"));
                o.put("createDate", w.getLongValue("createDate"));
                o.put("userId", w.getString("from"));
                o.put("userName", from == null ? "" : from.getString("username"));
                o.put("headPic", from == null ? "" : from.getString("headPic"));
                List<String> pics = j == null ? null : pics(j);
                o.put("thumbnailImg", pics == null || pics.isEmpty() ? "" : pics.get(0));
                a.add(o);
            }
            JSONObject m = new JSONObject(true);
            m.put("countMsg", unread.size());
            m.put("lstJournalJn", a);
            return m;
        });

        s.route("/private/updatewaitingreadsstatus", r -> {
            for (JSONObject w : st.waiting) {
                if (r.uid().equals(w.getString("to"))) w.put("read", true);
            }
            return "";
        });

        s.route("/private/report/type", r -> {
            JSONArray a = new JSONArray();
            a.addAll(st.reportTypes);
            return a;
        });

        // {journalId, reportTypeIds}
        s.route("/private/journal/report", r -> {
            JSONObject j = journal(st, r, r.need("journalId"));
            JSONObject rep = new JSONObject(true);
            rep.put("id", st.newId());
            rep.put("journalId", j.getString("id"));
            rep.put("userId", r.uid());
            rep.put("reportTypeIds", r.p.getJSONArray("reportTypeIds"));
            rep.put("createDate", System.currentTimeMillis());
            st.reports.add(rep);
            return "";
        });
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject friendList(Store st, ApiServer.Req r, List<JSONObject> users, int total) {
        JSONArray a = new JSONArray();
        for (JSONObject u : Store.page(users, r.num("pageNo", 0), r.num("pageSize", 10))) a.add(st.friendVo(u, r.uid()));
        JSONObject m = new JSONObject(true);
        m.put("totalFriends", total);
        m.put("lstUserVO", a);
        return m;
    }

    private static JSONObject groupVo(JSONObject g) {
        JSONObject o = new JSONObject(true);
        o.put("id", g.getString("id"));
        o.put("title", g.getString("title"));
        o.put("createBy", g.getString("createBy"));
        o.put("userNum", String.valueOf(Store.members(g).size()));
        o.put("groupFlag", "1");
        return o;
    }

    private static JSONObject ownGroup(Store st, ApiServer.Req r, String id) {
        JSONObject g = st.groups.get(id);
        if (g == null || !r.uid().equals(g.getString("createBy"))) throw Store.gone("该群组不存在");
        return g;
    }

    @SuppressWarnings("unchecked")
    static List<String> pics(JSONObject j) {
        return (List<String>) j.get("pics");
    }

    /** Whether a viewer may read a journal: own, or a friend's that is not private and in range. */
    static boolean canSee(Store st, String viewer, JSONObject j) {
        String author = j.getString("userId");
        if (author.equals(viewer)) return true;
        if (!st.areFriends(viewer, author) || st.privacyOf(author, viewer)[0] != 1) return false;
        int range = j.getIntValue("range");
        if (range == 0) return true;
        if (range == 1) return false;
        @SuppressWarnings("unchecked")
        List<String> groupIds = (List<String>) j.get("groupIds");
        for (String gid : groupIds) {
            JSONObject g = st.groups.get(gid);
            if (g != null && author.equals(g.getString("createBy")) && Store.members(g).contains(viewer)) return true;
        }
        return false;
    }

    private static JSONObject journal(Store st, ApiServer.Req r, String id) {
        JSONObject j = st.journals.get(id);
        if (j == null) throw Store.gone("该日志已被删除");
        if (!canSee(st, r.uid(), j)) throw Store.gone("您无权查看该日志");
        return j;
    }

    private static List<JSONObject> journalsOf(Store st, String author, String viewer) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject j : st.journals.values()) {
            if (author.equals(j.getString("userId")) && canSee(st, viewer, j)) items.add(j);
        }
        items.sort(Comparator.comparingLong((JSONObject j) -> j.getLongValue("createDate")).reversed());
        return items;
    }

    private static JSONObject recordResult(Store st, ApiServer.Req r, List<JSONObject> items) {
        return recordResult(st, r, items, 0);
    }

    /** first: the number of the first page (the friends circle's DailyRecordAdapter counts from 1). */
    private static JSONObject recordResult(Store st, ApiServer.Req r, List<JSONObject> items, int first) {
        int pageNo = r.num("pageNo", first) - first, pageSize = r.num("pageSize", 10);
        JSONArray a = new JSONArray();
        for (JSONObject j : Store.page(items, pageNo, pageSize)) {
            a.add(j.containsKey("newType") ? ContentApi.articleAsRecord(st, j, r.uid()) : dailyRecord(st, j, r.uid()));
        }
        JSONObject o = new JSONObject(true);
        o.put("count", items.size());
        o.put("lastPage", (pageNo + 1) * (pageSize <= 0 ? 10 : pageSize) >= items.size());
        o.put("list", a);
        return o;
    }

    /** The DailyRecord JSON (flag 1) of a journal. */
    static JSONObject dailyRecord(Store st, JSONObject j, String viewer) {
        JSONObject u = st.users.get(j.getString("userId"));
        JSONObject o = new JSONObject(true);
        o.put("id", j.getString("id"));
        o.put("userId", j.getString("userId"));
        o.put("username", u == null ? "" : u.getString("username"));
        o.put("headPic", u == null ? "" : u.getString("headPic"));
        o.put("sex", u == null ? "1" : u.getString("sex"));
        o.put("content", j.getString("content"));
        o.put("createDate", j.getLongValue("createDate"));
        o.put("flag", 1);
        o.put("largeImgs", pics(j));
        o.put("mediumImgs", pics(j));
        Set<String> praises = Store.set(j, "praises");
        o.put("isPraise", praises.contains(viewer) ? 1 : 0);
        o.put("praiseNum", praises.size());
        int n = 0;
        for (JSONObject c : st.comments) {
            if (j.getString("id").equals(c.getString("journalId"))) n++;
        }
        o.put("commentNum", n);
        return o;
    }

    /** CommentMaker, newest first, 10 a page. */
    private static JSONObject comments(Store st, JSONObject j, int pageNo) {
        List<JSONObject> all = new ArrayList<>();
        for (int i = st.comments.size() - 1; i >= 0; i--) {
            JSONObject c = st.comments.get(i);
            if (j.getString("id").equals(c.getString("journalId"))) all.add(c);
        }
        JSONArray a = new JSONArray();
        for (JSONObject c : Store.page(all, pageNo, 10)) {
            JSONObject u = st.users.get(c.getString("userId"));
            JSONObject to = c.getString("toUserId") == null ? null : st.users.get(c.getString("toUserId"));
            JSONObject o = new JSONObject(true);
            o.put("id", c.getString("id"));
            o.put("uerId", c.getString("userId"));
            o.put("username", u == null ? "" : u.getString("username"));
            o.put("toUsername", to == null ? "" : to.getString("username"));
            o.put("createDate", c.getLongValue("createDate"));
            o.put("userHeadImg", u == null ? "" : u.getString("headPic"));
            o.put("content", c.getString("content"));
            a.add(o);
        }
        JSONObject m = new JSONObject(true);
        m.put("lastPage", (pageNo + 1) * 10 >= all.size());
        m.put("list", a);
        return m;
    }

    /** A friends-circle message for the author of a journal (not for one's own acts). */
    private static void note(Store st, String to, String from, int flag, JSONObject j, String content) {
        if (to == null || to.equals(from)) return;
        JSONObject w = new JSONObject(true);
        w.put("id", st.newId());
        w.put("to", to);
        w.put("from", from);
        w.put("flag", flag);
        w.put("journalId", j.getString("id"));
        w.put("content", content);
        w.put("createDate", System.currentTimeMillis());
        w.put("read", false);
        st.waiting.add(w);
    }
}
