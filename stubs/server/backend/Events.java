// Stand-in for the backend actions of the event lists and participants and of "I want":
// my joined / published events, another user's events, praise, group messages, quitting and ending an event,
// the participant list with search and the group-buy delivered/paid marks; the sports list, I-want results
// (other users who asked for the same sport, a child of the same age or the same hometown) and the recommended
// event published with the request's key. Events are published and joined through backend.Circle.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Backend.Router;
import backend.Store.Partake;
import backend.Store.Post;
import backend.Store.User;
import backend.Store.Want;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class Events {

    /** Events on one page of a list. */
    static final int PAGE_SIZE = 10;
    /** Participants on one page (pages from 0). */
    static final int PARTAKE_PAGE_SIZE = 20;
    /** Longest group message (GroupMessageActivity). */
    static final int GROUP_MESSAGE_MAX = 36;

    static void register(Router r) {
        // lists and praise
        r.get("activity/getMyInvolvedActivity/", q -> {
            User u = q.user();
            return eventPage(q, u, (long) q.segDouble(0), e -> e.partakes.containsKey(u.objId));
        });
        r.get("activity/getMyReleasedActivity/", q -> {
            User u = q.user();
            return eventPage(q, u, (long) q.segDouble(0), e -> e.createdBy.equals(u.objId));
        });
        r.get("activity/otherUserActivities/", Events::otherUserActivities);
        r.get("activity/praiseActivity/", q -> praise(q, true));
        r.get("activity/cancelPraiseActivity/", q -> praise(q, false));
        // publisher and participant actions
        r.postUnsigned("activity/pushActivityMessage/", Events::pushMessage);
        r.get("activity/exitNeighbourActivity/", Events::exit);
        r.get("activity/closeActivity/", Events::close);
        // participants
        r.get("activity/getActivityPartakeListNew/", Events::partakeList);
        r.postUnsigned("activity/searchPartake/", Events::searchPartake);
        r.postUnsigned("activity/setPartakeManagerStatus/", Events::setPartakeStatus);
        // I want
        r.get("users/doSomethingList/", q -> {
            q.user();
            return q.store.wantSports.deepCopy();
        });
        r.post("users/want/", Events::want);
        r.post("users/wantUsers/", Events::wantUsers);
        r.get("users/push/wantPage/", Events::wantPage);
        r.post("users/wantRecommendUgc/", Events::wantRecommend);
    }

    // ---- event lists ------------------------------------------------------------------------------

    /** NetQuestionListOld {activityList, ts}: newest first, PAGE_SIZE published before ts (0 = from the newest). */
    static Object eventPage(Req q, User viewer, long ts, Predicate<Post> which) {
        List<Post> found = new ArrayList<>();
        for (Post e : q.store.posts.values()) {
            if (e.isActivity && (ts == 0 || e.ts < ts) && which.test(e)) found.add(e);
        }
        Collections.reverse(found);
        JsonArray list = new JsonArray();
        long last = ts;
        for (Post e : found.subList(0, Math.min(PAGE_SIZE, found.size()))) {
            list.add(eventJson(q, e, viewer));
            last = e.ts;
        }
        JsonObject o = new JsonObject();
        o.add("activityList", list);
        o.addProperty("ts", last);
        return o;
    }

    /** activity/otherUserActivities/<ts>/<userId>/<token>/: the events the user published or joined. */
    static Object otherUserActivities(Req q) throws Fail {
        User viewer = q.user();
        String userId = q.seg(1);
        if (!q.store.users.containsKey(userId)) throw new Fail("用户不存在");
        return eventPage(q, viewer, (long) q.segDouble(0),
                e -> e.createdBy.equals(userId) || e.partakes.containsKey(userId));
    }

    /** NetPriaseResult: a user praises an event once; cancelling takes it back. */
    static Object praise(Req q, boolean on) throws Fail {
        User u = q.user();
        Post e = event(q, q.seg(0));
        if (on) e.praisedBy.putIfAbsent(u.objId, Store.utc(System.currentTimeMillis()));
        else e.praisedBy.remove(u.objId);
        JsonObject o = new JsonObject();
        o.addProperty("activityId", e.objId);
        o.addProperty("isPraise", on);
        o.addProperty("praiseCount", String.valueOf(e.praisedBy.size()));
        return o;
    }

    // ---- publisher and participant actions ---------------------------------------------------------

    /**
     * {activityId, message}: the publisher's message goes to every participant as a system notice that opens the
     * event (openType 6); GROUP_MESSAGE_LIMIT per event. NetGroupMessageResult {pushCount, totalPushCount}.
     */
    static Object pushMessage(Req q) throws Fail {
        User u = q.user();
        Post e = event(q, q.str("activityId"));
        if (!e.createdBy.equals(u.objId)) throw new Fail("只有发布者可以群发消息");
        String message = q.str("message").trim();
        if (message.isEmpty()) throw new Fail("请输入消息内容");
        if (message.length() > GROUP_MESSAGE_MAX) throw new Fail("消息不能超过" + GROUP_MESSAGE_MAX + "个字");
        if (e.partakes.isEmpty()) throw new Fail("还没有人参与活动");
        int pushCount = q.store.eventPushCounts.getOrDefault(e.objId, 0);
        if (pushCount >= Store.GROUP_MESSAGE_LIMIT) throw new Fail("群发次数已用完");
        for (Partake p : e.partakes.values()) {
            q.store.addSystemNotice(q.store.users.get(p.userId), 6, e.objId, message, "");
        }
        q.store.eventPushCounts.put(e.objId, ++pushCount);
        JsonObject o = new JsonObject();
        o.addProperty("pushCount", pushCount);
        o.addProperty("totalPushCount", Store.GROUP_MESSAGE_LIMIT);
        return o;
    }

    /** activity/exitNeighbourActivity/<activityId>/<token>/: the user's sign-up is withdrawn. */
    static Object exit(Req q) throws Fail {
        User u = q.user();
        Post e = event(q, q.seg(0));
        Partake p = e.partakes.get(u.objId);
        if (p == null) throw new Fail("你没有参与该活动");
        if (!q.store.eventOpen(e)) throw new Fail("活动已结束");
        e.partakes.remove(u.objId);
        return null;
    }

    /** activity/closeActivity/<activityId>/<token>/: the publisher ends the event; it takes no more sign-ups. */
    static Object close(Req q) throws Fail {
        User u = q.user();
        Post e = event(q, q.seg(0));
        if (!e.createdBy.equals(u.objId)) throw new Fail("只有发布者可以结束活动");
        if (!q.store.closedEvents.add(e.objId)) throw new Fail("活动已结束");
        return null;
    }

    // ---- participants -----------------------------------------------------------------------------

    /** activity/getActivityPartakeListNew/<activityId>/<page>/<token>/: newest sign-up first. */
    static Object partakeList(Req q) throws Fail {
        User u = q.user();
        Post e = event(q, q.seg(0));
        int page = (int) q.segDouble(1);
        List<Partake> all = newestFirst(e.partakes.values());
        List<Partake> onPage = all.subList(Math.min(all.size(), page * PARTAKE_PAGE_SIZE),
                Math.min(all.size(), (page + 1) * PARTAKE_PAGE_SIZE));
        return partakeListJson(q, e, u, onPage, "");
    }

    /** {activityId, keyword}: the sign-ups whose nickname, note or phone holds the keyword. */
    static Object searchPartake(Req q) throws Fail {
        User u = q.user();
        Post e = event(q, q.str("activityId"));
        String keyword = q.str("keyword").trim();
        List<Partake> found = new ArrayList<>();
        for (Partake p : newestFirst(e.partakes.values())) {
            User pu = q.store.users.get(p.userId);
            if (keyword.isEmpty() || pu.nickName.contains(keyword) || p.note.contains(keyword)
                    || (e.createdBy.equals(u.objId) && p.phone.contains(keyword))) found.add(p);
        }
        return partakeListJson(q, e, u, found, keyword);
    }

    /** {activityId, type 1 delivered / 2 paid, partakeId}: a group-buy publisher marks a sign-up. */
    static Object setPartakeStatus(Req q) throws Fail {
        User u = q.user();
        Post e = event(q, q.str("activityId"));
        if (!e.createdBy.equals(u.objId)) throw new Fail("只有发布者可以操作");
        if (e.activityType != 1) throw new Fail("只有团购活动可以标记发货和到账");
        Partake target = null;
        for (Partake p : e.partakes.values()) {
            if (p.objId.equals(q.str("partakeId"))) target = p;
        }
        if (target == null) throw new Fail("报名信息不存在");
        int type = q.num("type", 0);
        if (type == 1) q.store.deliveredPartakes.add(target.objId);
        else if (type == 2) q.store.paidPartakes.add(target.objId);
        else throw new Fail("参数错误");
        return null;
    }

    /** NetParticipantListInfo; phone and address only for the publisher. */
    static Object partakeListJson(Req q, Post e, User viewer, List<Partake> list, String keyword) {
        boolean publisher = e.createdBy.equals(viewer.objId);
        JsonArray partake = new JsonArray();
        for (Partake p : list) {
            JsonObject o = partakeJson(q, p);
            if (!publisher) {
                o.addProperty("phone", "");
                o.addProperty("address", "");
            }
            partake.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("activityType", e.activityType);
        o.addProperty("keyword", keyword);
        o.addProperty("totalNum", e.partakes.size());
        o.add("partake", partake);
        return o;
    }

    static List<Partake> newestFirst(java.util.Collection<Partake> partakes) {
        List<Partake> all = new ArrayList<>(partakes);
        Collections.reverse(all);
        return all;
    }

    static Post event(Req q, String id) throws Fail {
        Post e = q.store.posts.get(id);
        if (e == null || !e.isActivity) throw new Fail("活动不存在或已删除");
        return e;
    }

    // ---- JSON shapes --------------------------------------------------------------------------------

    /**
     * NetQuestion of an event as the viewer sees it (Circle's shape), with the group messages sent and participants
     * that always carry an avatar (the list cards show each one's first image).
     */
    static JsonObject eventJson(Req q, Post e, User viewer) {
        JsonObject o = Circle.questionJson(q.store, e, viewer);
        JsonArray uList = new JsonArray();
        for (Partake p : e.partakes.values()) uList.add(createdUserJson(q, q.store.users.get(p.userId)));
        o.add("uList", uList);
        o.addProperty("pushCount", q.store.eventPushCounts.getOrDefault(e.objId, 0));
        o.addProperty("totalPushCount", Store.GROUP_MESSAGE_LIMIT);
        return o;
    }

    /** NetPartake */
    static JsonObject partakeJson(Req q, Partake p) {
        User u = q.store.users.get(p.userId);
        JsonObject o = new JsonObject();
        o.addProperty("objId", p.objId);
        o.add("user", createdUserJson(q, u));
        o.addProperty("number", p.number);
        o.addProperty("phone", p.phone == null ? "" : p.phone);
        o.addProperty("note", p.note == null ? "" : p.note);
        o.addProperty("address", p.address == null ? "" : p.address);
        o.addProperty("time", p.time);
        o.addProperty("partakeTime", p.time);
        o.addProperty("partakeType", 1);
        o.addProperty("partakeStatus", true);
        o.addProperty("sendStatus", q.store.deliveredPartakes.contains(p.objId));
        o.addProperty("payStatus", q.store.paidPartakes.contains(p.objId));
        o.add("community", q.store.communityJson(q.store.communities.get(u.communityId)));
        return o;
    }

    /** NetCreateUser; always one avatar (the default portrait when the user has none), as the lists need. */
    static JsonObject createdUserJson(Req q, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", u.objId);
        o.addProperty("nickName", u.nickName);
        o.addProperty("userType", "");
        o.addProperty("roomUnit", "");
        o.addProperty("gender", "");
        o.addProperty("huanxinUserName", u.huanxinUserName);
        o.addProperty("authenticationStatus", false);
        JsonArray images = new JsonArray();
        JsonObject img = new JsonObject();
        img.addProperty("objId", u.objId + "i");
        img.addProperty("imageURL", u.image.isEmpty() ? "images/portrait_s1.png" : u.image);
        img.addProperty("isValid", true);
        images.add(img);
        o.add("images", images);
        JsonArray roles = new JsonArray();
        roles.add(5);
        o.add("userRole", roles);
        return o;
    }

    // ---- I want -----------------------------------------------------------------------------------

    /** users/want/<token>/: records what the user wants (replacing the previous one of the type), first page. */
    static Object want(Req q) throws Fail {
        User u = q.user();
        Want w = wantOf(q, u);
        q.store.wants.removeIf(old -> old.userId.equals(u.objId) && old.type == w.type);
        w.objId = "w" + q.store.id(12);
        w.created = ++q.store.wantTs;
        w.dateCreated = Store.utc(w.created);
        q.store.wants.add(w);
        return wantList(q, u, w, 0);
    }

    /** users/wantUsers/<ts>/<token>/: the next page of the same request. */
    static Object wantUsers(Req q) throws Fail {
        User u = q.user();
        return wantList(q, u, wantOf(q, u), (long) q.segDouble(0));
    }

    /** users/push/wantPage/<mapId>/<token>/: the results of a recorded request (from a notice). */
    static Object wantPage(Req q) throws Fail {
        User u = q.user();
        for (Want w : q.store.wants) {
            if (w.objId.equals(q.seg(0))) return wantList(q, u, w, 0);
        }
        throw new Fail("该内容已失效");
    }

    /** users/wantRecommendUgc/<token>/: NetWant, the newest event published with the request's key ({} if none). */
    static Object wantRecommend(Req q) throws Fail {
        User u = q.user();
        JsonObject ugc = recommended(q, u, wantOf(q, u).key);
        return ugc == null ? new JsonObject() : ugc;
    }

    /** The request in the body: {type 1: gender, birthday | 2: somethingValue, somethingId | 3: province, city}. */
    static Want wantOf(Req q, User u) throws Fail {
        Want w = new Want();
        w.userId = u.objId;
        w.type = q.num("type", 0);
        switch (w.type) {
            case 1:
                w.gender = q.str("gender");
                w.birthday = q.str("birthday");
                if (w.gender.isEmpty() || age(w.birthday) < 0) throw new Fail("请选择孩子的性别和生日");
                w.key = "want1_" + age(w.birthday);
                break;
            case 2:
                w.somethingId = q.str("somethingId");
                w.somethingValue = q.str("somethingValue");
                if (w.somethingId.isEmpty()) throw new Fail("请选择运动项目");
                w.key = "want2_" + w.somethingId;
                break;
            case 3:
                JsonObject province = obj(q.body.get("province")), city = obj(q.body.get("city"));
                w.provinceId = str(province, "objId");
                w.provinceName = str(province, "name");
                w.cityId = str(city, "objId");
                w.cityName = str(city, "name");
                if (w.provinceName.isEmpty() || w.cityName.isEmpty()) throw new Fail("请选择家乡");
                w.key = "want3_" + w.provinceName + "_" + w.cityName;
                break;
            default:
                throw new Fail("参数错误");
        }
        return w;
    }

    /** A recorded request of another user that matches: the same sport, hometown, or a child within a year of age. */
    static boolean matches(Want mine, Want other) {
        if (mine.type != other.type || mine.userId.equals(other.userId)) return false;
        switch (mine.type) {
            case 1:
                return Math.abs(age(mine.birthday) - age(other.birthday)) <= 1;
            case 2:
                return mine.somethingId.equals(other.somethingId);
            default:
                return mine.provinceName.equals(other.provinceName) && mine.cityName.equals(other.cityName);
        }
    }

    /** NetWantList: users who want the same, newest first, PAGE_SIZE recorded before ts (0 = from the newest). */
    static Object wantList(Req q, User viewer, Want w, long ts) {
        List<Want> found = new ArrayList<>();
        for (Want other : q.store.wants) {
            if (matches(w, other)) found.add(other);
        }
        Collections.reverse(found);
        JsonArray uList = new JsonArray();
        long last = ts;
        int n = 0;
        for (Want other : found) {
            if (ts != 0 && other.created >= ts) continue;
            if (n++ == PAGE_SIZE) break;
            JsonObject o = new JsonObject();
            o.addProperty("objId", other.objId);
            o.addProperty("dateCreated", other.dateCreated);
            o.add("content", content(other));
            o.add("user", createdUserJson(q, q.store.users.get(other.userId)));
            uList.add(o);
            last = other.created;
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", w.type);
        body.addProperty("gender", w.gender);
        body.addProperty("birthday", w.birthday);
        body.addProperty("somethingValue", w.somethingValue);
        body.addProperty("somethingId", w.somethingId);
        body.add("province", location(w.provinceId, w.provinceName));
        body.add("city", location(w.cityId, w.cityName));
        JsonObject o = new JsonObject();
        o.addProperty("key", w.key);
        o.addProperty("birthday", w.type == 1 ? age(w.birthday) + "岁" : "");
        o.addProperty("count", found.size());
        o.add("tag", new JsonArray());
        o.add("body", body);
        o.add("uList", uList);
        o.addProperty("ts", last);
        JsonObject ugc = recommended(q, viewer, w.key);
        o.add("ugc", ugc == null ? new JsonObject() : ugc);
        return o;
    }

    /** What a request's row shows: gender and age, the sport, or province and city. */
    static JsonArray content(Want w) {
        JsonArray a = new JsonArray();
        switch (w.type) {
            case 1:
                a.add(w.gender);
                a.add(age(w.birthday) + "岁");
                break;
            case 2:
                a.add(w.somethingValue);
                break;
            default:
                a.add(w.provinceName);
                a.add(w.cityName);
        }
        return a;
    }

    /** NetWant of the newest event published with this key in the viewer's community, or null. */
    static JsonObject recommended(Req q, User viewer, String key) {
        Post best = null;
        for (Post e : q.store.posts.values()) {
            if (e.isActivity && key.equals(q.store.eventWantKeys.get(e.objId))
                    && (e.communityId.equals(viewer.communityId) || e.communityIds.contains(viewer.communityId))
                    && (best == null || e.ts > best.ts)) best = e;
        }
        if (best == null) return null;
        JsonObject full = eventJson(q, best, viewer);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"objId", "category", "title", "desc", "dateCreated", "community", "createdBy",
                "activityType", "images"}) {
            o.add(k, full.get(k));
        }
        return o;
    }

    /** Whole years from a "yyyy-MM-dd" birthday to today; -1 when it is not a date of the past. */
    static int age(String birthday) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        Date d;
        try {
            d = f.parse(birthday);
        } catch (ParseException e) {
            return -1;
        }
        Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
        born.setTime(d);
        if (born.after(now)) return -1;
        int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) years--;
        return years;
    }

    static JsonObject location(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", id);
        o.addProperty("name", name);
        return o;
    }

    static JsonObject obj(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }
}
