// Stand-in for the backend actions of the neighbourhood circle: the feed by category (own / around /
// parent), posts (question, share, advertisement) and events, their details, replies (comments), praise, adoption
// and thanks, favourites, reports, deletion, sign-ups for events, posts by tag and their talents, the praise list,
// search, the communities around one's own and one's parent community. Favourites of posts are kept by
// backend.Users (Store.followups), event praise, lists and closing by backend.Events.
package backend;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Backend.Router;
import backend.Store.Community;
import backend.Store.Partake;
import backend.Store.Post;
import backend.Store.Reply;
import backend.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Circle {

    static final int PAGE_SIZE = 10;
    static final String CATEGORY_ACTIVITY = "neighbourActivity";

    static void register(Router r) {
        // feed and posting
        r.get("mutualAid/pageData/", Circle::feed);
        r.post("Questions/newQuestion/", Circle::newQuestion);
        r.get("Questions/praiseQuestion/", q -> praise(q, false, true));
        r.get("Questions/cancelPraiseQuestion/", q -> praise(q, false, false));
        r.get("Questions/praiseUsers/", Circle::praiseUsers);
        // post detail
        r.get("Questions/getDetailOfQuestion/", q -> questionJson(q.store, post(q, q.seg(0), false), q.user()));
        r.get("Questions/partDetail/", q -> questionJson(q.store, post(q, q.seg(0), false), q.user()));
        r.get("mutualAid/reply/list/", Circle::questionReplies);
        r.post("Questions/newReply/", q -> newReply(q, false));
        r.get("Questions/adoptReply/", Circle::adopt);
        r.get("Questions/thankReply/", q -> thank(q, false));
        r.delete("Questions/deleteReply/", q -> deleteReply(q, false));
        r.delete("Questions/deleteQuestion/", q -> deletePost(q, false));
        r.get("Questions/reportQuestion/", q -> report(q, false));
        // events
        r.get("communities/aroundCommunityList/", Circle::aroundCommunities);
        r.post("activity/newActivity/", Circle::newActivity);
        r.put("activity/newActivity/", Circle::updateActivity);
        r.get("activity/getDetailOfActivity/", q -> questionJson(q.store, post(q, q.seg(0), true), q.user()));
        r.get("activity/partDetail/", q -> questionJson(q.store, post(q, q.seg(0), true), q.user()));
        r.get("activity/getDetailReplyOfActivity/", Circle::activityReplies);
        r.post("activity/newActivityReply/", q -> newReply(q, true));
        r.get("activity/thankActivityReply/", q -> thank(q, true));
        r.delete("activity/deleteActivityReply/", q -> deleteReply(q, true));
        r.delete("activity/deleteActivity/", q -> deletePost(q, true));
        r.get("activity/reportActivity/", q -> report(q, true));
        r.post("activity/joinInActivityNew/", Circle::join);
        // tags, search
        r.get("Questions/getQuestionListByTag/", Circle::byTag);
        r.get("Questions/getTalentList/", Circle::talents);
        r.post("Systems/searchAppUgc/", Circle::search);
        // the circle tab's parent community
        r.get("users/userCommunityList/", Circle::parentCommunity);
    }

    // ---- feed -----------------------------------------------------------------------------------

    /** NetQuestionList of a category: newest first, PAGE_SIZE a page; ts is the paging mark of a post. */
    static Object feed(Req q) throws Fail {
        User me = q.store.userByToken(q.query.getOrDefault("token", ""));
        if (me == null) throw new Fail("登录已失效，请重新登录");
        String category = q.query.getOrDefault("category", "own");
        String parent = q.query.getOrDefault("parentCommunity", "");
        long ts = (long) q.segDouble(0);
        boolean down = "down".equals(q.query.get("direction"));
        List<Post> all = new ArrayList<>();
        for (Post p : q.store.posts.values()) {
            if (inCategory(p, me, category, parent) && (!down || p.ts < ts)) all.add(p);
        }
        all.sort(Comparator.comparingLong((Post p) -> p.ts).reversed());
        List<Post> page = all.subList(0, Math.min(PAGE_SIZE, all.size()));
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (Post p : page) list.add(questionJson(q.store, p, me));
        o.add("list", list);
        o.add("topList", new JsonArray());
        o.add("bannerList", new JsonArray());
        long last = page.isEmpty() ? 0 : page.get(page.size() - 1).ts;
        o.addProperty("nextTs", all.size() > page.size() ? last : 0);
        o.addProperty("latestTs", down || page.isEmpty() ? 0 : page.get(0).ts);
        o.addProperty("ts", last);
        int fresh = 0;
        for (Post p : page) if (!down && ts > 0 && p.ts > ts) fresh++;
        o.addProperty("refreshMsg", fresh > 0 ? "为你更新了" + fresh + "条内容" : "");
        return o;
    }

    /** own: posts of my community and events shown there; around: posts sent to the communities around;
     *  parent: posts of my parent community. */
    static boolean inCategory(Post p, User me, String category, String parent) {
        switch (category) {
            case "parent":
                return !parent.isEmpty() && parent.equals(p.parentCommunity);
            case "around":
                return p.around && p.parentCommunity.isEmpty();
            default:
                if (p.isActivity) return p.communityIds.contains(me.communityId);
                return p.communityId.equals(me.communityId) && p.parentCommunity.isEmpty();
        }
    }

    // ---- posting --------------------------------------------------------------------------------

    /** {desc, category, images[{imageURL}], around, uList, tag, score, topicId, parentCommunity, parentCity} */
    static Object newQuestion(Req q) throws Fail {
        User me = q.user();
        String desc = q.str("desc").trim(), category = q.str("category");
        if (desc.isEmpty()) throw new Fail("内容不能为空");
        if (category.isEmpty()) throw new Fail("请选择帖子类型");
        if (me.communityId.isEmpty()) throw new Fail("请先选择小区");
        String parent = q.str("parentCommunity");
        if (!parent.isEmpty() && !me.parentCommunityIds.contains(parent)) throw new Fail("请先加入父母小区");
        Post p = q.store.newPost(me, category, false);
        p.desc = desc;
        p.around = "true".equals(q.str("around"));
        p.parentCommunity = parent;
        p.images.addAll(imageKeys(q.body.get("images")));
        p.uList.addAll(strings(q.body.get("uList")));
        for (String t : strings(q.body.get("tag"))) if (q.store.tags.containsKey(t)) p.tagIds.add(t);
        return postResult(q, p);
    }

    /** NetPostResult */
    static JsonObject postResult(Req q, Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", p.objId);
        o.addProperty("dateCreated", p.dateCreated);
        o.addProperty("deadline", p.deadline);
        o.addProperty("topicUrl", "");
        o.addProperty("currentValue", "");
        o.addProperty("changeValue", "");
        o.add("images", Home.imagesJson(p.objId, p.images));
        o.add("shareData", shareJson(q.store, p));
        return o;
    }

    /** {title, desc, activityType, deadline "yyyy-MM-dd H:m", images, aroundCommunity, uList, key} */
    static Object newActivity(Req q) throws Fail {
        User me = q.user();
        if (!q.seg(1).isEmpty()) throw new Fail("请求错误");
        String title = q.str("title").trim(), desc = q.str("desc").trim();
        if (title.isEmpty()) throw new Fail("请填写活动标题");
        if (desc.isEmpty()) throw new Fail("请填写活动内容");
        int type = q.num("activityType", 0);
        if (type != 1 && type != 2) throw new Fail("请选择活动类型");
        String deadline = deadline(q.str("deadline"));
        List<String> images = imageKeys(q.body.get("images"));
        if (images.isEmpty()) throw new Fail("请至少上传一张图片");
        if (me.communityId.isEmpty()) throw new Fail("请先选择小区");
        Post p = q.store.newPost(me, CATEGORY_ACTIVITY, true);
        p.title = title;
        p.desc = desc;
        p.activityType = type;
        p.deadline = deadline;
        p.images.addAll(images);
        p.uList.addAll(strings(q.body.get("uList")));
        p.communityIds.add(me.communityId);
        for (String c : strings(q.body.get("aroundCommunity"))) {
            if (q.store.communities.containsKey(c) && !p.communityIds.contains(c)) p.communityIds.add(c);
        }
        if (!q.str("key").isEmpty()) q.store.eventWantKeys.put(p.objId, q.str("key"));
        return postResult(q, p);
    }

    /** PUT activity/newActivity/<activityId>/<token>/: {desc, deadline, images, uList}, by its creator. */
    static Object updateActivity(Req q) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), true);
        if (!p.createdBy.equals(me.objId)) throw new Fail("只能修改自己发起的活动");
        String desc = q.str("desc").trim();
        if (desc.isEmpty()) throw new Fail("请填写活动内容");
        List<String> images = imageKeys(q.body.get("images"));
        if (images.isEmpty()) throw new Fail("请至少上传一张图片");
        p.deadline = deadline(q.str("deadline"));
        p.desc = desc;
        p.images.clear();
        p.images.addAll(images);
        p.uList.clear();
        p.uList.addAll(strings(q.body.get("uList")));
        return postResult(q, p);
    }

    /** The app's local "yyyy-MM-dd H:m" as UTC; it must lie ahead. */
    static String deadline(String text) throws Fail {
        if (text.isEmpty()) throw new Fail("请选择截止时间");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd H:m");
            f.setLenient(false);
            long t = f.parse(text).getTime();
            if (t <= System.currentTimeMillis()) throw new Fail("截止时间必须晚于现在");
            return Store.utc(t);
        } catch (ParseException e) {
            throw new Fail("截止时间格式错误");
        }
    }

    // ---- praise, favourites, reports, deletion ------------------------------------------------

    /** NetPriaseResult; a user's praise counts once. */
    static Object praise(Req q, boolean activity, boolean on) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), activity);
        if (on) {
            p.praisedBy.putIfAbsent(me.objId, Store.utc(System.currentTimeMillis()));
        } else {
            p.praisedBy.remove(me.objId);
        }
        JsonObject o = new JsonObject();
        o.addProperty(activity ? "activityId" : "questionId", p.objId);
        o.addProperty("isPraise", p.praisedBy.containsKey(me.objId));
        o.addProperty("praiseCount", String.valueOf(p.praisedBy.size()));
        return o;
    }

    /** Questions/praiseUsers/<ts>/<ugcId>/<category>/<token>/: NetQuestionPraiseList, newest first; ts = how many
     *  were given before (0 = the first page). */
    static Object praiseUsers(Req q) throws Fail {
        q.user();
        Post p = q.store.posts.get(q.seg(1));
        if (p == null) throw new Fail("该内容已删除");
        List<Map.Entry<String, String>> all = new ArrayList<>(p.praisedBy.entrySet());
        java.util.Collections.reverse(all);
        int from = (int) Math.min(all.size(), Math.max(0, (long) q.segDouble(0)));
        int to = Math.min(all.size(), from + 20);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : all.subList(from, to)) {
            JsonObject o = new JsonObject();
            o.addProperty("praiseTime", e.getValue());
            o.add("user", userJson(q.store, q.store.users.get(e.getKey())));
            o.add("userRole", new JsonArray());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("praiseList", list);
        o.addProperty("ts", to < all.size() ? to : 0);
        return o;
    }

    static Object report(Req q, boolean activity) throws Fail {
        User me = q.user();
        if (!activity && q.store.goods.containsKey(q.seg(0))) return Home.reportGoods(q, me); // goods detail
        Post p = post(q, q.seg(0), activity);
        if (p.createdBy.equals(me.objId)) throw new Fail("不能举报自己的内容");
        if (!p.reporters.add(me.objId)) throw new Fail("您已经举报过了");
        return null;
    }

    static Object deletePost(Req q, boolean activity) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), activity);
        if (!p.createdBy.equals(me.objId)) throw new Fail("只能删除自己发布的内容");
        q.store.posts.remove(p.objId);
        return null;
    }

    // ---- replies --------------------------------------------------------------------------------

    /** mutualAid/reply/list/<id>/<ts>/<token>/: NetCommentList, oldest first; ts = the mark of the last one given. */
    static Object questionReplies(Req q) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), false);
        long ts = (long) q.segDouble(1);
        List<Reply> after = new ArrayList<>();
        for (Reply r : p.replies) if (r.ts > ts) after.add(r);
        List<Reply> page = after.subList(0, Math.min(PAGE_SIZE, after.size()));
        JsonObject o = replyList(q.store, p, page, me);
        o.addProperty("ts", page.isEmpty() ? ts : page.get(page.size() - 1).ts);
        return o;
    }

    /** activity/getDetailReplyOfActivity/<id>/<page>/<token>/: pages from 0. */
    static Object activityReplies(Req q) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), true);
        int from = (int) Math.min(p.replies.size(), Math.max(0, (long) q.segDouble(1)) * PAGE_SIZE);
        List<Reply> page = p.replies.subList(from, Math.min(p.replies.size(), from + PAGE_SIZE));
        JsonObject o = replyList(q.store, p, page, me);
        o.addProperty("ts", 0);
        return o;
    }

    static JsonObject replyList(Store s, Post p, List<Reply> page, User me) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (Reply r : page) list.add(replyJson(s, p, r));
        o.add("replies", list);
        o.addProperty("replyCount", String.valueOf(p.replies.size()));
        o.addProperty("replyCountStr", String.valueOf(p.replies.size()));
        return o;
    }

    /** {replyDesc, replyTo (the id of the user answered), quoteId, images, uList}: NetCommentResult. */
    static Object newReply(Req q, boolean activity) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), activity);
        String desc = q.str("replyDesc").trim();
        List<String> images = imageKeys(q.body.get("images"));
        if (desc.isEmpty() && images.isEmpty()) throw new Fail("评论内容不能为空");
        Reply r = new Reply();
        r.objId = q.store.newCircleId("r");
        r.by = me.objId;
        r.desc = desc;
        r.dateReplied = Store.utc(System.currentTimeMillis());
        r.ts = ++q.store.circleTs;
        r.images.addAll(images);
        r.uList.addAll(strings(q.body.get("uList")));
        r.replyTo = q.str("replyTo");
        p.replies.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("objId", r.objId);
        o.addProperty("currentValue", "");
        o.addProperty("changeValue", "");
        o.add("reply", replyJson(q.store, p, r));
        o.addProperty("replyCountStr", String.valueOf(p.replies.size()));
        o.addProperty("toastMessage", "");
        return o;
    }

    /** Questions/adoptReply/<questionId>/<replyId>/<token>/: the asker adopts one reply of another user. */
    static Object adopt(Req q) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), false);
        Reply r = reply(p, q.seg(1));
        if (!p.createdBy.equals(me.objId)) throw new Fail("只有提问者可以采纳");
        if (r.by.equals(me.objId)) throw new Fail("不能采纳自己的回复");
        if (!p.adoptedReplyId.isEmpty()) throw new Fail("已采纳其他回复");
        p.adoptedReplyId = r.objId;
        return operResult(p, r);
    }

    /** .../thankReply/<id>/<replyId>/<replyBy>/<token>/: the poster thanks a reply of another user, once. */
    static Object thank(Req q, boolean activity) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), activity);
        Reply r = reply(p, q.seg(1));
        if (!p.createdBy.equals(me.objId)) throw new Fail("只有发布者可以感谢");
        if (!r.by.equals(q.seg(2))) throw new Fail("回复人不符");
        if (r.by.equals(me.objId)) throw new Fail("不能感谢自己");
        if (r.thanked) throw new Fail("已经感谢过了");
        r.thanked = true;
        return operResult(p, r);
    }

    /** The reply's author or the poster deletes a reply. */
    static Object deleteReply(Req q, boolean activity) throws Fail {
        User me = q.user();
        Post p = post(q, q.seg(0), activity);
        Reply r = reply(p, q.seg(1));
        if (!r.by.equals(me.objId) && !p.createdBy.equals(me.objId)) throw new Fail("只能删除自己的评论");
        p.replies.remove(r);
        if (r.objId.equals(p.adoptedReplyId)) p.adoptedReplyId = "";
        return operResult(p, r);
    }

    /** NetCommentOperResult */
    static JsonObject operResult(Post p, Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("replyId", r.objId);
        o.addProperty("topicId", p.objId);
        o.addProperty("replyCountStr", String.valueOf(p.replies.size()));
        return o;
    }

    // ---- events: around communities, sign-up ---------------------------------------------------

    /** NetAroundCommunityList: my community and those of my city within 10 km. */
    static Object aroundCommunities(Req q) throws Fail {
        User me = q.user();
        Community mine = q.store.communities.get(me.communityId);
        if (mine == null) throw new Fail("请先选择小区");
        JsonObject o = new JsonObject();
        o.add("community", aroundJson(q.store, mine, 0));
        JsonArray list = new JsonArray();
        for (Community c : q.store.communities.values()) {
            double km = Store.km(mine.lat, mine.lng, c.lat, c.lng);
            if (c != mine && c.cityId.equals(mine.cityId) && km <= 10) list.add(aroundJson(q.store, c, km));
        }
        o.add("aroundList", list);
        return o;
    }

    static JsonObject aroundJson(Store s, Community c, double km) {
        int n = 0;
        for (User u : s.users.values()) if (c.objId.equals(u.communityId)) n++;
        JsonObject o = new JsonObject();
        o.addProperty("id", c.objId);
        o.addProperty("name", c.name);
        o.addProperty("num", n);
        o.addProperty("distance", String.format("%.1fkm", km));
        return o;
    }

    /** {activityId, number, phone, note, address}: signs me up or changes my sign-up; NetActivityJoinResult. */
    static Object join(Req q) throws Fail {
        User me = q.user();
        Post p = post(q, q.str("activityId"), true);
        if (!p.communityIds.contains(me.communityId)) throw new Fail("该活动不在你的小区");
        if (!q.store.eventOpen(p)) throw new Fail("活动已结束");
        int number = q.num("number", 0);
        String phone = q.str("phone").trim(), note = q.str("note").trim(), address = q.str("address").trim();
        if (number < 1) throw new Fail("请填写参与数量");
        if (!phone.matches("1\\d{10}")) throw new Fail("请填写正确的手机号");
        if (p.activityType == 1 && address.isEmpty()) throw new Fail("请填写收货地址");
        Partake t = p.partakes.get(me.objId);
        if (t == null) {
            t = new Partake();
            t.objId = q.store.newCircleId("pt");
            t.userId = me.objId;
            p.partakes.put(me.objId, t);
        }
        t.number = number;
        t.phone = phone;
        t.note = note;
        t.address = address;
        t.time = Store.utc(System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.addProperty("partakeNum", String.valueOf(partakeNum(p)));
        return o;
    }

    static int partakeNum(Post p) {
        int n = 0;
        for (Partake t : p.partakes.values()) n += t.number;
        return n;
    }

    // ---- tags, search ---------------------------------------------------------------------------

    /** Questions/getQuestionListByTag/<ts>/<tagId>/<token>/: NetQuestionListOld.tagList, newest first. */
    static Object byTag(Req q) throws Fail {
        User me = q.user();
        long ts = (long) q.segDouble(0);
        String tag = q.seg(1);
        if (!q.store.tags.containsKey(tag)) throw new Fail("标签不存在");
        List<Post> all = new ArrayList<>();
        for (Post p : q.store.posts.values()) {
            if (p.tagIds.contains(tag) && (ts <= 0 || p.ts < ts)) all.add(p);
        }
        all.sort(Comparator.comparingLong((Post p) -> p.ts).reversed());
        List<Post> page = all.subList(0, Math.min(PAGE_SIZE, all.size()));
        JsonArray list = new JsonArray();
        for (Post p : page) list.add(questionJson(q.store, p, me));
        JsonObject o = new JsonObject();
        o.add("tagList", list);
        o.addProperty("ts", all.size() > page.size() ? page.get(page.size() - 1).ts : 0);
        return o;
    }

    /** Questions/getTalentList/<tagId>/<token>/: [NetUserTop], the users replying most on posts of the tag. */
    static Object talents(Req q) throws Fail {
        q.user();
        String tag = q.seg(0);
        Map<String, int[]> counts = new java.util.LinkedHashMap<>();
        for (Post p : q.store.posts.values()) {
            if (!p.tagIds.contains(tag)) continue;
            for (Reply r : p.replies) {
                int[] c = counts.computeIfAbsent(r.by, k -> new int[2]);
                c[0]++;
                if (r.objId.equals(p.adoptedReplyId)) c[1]++;
            }
        }
        List<Map.Entry<String, int[]>> top = new ArrayList<>(counts.entrySet());
        top.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> e : top.subList(0, Math.min(10, top.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", e.getKey());
            o.add("user", userJson(q.store, q.store.users.get(e.getKey())));
            o.addProperty("replyCount", e.getValue()[0]);
            o.addProperty("adoptedCount", e.getValue()[1]);
            list.add(o);
        }
        return list;
    }

    /** Systems/searchAppUgc/<page>/<token>/ {keyword}: NetQaSearch of the posts and events I can see. */
    static Object search(Req q) throws Fail {
        User me = q.user();
        String kw = q.str("keyword").trim();
        if (kw.isEmpty()) throw new Fail("请输入关键字");
        List<Post> all = new ArrayList<>();
        for (Post p : q.store.posts.values()) {
            boolean visible = inCategory(p, me, "own", "") || inCategory(p, me, "around", "")
                    || me.parentCommunityIds.contains(p.parentCommunity);
            if (visible && (p.desc.contains(kw) || p.title.contains(kw))) all.add(p);
        }
        all.sort(Comparator.comparingLong((Post p) -> p.ts).reversed());
        int from = (int) Math.min(all.size(), Math.max(0, (long) q.segDouble(0)) * PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (Post p : all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) {
            JsonObject o = new JsonObject();
            o.addProperty("objId", p.objId);
            o.addProperty("title", p.title);
            o.addProperty("desc", p.desc);
            o.addProperty("category", p.category);
            o.addProperty("activityType", p.activityType);
            o.addProperty("dateCreated", p.dateCreated);
            o.addProperty("imageURL", p.images.isEmpty() ? "" : p.images.get(0));
            o.addProperty("replyCountStr", String.valueOf(p.replies.size()));
            o.addProperty("partakeNum", String.valueOf(partakeNum(p)));
            o.add("createdBy", userJson(q.store, q.store.users.get(p.createdBy)));
            o.add("community", q.store.communityJson(q.store.communities.get(p.communityId)));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("ugcList", list);
        return o;
    }

    // ---- the circle tab's parent community --------------------------------------------------------

    /** NetParentCommList: my parent community (users/addCommunity), isAdd while I have none. */
    static Object parentCommunity(Req q) throws Fail {
        User me = q.user();
        JsonObject o = new JsonObject();
        Community c = me.parentCommunityIds.isEmpty() ? null : q.store.communities.get(me.parentCommunityIds.get(0));
        o.addProperty("isAdd", c == null);
        o.addProperty("applyStatus", c == null ? -2 : 1);
        o.addProperty("parentCommunity", c == null ? "" : c.objId);
        o.addProperty("parentCommunityName", c == null ? "" : c.name);
        o.addProperty("parentCity", c == null ? "" : c.cityId);
        return o;
    }

    // ---- lookups and JSON shapes ----------------------------------------------------------------

    static Post post(Req q, String id, boolean activity) throws Fail {
        Post p = q.store.posts.get(id);
        if (p == null || p.isActivity != activity) throw new Fail(activity ? "该活动已删除" : "该帖子已删除");
        return p;
    }

    static Reply reply(Post p, String id) throws Fail {
        for (Reply r : p.replies) if (r.objId.equals(id)) return r;
        throw new Fail("该评论已删除");
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) out.add(x.getAsString());
        }
        return out;
    }

    /** images: [{imageURL: key}], the keys the upload host gave. */
    static List<String> imageKeys(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject() && x.getAsJsonObject().has("imageURL")) {
                    String key = x.getAsJsonObject().get("imageURL").getAsString();
                    if (!key.isEmpty()) out.add(key);
                }
            }
        }
        return out;
    }

    /** NetCreateUser */
    static JsonObject userJson(Store s, User u) {
        JsonObject o = new JsonObject();
        if (u == null) return o;
        o.addProperty("objId", u.objId);
        o.addProperty("nickName", u.nickName);
        o.addProperty("huanxinUserName", u.huanxinUserName);
        List<String> img = new ArrayList<>();
        if (!u.image.isEmpty()) img.add(u.image);
        o.add("images", Home.imagesJson(u.objId, img));
        o.addProperty("authenticationStatus", false);
        o.addProperty("showUnit", false);
        o.addProperty("gender", "");
        o.addProperty("userType", "");
        o.add("userRole", new JsonArray());
        return o;
    }

    static JsonArray usersJson(Store s, List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            User u = s.users.get(id);
            if (u != null) a.add(userJson(s, u));
        }
        return a;
    }

    /** NetObjBean of the share sheet; the page lives on this server. */
    static JsonObject shareJson(Store s, Post p) {
        Community c = s.communities.get(p.communityId);
        JsonObject o = new JsonObject();
        o.addProperty("title", (c == null ? "" : c.name) + (p.title.isEmpty() ? "" : " " + p.title));
        o.addProperty("desc", p.desc.length() > 200 ? p.desc.substring(0, 200) : p.desc);
        o.addProperty("image", p.images.isEmpty() ? "" : p.images.get(0));
        o.addProperty("url", "/share/" + (p.isActivity ? "activity/" : "question/") + p.objId);
        o.addProperty("invitationCode", "");
        o.addProperty("prize", "");
        o.addProperty("value", 0);
        return o;
    }

    /** NetComment */
    static JsonObject replyJson(Store s, Post p, Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", r.objId);
        o.addProperty("replyDesc", r.desc);
        o.add("repliedBy", userJson(s, s.users.get(r.by)));
        o.add("replyTo", r.replyTo.isEmpty() ? new JsonObject() : userJson(s, s.users.get(r.replyTo)));
        o.add("images", Home.imagesJson(r.objId, r.images));
        o.addProperty("dateReplied", r.dateReplied);
        o.addProperty("replyStatus", r.objId.equals(p.adoptedReplyId) ? "已采纳" : "");
        o.addProperty("isThank", String.valueOf(r.thanked));
        o.add("uList", usersJson(s, r.uList));
        o.addProperty("praiseCount", 0);
        o.add("community", s.communityJson(s.communities.get(s.users.get(r.by) == null ? "" : s.users.get(r.by).communityId)));
        return o;
    }

    /** NetQuestion as the lists and detail screens read it, with the viewer's own state. */
    static JsonObject questionJson(Store s, Post p, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("objId", p.objId);
        o.addProperty("category", p.category);
        o.addProperty("categoryName", "");
        o.addProperty("title", p.title);
        o.addProperty("desc", p.desc);
        o.add("community", s.communityJson(s.communities.get(p.communityId)));
        o.add("createdBy", userJson(s, s.users.get(p.createdBy)));
        o.add("images", Home.imagesJson(p.objId, p.images));
        o.addProperty("dateCreated", p.dateCreated);
        o.addProperty("dateLastModified", p.dateCreated);
        JsonArray tags = new JsonArray();
        for (String t : p.tagIds) {
            JsonObject tag = new JsonObject();
            tag.addProperty("objId", t);
            tag.addProperty("value", s.tags.get(t));
            tag.addProperty("category", p.category);
            tags.add(tag);
        }
        o.add("tag", tags);
        o.addProperty("isPraise", p.praisedBy.containsKey(me.objId));
        o.addProperty("praiseCount", String.valueOf(p.praisedBy.size()));
        o.add("praiseUsers", usersJson(s, new ArrayList<>(p.praisedBy.keySet())));
        o.addProperty("numberOfReplies", p.replies.size());
        o.addProperty("replyCountStr", String.valueOf(p.replies.size()));
        o.addProperty("browserCountStr", "");
        o.addProperty("followup", String.valueOf(s.followup(me.objId, "question", p.objId) != null));
        JsonObject adopted = new JsonObject();
        for (Reply r : p.replies) {
            if (r.objId.equals(p.adoptedReplyId)) {
                adopted.addProperty("objId", r.objId);
                adopted.add("repliedBy", userJson(s, s.users.get(r.by)));
                adopted.addProperty("replyDesc", r.desc);
                adopted.addProperty("dateReplied", r.dateReplied);
                adopted.addProperty("replyStatus", "已采纳");
                adopted.add("images", Home.imagesJson(r.objId, r.images));
            }
        }
        o.add("adoptedReply", adopted);
        JsonObject share = shareJson(s, p);
        o.add("shareData", share);
        o.addProperty("shareUrl", share.get("url").getAsString());
        o.addProperty("isTop", false);
        o.addProperty("nowDate", Store.utc(System.currentTimeMillis()));
        boolean open = !p.isActivity || s.eventOpen(p);
        o.addProperty("status", open ? "1" : "-1");
        if (p.isActivity) {
            o.addProperty("activityType", p.activityType);
            o.addProperty("deadline", p.deadline);
            o.addProperty("activityStatus", open);
            o.addProperty("partakeNum", String.valueOf(partakeNum(p)));
            o.add("uList", usersJson(s, new ArrayList<>(p.partakes.keySet())));
            Partake mine = p.partakes.get(me.objId);
            o.addProperty("isJoined", mine != null);
            JsonObject info = new JsonObject();
            if (mine != null) {
                info.addProperty("objId", mine.objId);
                info.add("user", userJson(s, me));
                info.addProperty("number", mine.number);
                info.addProperty("phone", mine.phone);
                info.addProperty("note", mine.note);
                info.addProperty("address", mine.address);
                info.addProperty("time", mine.time);
            }
            o.add("partakeInfo", info);
            o.addProperty("myNote", mine == null ? "" : mine.note);
            o.addProperty("myNumber", mine == null ? 0 : mine.number);
        }
        return o;
    }
}
